// Stand-in for libffmpeg (not served here): a command handler with empty callbacks.
package com.github.hiteshsondhi88.libffmpeg;

/** Empty callbacks; callers override what they need. */
public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {
    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
