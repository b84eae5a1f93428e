/*
 * Serializable holder for one image's name, width and height, with a plain getter and setter for
 * each; nothing checks the values, so negative or zero sizes are stored as given.
 */
package com.velvevel.videostatusmaker.Data;

import java.io.Serializable;

public class ImageData implements Serializable {
        /**
         * Until set, both sizes read as 0 and the name reads as null.
         */
        private int ImgHeight;
        private String ImgName;
        private int ImgWidth;

        public int getImgHeight()
        {
            return this.ImgHeight;
        }

        public String getImgName()
        {
            return this.ImgName;
        }

        public int getImgWidth()
        {
            return this.ImgWidth;
        }

        public void setImgHeight(int imgHeight)
        {
            this.ImgHeight = imgHeight;
        }

        public void setImgName(String imgName)
        {
            this.ImgName = imgName;
        }

        public void setImgWidth(int imgWidth)
        {
            this.ImgWidth = imgWidth;
        }
    }
