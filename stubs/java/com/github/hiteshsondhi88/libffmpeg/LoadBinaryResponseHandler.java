// Stand-in for libffmpeg (not served here): a load handler with empty callbacks.
package com.github.hiteshsondhi88.libffmpeg;

/** Empty callbacks; callers override what they need. */
public class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {
    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
