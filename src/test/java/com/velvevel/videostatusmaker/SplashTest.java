/*
 * Runs SplashActivity against the stub server and checks each answer it can get: settings stored
 * and Home opened, the server's message shown, the emergency notice, no network, and refused
 * permissions. launch() builds the activity and then calls AppTestBase's grantWhenAsked on it.
 * serve() starts a second StubServer on an edited copy of the data folder and points the
 * server.url system property at it. stopOther stops that server after every test.
 */
package com.velvevel.videostatusmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;

import com.velvevel.stubserver.StubServer;
import com.velvevel.videostatusmaker.Utils.Function;
import com.velvevel.videostatusmaker.Utils.Preferences;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class SplashTest extends AppTestBase {
    /**
     * The second server, or null when none runs.
     */
    static StubServer other;

    // A second server on a copy of the data folder with one file written over (null: deleted).
    static void serve(String file, String text) throws Exception {
        // Any earlier second server is stopped first, so at most one runs.
        stopServer();
        File dir = Files.createTempDirectory("data").toFile();
        FileUtils.copyDirectory(new File("stubs/server-data"), dir);
        // Null text deletes the file, so the server has nothing to serve at that path.
        if (text == null) new File(dir, file).delete();
        else FileUtils.writeStringToFile(new File(dir, file), text, "UTF-8");
        // The copy is removed when the JVM exits.
        FileUtils.forceDeleteOnExit(dir);
        other = new StubServer(dir);
        other.start(0);
        // url() is read after start, so the property names the address the server actually listens
        // on.
        System.setProperty("server.url", other.url());
    }

    static void stopServer() {
        if (other != null) other.stop();
        other = null;
    }

    @After
    public void stopOther() { stopServer(); }

    static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        grantWhenAsked(splash);
        return splash;
    }

    /**
     * A key never stored reads as null, as noNetworkShowsOnlyToast asserts for the token.
     */
    static String pref(String key) { return Preferences.getString(Preferences.PREFERENCE_FILE, key); }

    // 101: stores token, package and version, downloads the logo, opens Home after 2 s.
    @Test
    public void startAnswerStoresSettingsAndOpensHomeAfterTwoSeconds() throws Exception {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        SplashActivity splash = launch();
        File logo = new File(Function.getLogoPath(false));
        // Waits up to 20 s for the last preference and for a logo identical to the server's file.
        idleUntil(() -> pref(Preferences.KEY_VERSION_DESC) != null && FileUtils.contentEquals(logo, new File("stubs/server-data/logo.png")), 20000);
        assertEquals("NcfkQCt0cDsjy9Hu", pref(Preferences.KEY_TOKEN));
        assertEquals("com.velvevel.videostatusmaker", pref(Preferences.KEY_PACKAGE));
        assertEquals("1.0", pref(Preferences.KEY_VERSION_CODE));
        // After 1900 ms of ticks nothing has started; 200 ms more pass the 2000 ms mark.
        HomeTest.tick(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        HomeTest.tick(200);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    // 102: an empty model makes the server answer 102; its message shows, nothing opens.
    @Test
    public void missingArgumentShowsServerMessage() throws Exception {
        // An empty model makes the server answer 102, and its message text is the toast.
        ShadowBuild.setModel("");
        SplashActivity splash = launch();
        idleUntil(() -> ShadowToast.showedToast("model is required"), 20000);
        HomeTest.tick(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // 103: the emergency screen from the server's notice; "NA" parts hidden; its button opens the URL.
    @Test
    public void noticeShowsEmergencyScreen() throws Exception {
        // Header "na" and description "NA" are both hidden below, so "NA" is matched ignoring
        // case.
        serve("notice.json", "{\"header\":\"na\",\"title\":\"Moved\",\"description\":\"NA\",\"button\":\"Get it\",\"url\":\"https://example.com/new\"}");
        SplashActivity splash = launch();
        idleUntil(() -> splash.findViewById(R.id.layoutEmergency).getVisibility() == View.VISIBLE, 20000);
        for (int id : new int[]{R.id.layoutRegular, R.id.layoutHeader, R.id.txtDescription})
            assertEquals(View.GONE, splash.findViewById(id).getVisibility());
        TextView title = splash.findViewById(R.id.txtTitle), button = splash.findViewById(R.id.btnUpdate);
        // isShown also requires every parent to be visible, so the emergency layout shows.
        assertTrue(title.isShown());
        assertEquals("Moved", title.getText().toString());
        assertEquals("Get it", button.getText().toString());
        button.performClick();
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/new", open.getDataString());
    }

    // No network: only the no_network toast, no request.
    @Test
    public void noNetworkShowsOnlyToast() throws Exception {
        // A null active network is how the app is made to see no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        // Real time for any background request to begin before the ticks, so the single-toast
        // count proves none ran.
        Thread.sleep(300);
        HomeTest.tick(3000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(splash.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(pref(Preferences.KEY_TOKEN));
    }

    // Permission refused: no dialog without a rationale; with one, the dialog's OK asks again.
    @Test
    public void refusedPermissionAsksAgainWhileRationaleShows() throws Exception {
        // Built without launch(), so no permission is granted.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED, given once for each of the two entries.
        int[] denied = {-1, -1};
        splash.onRequestPermissionsResult(300, first.requestedPermissions, denied);
        assertNull(ShadowDialog.getLatestDialog());
        // A rationale for the first permission alone is enough for the dialog to show.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(first.requestedPermissions[0], true);
        splash.onRequestPermissionsResult(300, first.requestedPermissions, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, which makes the new request.
        HomeTest.tick(0);
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(300, again.requestCode);
        assertArrayEquals(first.requestedPermissions, again.requestedPermissions);
    }
}
