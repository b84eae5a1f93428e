// Stand-in for libffmpeg (not served here): thrown when a command is started while one runs.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/** Only one command runs at a time. */
public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
