/*
 * Serializable record describing one song: an artist, a title, an id string, a second string
 * field, an int duration and an android.net.Uri, each with a getter and setter that store and
 * return the value unchanged.
 */
package com.velvevel.videostatusmaker.Data;

import android.net.Uri;

import java.io.Serializable;

public class SongData implements Serializable {
        private String SongArtist;
        /**
         * This field shares the class's name, which Java allows because field names and type names
         * live in separate namespaces.
         */
        private String SongData;
        /**
         * Reads as 0 until set, and the int range caps the value at 2147483647.
         */
        private int SongDuration;
        private String SongId;
        private String SongTitle;
        /**
         * Holds the Uri object reference as given and stays null until set.
         */
        private Uri SongUri;

        public String getSongArtist()
        {
            return this.SongArtist;
        }

        public String getSongData()
        {
            return this.SongData;
        }

        public int getSongDuration()
        {
            return this.SongDuration;
        }

        public String getSongId()
        {
            return this.SongId;
        }

        public String getSongTitle()
        {
            return this.SongTitle;
        }

        public Uri getSongUri()
        {
            return this.SongUri;
        }

        public void setSongArtist(String songArtist)
        {
            this.SongArtist = songArtist;
        }

        public void setSongData(String songData)
        {
            this.SongData = songData;
        }

        public void setSongDuration(int songDuration)
        {
            this.SongDuration = songDuration;
        }

        public void setSongId(String songId)
        {
            this.SongId = songId;
        }

        public void setSongTitle(String songTitle)
        {
            this.SongTitle = songTitle;
        }

        public void setSongUri(Uri songUri)
        {
            this.SongUri = songUri;
        }
    }
