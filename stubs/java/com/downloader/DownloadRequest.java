// Stand-in for PRDownloader (not served here): one HTTP download into dirPath/fileName.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads on a background thread; the listeners hear of it on the main looper. */
public class DownloadRequest {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private final File file;
    private Status status = Status.QUEUED;
    private volatile HttpURLConnection connection;
    private OnStartOrResumeListener onStartOrResume;
    private OnPauseListener onPause;
    private OnCancelListener onCancel;
    private OnProgressListener onProgress;
    private OnDownloadListener onDownload;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResume = listener;
        return this;
    }

    /**
     * The pause listener is only stored and never called here, whereas PRDownloader calls it when
     * a download is paused through its pause call.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPause = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancel = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgress = listener;
        return this;
    }

    /** Starts the download and gives its id (1, 2, ...). */
    public int start(OnDownloadListener listener) {
        onDownload = listener;
        int id = PRDownloader.add(this);
        // Each download gets its own new thread at once, with no queue or limit on how many run
        // together, unlike the library's executor.
        run();
        return id;
    }

    synchronized Status getStatus() {
        return status;
    }

    /** Moves a running (or queued) download to its end state; false when it has already ended. */
    private synchronized boolean end(Status to) {
        if (status != Status.RUNNING && status != Status.QUEUED) {
            return false;
        }
        status = to;
        return true;
    }

    void run() {
        synchronized (this) {
            status = Status.RUNNING;
        }
        main.post(() -> {
            if (onStartOrResume != null) {
                onStartOrResume.onStartOrResume();
            }
        });
        new Thread(this::download).start();
    }

    /** Stops a running download, reports onCancel and deletes the partial file. */
    void cancel() {
        if (!end(Status.CANCELLED)) {
            return;
        }
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        file.delete();
        main.post(() -> {
            if (onCancel != null) {
                onCancel.onCancel();
            }
        });
    }

    private void download() {
        Error error = null;
        HttpURLConnection c = null;
        try {
            file.getParentFile().mkdirs();
            c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            c.setConnectTimeout(30000);
            c.setReadTimeout(30000);
            int code = c.getResponseCode();
            if (code >= 400) {
                error = new Error(true, "HTTP " + code + " " + c.getResponseMessage());
            } else {
                copy(c.getInputStream(), c.getContentLengthLong());
            }
        } catch (IOException e) {
            error = new Error(false, e.toString());
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        final Error failure = error;
        if (!end(failure == null ? Status.COMPLETED : Status.FAILED)) {
            file.delete();
            return;
        }
        if (failure != null) {
            file.delete();
        }
        main.post(() -> {
            if (failure == null) {
                onDownload.onDownloadComplete();
            } else {
                onDownload.onError(failure);
            }
        });
    }

    private void copy(InputStream input, long total) throws IOException {
        try (InputStream in = input; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[16384];
            long done = 0;
            long reported = 0;
            for (int n; (n = in.read(buffer)) != -1 && getStatus() == Status.RUNNING; ) {
                out.write(buffer, 0, n);
                done += n;
                if (done - reported >= 65536) {
                    reported = done;
                    report(done, total);
                }
            }
            if (done != reported) {
                report(done, total);
            }
        }
    }

    private void report(long done, long total) {
        final Progress progress = new Progress(done, total);
        main.post(() -> {
            if (onProgress != null) {
                onProgress.onProgress(progress);
            }
        });
    }
}
