/*
 * A Parcelable holder for a named aspect ratio's width and height, so it can be put in Intent
 * extras or Bundles.
 */
package com.velvevel.videostatusmaker.Utils;

import android.os.Parcel;
import android.os.Parcelable;

public class AspectRatio implements Parcelable {

    private final String name;
    private final float height;
    private final float width;


    protected AspectRatio(Parcel in) {
        name = in.readString();
        width = in.readFloat();
        height = in.readFloat();
    }

    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel in) {
            return new AspectRatio(in);
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (name, width, height) must match the read order in the Parcel
        // constructor. If the two differ, width and height come back swapped.
        dest.writeString(name);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }
}
