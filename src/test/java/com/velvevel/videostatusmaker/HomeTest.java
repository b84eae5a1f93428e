/*
 * Drives HomeActivity under Robolectric against the stub server and checks the effect grid's
 * paging, sorting and error states, the side menu, the back-button dialogs and the delayed update
 * dialog. home() goes through the splash to get the intent it hands on, builds Home from that
 * intent and returns only once the first page is bound. names() turns the adapter into one string
 * so a test can compare the whole grid in a single assertion. tick() moves the paused main
 * looper's clock so that delayed loads and dialogs fire. Tests that change a response with
 * SplashTest.serve rely on the @After hook to stop that server again.
 */
package com.velvevel.videostatusmaker;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Fragment.HomeFragment;
import com.velvevel.videostatusmaker.Reside.ResideMenu;
import com.velvevel.videostatusmaker.Utils.Preferences;
import com.velvevel.videostatusmaker.adapter.VideoAdapter;

import java.io.File;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class HomeTest extends AppTestBase {
    /**
     * Share, rate and update intents are all compared as this prefix followed by a package name.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * A server.json body naming another package and a version title and description, so the update
     * dialog appears and the share, rate and update links use that package instead of the app's
     * own; page_size 2 keeps pages of two effects.
     */
    static final String OTHER = "{\"token\":\"t\",\"package\":\"com.example.other\",\"version_code\":\"2.0\",\"version_title\":\"Big update\",\"version_desc\":\"New effects\",\"page_size\":2}";
    /**
     * Uptime taken just before Home is built; the update-dialog test counts its 5 s delay from
     * this value.
     */
    static long created;

    /**
     * Stops any server a test started with serve, so the next test starts from the default stub
     * responses.
     */
    @After
    public void stopOther() { SplashTest.stopServer(); }

    static HomeActivity home() throws Exception {
        // Waits up to 20 s for the splash to start its next activity, and builds Home from that
        // intent so Home gets whatever the splash passes on.
        Intent next = nextStarted(SplashTest.launch(), 20000);
        // Taken right before the build, so created + 5000 is the moment the update dialog is due.
        created = SystemClock.uptimeMillis();
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Every caller can read the grid at once because this waits until the first page has
        // items.
        idleUntil(() -> list(h).getAdapter().getItemCount() > 0, 20000);
        return h;
    }

    static RecyclerView list(HomeActivity h) { return h.findViewById(R.id.rvList); }

    /**
     * idleFor advances the paused main looper's clock and runs every task that falls due within
     * that span.
     */
    static void tick(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static String names(HomeActivity h) {
        VideoAdapter a = (VideoAdapter) list(h).getAdapter();
        String s = "";
        // View type 1 is the loading row and is written as "+"; any other row writes its effect
        // name and a comma. For example, two effects and a loader give "Galaxy,Ocean,+", and a
        // string with no "+" at the end means the last page has been loaded.
        for (int i = 0; i < a.getItemCount(); i++) s += a.getItemViewType(i) == 1 ? "+" : a.getVideo(i).getEffectName() + ",";
        return s;
    }

    static void awaitNames(HomeActivity h, String expected) throws Exception {
        // The clock is moved past a pending page load before waiting, and the grid must then match
        // the expected string exactly, loading row included.
        tick(1100);
        idleUntil(() -> names(h).equals(expected), 20000);
    }

    static Dialog shownWith(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only if it is showing and holds the given view, so
        // btnCancel picks out the rate dialog, btnYes the exit dialog and btnLater or btnUpdate
        // the update dialog; any other case gives null.
        return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
    }

    // Grid: Popular highlighted and first; reaching the end appends pages with a loading row until the last.
    @Test
    public void popularFirstThenPagesAppendToTheLast() throws Exception {
        HomeActivity h = home();
        // On launch Popular alone has the colorPrimary text colour, which marks it as the active
        // sort.
        assertEquals(h.getColor(R.color.colorPrimary), ((TextView) h.findViewById(R.id.btnPopular)).getCurrentTextColor());
        // With page_size 2 the first page is two effects followed by the loading row.
        assertEquals("Galaxy,Ocean,+", names(h));
        // The second page is appended with no scroll, and the loading row stays at the end while
        // more pages exist.
        awaitNames(h, "Galaxy,Ocean,Blossom,Sunrise,+");
        list(h).scrollBy(0, 10000);
        // Scrolling to the end brings the third page, which holds only Forest and has no loading
        // row, so it is the last page.
        awaitNames(h, "Galaxy,Ocean,Blossom,Sunrise,Forest,");
        // Scrolling away and back once the last page is in must not start another request, so
        // isLoading stays false.
        list(h).scrollBy(0, -10000);
        list(h).scrollBy(0, 10000);
        assertFalse(HomeFragment.isLoading);
    }

    // A later page that fails (the server gone) is asked again on the next scroll once the server is back.
    @Test
    public void failedPageIsAskedAgain() throws Exception {
        // Serving before home() gives this test a server that it can stop and start again.
        SplashTest.serve("unused.txt", "");
        HomeActivity h = home();
        awaitNames(h, "Galaxy,Ocean,Blossom,Sunrise,+");
        // With the server gone, the next page request fails.
        SplashTest.stopServer();
        list(h).scrollBy(0, 10000);
        tick(1100);
        // The failed page shows exactly one toast and leaves the grid unchanged.
        idleUntil(() -> ShadowToast.shownToastCount() == 1, 20000);
        SplashTest.serve("unused.txt", "");
        // Scrolling away and back reaches the end again, which requests the same page a second
        // time.
        list(h).scrollBy(0, -10000);
        list(h).scrollBy(0, 10000);
        awaitNames(h, "Galaxy,Ocean,Blossom,Sunrise,Forest,");
    }

    // A sort change while the next page waits drops that load: the new list pages from its own start.
    @Test
    public void sortChangeDropsThePendingPage() throws Exception {
        HomeActivity h = home();
        // 500 ms in, the second page of the Popular order is still loading.
        tick(500);
        assertTrue(HomeFragment.isLoading);
        h.findViewById(R.id.btnNewest).performClick();
        // The Newest order starts with Blossom and Galaxy; if the dropped Popular page were
        // appended, this string would never match.
        idleUntil(() -> names(h).equals("Blossom,Galaxy,+"), 20000);
        // The next page continues the Newest order, not the Popular one.
        awaitNames(h, "Blossom,Galaxy,Forest,Ocean,+");
    }

    // More pages than page 1 has items: reaching the end of the list still loads the next page.
    @Test
    public void morePagesThanFirstPageItemsStillLoadTheNext() throws Exception {
        // The replace only works while the stub file spells the key exactly as "\"page_size\": 2",
        // spacing included.
        SplashTest.serve("server.json", FileUtils.readFileToString(new File("stubs/server-data/server.json"), UTF_8).replace("\"page_size\": 2", "\"page_size\": 1"));
        HomeActivity h = home();
        // With page_size 1 the first page has a single effect, yet the next page still follows.
        assertEquals("Galaxy,+", names(h));
        awaitNames(h, "Galaxy,Ocean,+");
    }

    // Sort buttons highlight themselves and reload the list in the server's order.
    @Test
    public void sortButtonsReloadInServerOrder() throws Exception {
        HomeActivity h = home();
        int[] ids = {R.id.btnNewest, R.id.btnOldest, R.id.btnRandom, R.id.btnPopular};
        String n = "(Sunrise|Ocean|Forest|Galaxy|Blossom),";
        // The expected first two names for each sort, in the order of ids. The Random pattern
        // takes any two names with (?!\1,) stopping the second from repeating the first, so
        // "Ocean,Galaxy," matches and "Ocean,Ocean," does not.
        String[] first = {"Blossom,Galaxy,", "Sunrise,Ocean,", n + "(?!\\1,)" + n, "Galaxy,Ocean,"};
        for (int i = 0; i < ids.length; i++) {
            h.findViewById(ids[i]).performClick();
            // Three items means the reloaded first page, two effects plus the loading row, is
            // bound.
            idleUntil(() -> list(h).getAdapter().getItemCount() == 3, 20000);
            for (int id : ids)
                assertEquals(id == ids[i], ((TextView) h.findViewById(id)).getCurrentTextColor() == h.getColor(R.color.colorPrimary));
            assertTrue(names(h), names(h).matches(first[i] + "\\+"));
        }
    }

    // List errors: empty list -> no-video text; success:false -> its message; no network -> no_network.
    @Test
    public void emptyFailedAndOfflineLists() throws Exception {
        SplashTest.serve("effects.json", "[]");
        // Built without the splash's intent, so the list request runs with the response served
        // above.
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> h.findViewById(R.id.txtNoVideo).isShown(), 20000);
        // An empty list hides the RecyclerView and shows the no-video text.
        assertEquals(View.GONE, list(h).getVisibility());
        SplashTest.serve("effects.json", null);
        HomeActivity f = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A failed list response shows its message as a toast, and the no-video text stays shown.
        idleUntil(() -> ShadowToast.showedToast("No effects"), 20000);
        assertTrue(f.findViewById(R.id.txtNoVideo).isShown());
        // Clearing the active network through the shadow makes Home, built next, see no
        // connection.
        shadowOf(f.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeActivity o = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The no_network toast is already there once setup returns, with no waiting, and no
        // adapter is ever set.
        assertEquals(o.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(list(o).getAdapter());
    }

    // A tap on an effect opens PreviewVideoActivity with it.
    @Test
    public void tapOpensPreviewWithEffect() throws Exception {
        HomeActivity h = home();
        // Position 1 is Ocean in the default Popular order.
        list(h).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(h).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Ocean", ((JoData) open.getSerializableExtra("mJoData")).getEffectName());
    }

    // Side menu: the menu button opens it with four items; each does its job and closes the menu.
    @Test
    public void sideMenuItemsDoTheirJobsAndClose() throws Exception {
        // OTHER makes the Share and Rate links name the other package.
        SplashTest.serve("server.json", OTHER);
        HomeActivity h = home();
        ViewGroup content = h.findViewById(android.R.id.content);
        String[] titles = {"My Videos", "Share", "Rate", "Privacy policy"};
        Intent[] opened = new Intent[4];
        for (int i = 0; i < 4; i++) {
            h.findViewById(R.id.title_bar_left_menu).performClick();
            // While open, the ResideMenu is the last child added to the content view.
            ResideMenu menu = (ResideMenu) content.getChildAt(content.getChildCount() - 1);
            // The menu's first child holds the item rows; in each row, the second child is the
            // title.
            ViewGroup items = (ViewGroup) menu.getChildAt(0), item = (ViewGroup) items.getChildAt(i);
            assertTrue(menu.isOpened() && items.getChildCount() == 4);
            assertEquals(titles[i], ((TextView) item.getChildAt(1)).getText().toString());
            item.performClick();
            // Every item closes the menu on its own, and the menu is then reopened by the button
            // at the start of the next pass.
            assertFalse(menu.isOpened());
            opened[i] = shadowOf(h).getNextStartedActivity();
        }
        assertEquals(SavedActivity.class.getName(), opened[0].getComponent().getClassName());
        // Share wraps a send intent in a chooser, and its text is share_video formatted with the
        // store link.
        assertEquals(Intent.ACTION_CHOOSER, opened[1].getAction());
        Intent share = opened[1].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(h.getString(R.string.share_video, STORE + "com.example.other"), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(STORE + "com.example.other", opened[2].getDataString());
        assertEquals(h.getString(R.string.privacy_policy_url), opened[3].getDataString());
    }

    // Back: the rate dialog until rated (Rate Us opens the store, remembers), then the exit dialog (No stays).
    @Test
    public void backShowsRateThenExitDialog() throws Exception {
        HomeActivity h = home();
        // Not yet rated, so Back shows the rate dialog, found by its btnCancel.
        h.onBackPressed();
        Dialog rate = shownWith(R.id.btnCancel);
        rate.findViewById(R.id.btnRateUs).performClick();
        assertEquals(STORE + "com.velvevel.videostatusmaker", shadowOf(h).getNextStartedActivity().getDataString());
        // Rate Us records IS_RATED as true under RATE_PREF, so later Backs skip the rate dialog.
        assertTrue(Preferences.getBoolean(Preferences.RATE_PREF, Preferences.IS_RATED));
        assertFalse(rate.isShowing());
        // Now that the app is rated, Back shows the exit dialog instead.
        h.onBackPressed();
        Dialog exit = shownWith(R.id.btnYes);
        exit.findViewById(R.id.btnNo).performClick();
        // No closes the dialog and leaves the activity running.
        assertFalse(exit.isShowing() || h.isFinishing());
    }

    // Rate's Cancel and exit's Yes leave the app (the exit is stopped here so that the test JVM lives on).
    @Test
    public void cancelAndYesLeave() throws Exception {
        SecurityManager old = System.getSecurityManager();
        // checkExit throws, so the app's System.exit call turns into a SecurityException the test
        // can catch; checkPermission allows everything else, which lets the test install and later
        // restore managers.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            @Override public void checkPermission(java.security.Permission perm) { }
        });
        try {
            for (int button : new int[]{R.id.btnCancel, R.id.btnYes}) {
                // IS_RATED false makes Back show the rate dialog with Cancel; true makes it show
                // the exit dialog with Yes.
                Preferences.setBoolean(Preferences.RATE_PREF, Preferences.IS_RATED, button == R.id.btnYes);
                HomeActivity h = home();
                h.onBackPressed();
                try {
                    shownWith(button).findViewById(button).performClick();
                    // Reaching fail means the click returned without trying to exit.
                    fail();
                } catch (SecurityException e) {
                    // The app asks to exit with status 0.
                    assertEquals("exit 0", e.getMessage());
                }
                // The exception comes out of the exit call, so the activity was already finishing
                // before the exit was attempted.
                assertTrue(h.isFinishing());
            }
        } finally {
            // Restored in finally, so later tests run under the JVM's own manager even if an
            // assertion failed.
            System.setSecurityManager(old);
        }
    }

    // Update dialog 5 s after Home opens when the stored version differs, not once Home is gone; Later closes, Update opens the store.
    @Test
    public void updateDialogWhenStoredVersionDiffers() throws Exception {
        home();
        tick(5100);
        // With the default server.json the stored version matches, so no update dialog appears
        // even after 5.1 s.
        assertNull(shownWith(R.id.btnLater));
        SplashTest.serve("server.json", OTHER);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        home();
        // Ticks to 150 ms short of created + 5000, where the dialog must not be up yet; for
        // example, with created 10000 and the clock at 10400 it ticks 4450 ms.
        tick(created + 4850 - SystemClock.uptimeMillis());
        assertNull(shownWith(R.id.btnLater));
        // 300 ms more passes the 5 s mark, so the dialog is now showing.
        tick(300);
        Dialog d = shownWith(R.id.btnLater);
        assertEquals("Big update", ((TextView) d.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("New effects", ((TextView) d.findViewById(R.id.txtDescription)).getText().toString());
        d.findViewById(R.id.btnLater).performClick();
        assertFalse(d.isShowing());
        // A Home that is destroyed before its 5 s are up never shows the dialog.
        Robolectric.buildActivity(HomeActivity.class).setup().destroy();
        tick(5100);
        assertNull(shownWith(R.id.btnLater));
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tick(5100);
        // Update opens the store page of OTHER's package and closes the dialog.
        shownWith(R.id.btnUpdate).findViewById(R.id.btnUpdate).performClick();
        assertEquals(STORE + "com.example.other", shadowOf(again).getNextStartedActivity().getDataString());
        assertNull(shownWith(R.id.btnUpdate));
    }
}
