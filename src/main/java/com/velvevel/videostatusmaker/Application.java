/*
 * Sets the static instance in onCreate, so getInstance returns null until the framework has
 * created the Application, and every helper that reaches preferences, folders or the queue through
 * it depends on that order. The native library is loaded at the same point, before any native
 * method can be called. Requests from every screen go into one queue, and their tags let a caller
 * cancel its own.
 */
package com.velvevel.videostatusmaker;

import android.os.CountDownTimer;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application: keeps the instance, the shared ad timer state and one Volley queue, and
 * loads the native library that gives the server addresses.
 */
public class Application extends android.app.Application {

    /**
     * The ad countdown shared by HomeActivity instances.
     */
    public static CountDownTimer adTimer;
    public static boolean isAdTimerFinished = true;
    public static boolean canShowAd;
    public static long adTimerDuration = 60000;

    private static Application instance;
    private RequestQueue requestQueue;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        System.loadLibrary("videostatus");
    }

    /**
     * Tags the request and adds it to the app's one queue, made on first use.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        if (requestQueue == null) {
            // Built on first use with the Application as its context, so it lasts as long as the
            // process; until then cancelPendingRequests has nothing to cancel and returns.
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(req);
    }

    /**
     * Cancels the queued and running requests of the tag; their listeners are not called.
     */
    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
