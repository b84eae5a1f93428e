/*
 * Starts one shared stub server and points the server.url property at it before every test, then
 * offers helpers that drive activities under Robolectric. grantWhenAsked answers the last
 * permission request as granted. idleUntil alternates main-looper idling with short real sleeps
 * until a condition holds. nextStarted and startHome build on idleUntil. startHome must run after
 * startServer, because the splash-to-home path reaches the server through server.url.
 */
package com.velvevel.videostatusmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.velvevel.stubserver.StubServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs the app under Robolectric against the server stand-in on loopback, with the storage
 * permissions granted as a person would grant them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so the null check below starts it only for the first test, and later tests reuse it.
     */
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new StubServer(new File(System.getProperty("server.data", "stubs/server-data")));
            server.start(0);
        }
        // Set before every test, so anything that reads the server.url property gets this server's
        // address.
        System.setProperty("server.url", server.url());
    }

    /** Glide outlives a test: a load left pending would hold every later load of the same image. */
    @After
    public void stopGlide() {
        Glide.tearDown();
    }

    /** Grants what the activity asked for, as a person would on the system dialog. */
    public static void grantWhenAsked(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked == null) return;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reports as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // Consumes the intent the permission request left in the started-activity queue, so
        // nextStarted returns the activity's own next screen instead.
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
    }

    /** Runs the main looper, with short real waits for the network threads, until done is true. */
    public static void idleUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the timeout, so one that is already true returns even
        // with a zero timeout; the sleep gives non-looper threads real time to finish.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(final Activity activity, long timeoutMs) throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Advances the paused main-looper clock by 500 ms on every poll, so delayed posts
                // such as a timed hand-off can fire.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        }, timeoutMs);
        return next[0];
    }

    /** Starts the launcher activity and follows it to the home screen once the effects show. */
    public static HomeActivity startHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        grantWhenAsked(splash);
        Intent home = nextStarted(splash, 20000);
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Home counts as ready only when the list's adapter exists and holds at least one row.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.rvList);
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        }, 20000);
        return activity;
    }
}
