// Stand-in for libffmpeg (not served here): runs a served ffmpeg instead of an Android binary, the one first on the
// PATH (the build puts org.bytedeco:ffmpeg 7.1's programs there, see pom.xml).
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs `ffmpeg` from the PATH, one command at a time, on a background thread. Callbacks come on the
 * main looper: onStart, onProgress per output line, onSuccess (exit 0) or onFailure, onFinish.
 */
public class FFmpeg {
    private static FFmpeg instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Process process;

    private FFmpeg() {
    }

    /**
     * The context is ignored in this stub; libffmpeg uses it to find its binary files.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Reports onSuccess when an ffmpeg executable is on the PATH, else onFailure. */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Runs at once on the caller's thread and never throws FFmpegNotSupportedException here;
        // libffmpeg checks the CPU and copies its binary in a background task.
        handler.onStart();
        boolean found = false;
        for (String dir : String.valueOf(System.getenv("PATH")).split(File.pathSeparator)) {
            found |= new File(dir, "ffmpeg").canExecute();
        }
        if (found) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
        handler.onFinish();
    }

    public synchronized void execute(String[] cmd, final FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (process != null) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.addAll(Arrays.asList(cmd));
        main.post(handler::onStart);
        final Process p;
        try {
            p = new ProcessBuilder(args).redirectErrorStream(true).start();
            p.getOutputStream().close();
        } catch (IOException e) {
            main.post(() -> {
                handler.onFailure(e.toString());
                handler.onFinish();
            });
            return;
        }
        process = p;
        new Thread(() -> {
            StringBuilder all = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    all.append(line).append('\n');
                    final String progress = line;
                    main.post(() -> handler.onProgress(progress));
                }
            } catch (IOException ignored) {
                // the process was killed
            }
            int code;
            try {
                code = p.waitFor();
            } catch (InterruptedException e) {
                code = -1;
            }
            synchronized (FFmpeg.this) {
                if (process != p) {
                    return;
                }
                process = null;
            }
            final boolean ok = code == 0;
            main.post(() -> {
                if (ok) {
                    handler.onSuccess(all.toString());
                } else {
                    handler.onFailure(all.toString());
                }
                handler.onFinish();
            });
        }).start();
    }

    /** Destroys the running command; it then reports nothing more. */
    public synchronized boolean killRunningProcesses() {
        if (process == null) {
            return false;
        }
        process.destroy();
        process = null;
        return true;
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return process != null;
    }
}
