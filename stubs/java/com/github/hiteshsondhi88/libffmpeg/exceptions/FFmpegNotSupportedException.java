// Stand-in for libffmpeg (not served here): thrown when ffmpeg cannot run on this device.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/** ffmpeg is not supported here. */
public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
