// Stand-in for libffmpeg (not served here): the start and finish callbacks of a run.
package com.github.hiteshsondhi88.libffmpeg;

/** Start and finish of a load or a command. */
public interface ResponseHandler {
    void onStart();

    void onFinish();
}
