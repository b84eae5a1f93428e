// Stand-in for libffmpeg (not served here): the outcome of looking for the ffmpeg binary.
package com.github.hiteshsondhi88.libffmpeg;

/** Whether the ffmpeg binary can be used. */
public interface FFmpegLoadBinaryResponseHandler extends ResponseHandler {
    void onFailure();

    void onSuccess();
}
