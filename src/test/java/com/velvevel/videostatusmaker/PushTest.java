/*
 * Feeds data messages straight to MyFirebaseMessagingService.onMessageReceived and reads the
 * resulting notifications through the NotificationManager shadow. A notification's tap intent is
 * then replayed through SplashActivity to check that it reaches the preview with the effect.
 * effect() builds the key/value payload a push carries, and opened() waits for the splash's next
 * started activity. The token test links onNewToken's stored preference to the value the splash
 * sends to the stub server.
 */
package com.velvevel.videostatusmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Serviece.MyFirebaseMessagingService;
import com.velvevel.videostatusmaker.Utils.Preferences;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTestBase {
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly set up service.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    private static Map<String, String> effect(String thumb) {
        Map<String, String> d = new HashMap<>();
        String[] kv = {"id", "2", "name", "Ocean", "sample", "s.mp4", "zipurl", "z/ocean.zip", "video_w", "180",
                "video_h", "320", "duration", "4", "title", "New effect", "description", "Try Ocean"};
        for (int i = 0; i < kv.length; i += 2) d.put(kv[i], kv[i + 1]);
        // Thumb is added only when given, so null tests a missing key and "" an empty one.
        if (thumb != null) d.put("thumb", thumb);
        return d;
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    private static Intent opened(SplashActivity splash) throws Exception {
        grantWhenAsked(splash);
        return nextStarted(splash, 20000);
    }

    // Push: a message becomes a notification whose tap opens the effect's preview through the splash.
    @Test
    public void messageNotifiesAndTapOpensPreview() throws Exception {
        service.onMessageReceived(new RemoteMessage("push", effect(server.url() + "/files/effects/ocean/thumb.png")));
        Notification n = notifications().getNotification(0);
        assertEquals("New effect", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Try Ocean", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(service.getString(R.string.default_notification_channel_id), n.getChannelId());
        // The channel's sound is a resource URI in the app's own package, checked against a fixed
        // resource id.
        assertEquals("android.resource://" + service.getPackageName() + "/2131623938", manager().getNotificationChannel(n.getChannelId()).getSound().toString());
        // With a thumb URL the service fetches the image and sets it as the big picture.
        assertEquals(90, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        // getSavedIntent returns the intent the PendingIntent wraps, so the tap can be replayed on
        // a real splash.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        Intent next = opened(splash);
        assertEquals(PreviewVideoActivity.class.getName(), next.getComponent().getClassName());
        // The preview is told that it came from a notification and gets the pushed zip URL
        // unchanged.
        assertTrue(next.getBooleanExtra("isNotify", false));
        assertEquals("z/ocean.zip", ((JoData) next.getSerializableExtra("mJoData")).getEffectZip());
    }

    // Push: each message takes the next id; no thumb, no big picture; a non-numeric size or duration posts nothing.
    @Test
    public void idsFollowAndBadNumbersPostNothing() {
        for (String key : new String[]{"video_w", "video_h", "duration"}) {
            Map<String, String> d = effect(null);
            d.put(key, "x");
            // Whether or not the NumberFormatException escapes the service, the assertion below
            // requires that nothing was posted.
            try {
                service.onMessageReceived(new RemoteMessage("push", d));
            } catch (NumberFormatException expected) {
            }
        }
        assertEquals(0, notifications().size());
        service.onMessageReceived(new RemoteMessage("push", effect(null)));
        // An empty thumb still posts a notification.
        service.onMessageReceived(new RemoteMessage("push", effect("")));
        assertEquals(2, notifications().size());
        // With no thumb there is no big picture, and the second message gets its own id instead of
        // replacing the first.
        assertNull(notifications().getNotification(0).extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(notifications().getNotification(1));
    }

    // onNewToken: the pushed token is the FCM token the splash sends with its start request.
    @Test
    public void newTokenIsSentBySplash() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        service.onNewToken(token);
        // onNewToken stores the token under KEY_FCM_TOKEN in PREFERENCE_FILE.
        assertEquals(token, Preferences.getString(Preferences.PREFERENCE_FILE, Preferences.KEY_FCM_TOKEN));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), opened(splash).getComponent().getClassName());
        // The splash's start request carries that stored token to the server.
        assertEquals(token, server.lastFcm());
    }
}
