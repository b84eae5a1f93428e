/*
 * Serializable pair of a name string and a URL string, each exposed through an unchecked getter
 * and setter.
 */
package com.velvevel.videostatusmaker.Data;

import java.io.Serializable;

public class StaticData implements Serializable {
        private String StaticName;
        /**
         * Stored as a plain String, so nothing checks that it parses as a URL.
         */
        private String StaticUrl;

        public String getStaticName()
        {
            return this.StaticName;
        }

        public String getStaticUrl()
        {
            return this.StaticUrl;
        }

        public void setStaticName(String staticName)
        {
            this.StaticName = staticName;
        }

        public void setStaticUrl(String staticUrl)
        {
            this.StaticUrl = staticUrl;
        }
    }
