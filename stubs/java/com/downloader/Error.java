// Stand-in for PRDownloader (not served here): why a download failed.
package com.downloader;

/** A server error (HTTP status 400 or more) or a connection error (an IOException). */
public class Error {
    private final boolean serverError;
    private final String message;

    Error(boolean serverError, String message) {
        this.serverError = serverError;
        this.message = message;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        // Always the opposite of isServerError in this stub; PRDownloader's Error keeps two
        // separate flags.
        return !serverError;
    }

    @Override
    public String toString() {
        return (serverError ? "Server error: " : "Connection error: ") + message;
    }
}
