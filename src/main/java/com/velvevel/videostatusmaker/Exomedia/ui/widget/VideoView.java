/*
 * Wraps the framework video view so callers get parameterless prepared and completion callbacks.
 * initPlayer must run once to install the framework listeners, which forward to whichever app
 * listeners are set when an event fires. The app listeners can therefore be set before or after
 * initPlayer, but without initPlayer they are never called.
 */
package com.velvevel.videostatusmaker.Exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.velvevel.videostatusmaker.Exomedia.listeners.CompletionListener;
import com.velvevel.videostatusmaker.Exomedia.listeners.PreparedListener;

/**
 * The framework VideoView with the app's prepared and completion listeners and restart/release.
 */
public class VideoView extends android.widget.VideoView {
    private PreparedListener preparedListener;
    private CompletionListener completionListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Routes the player's prepared and completion events to the listeners set on this view. */
    public void initPlayer() {
        // The field is read when the event fires, not when this forwarder is installed, so a later
        // setter call still takes effect; while it is null the event is dropped.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (preparedListener != null)
                    preparedListener.onPrepared();
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null)
                    completionListener.onCompletion();
            }
        });
    }

    /**
     * Overloads the framework setter by parameter type and only stores the listener, which
     * initPlayer's forwarder calls.
     */
    public void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    /** Plays again from the beginning. */
    public void restart() {
        // Seeking to 0 first makes start play from the beginning even after completion, when the
        // position sits at the end.
        seekTo(0);
        start();
    }

    /** Frees the media player. */
    public void release() {
        suspend();
    }
}
