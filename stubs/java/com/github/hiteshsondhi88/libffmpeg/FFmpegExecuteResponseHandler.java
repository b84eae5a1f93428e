// Stand-in for libffmpeg (not served here): the output and outcome of an ffmpeg command.
package com.github.hiteshsondhi88.libffmpeg;

/** Output lines as progress, then success or failure with all the output. */
public interface FFmpegExecuteResponseHandler extends ResponseHandler {
    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);
}
