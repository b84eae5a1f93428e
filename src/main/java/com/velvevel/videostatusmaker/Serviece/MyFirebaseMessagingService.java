/*
 * Turns incoming push messages that carry a data payload into a JoData and posts a notification
 * for it; tapping the notification opens SplashActivity with that JoData and an "isNotify" flag.
 * The message flows from onMessageReceived, which parses the payload fields, to showNotification,
 * which builds the notification and calls downloadBitmap to fetch the thumbnail for a big-picture
 * style. A counter kept in Preferences gives each notification its id and PendingIntent request
 * code, and is saved back one higher after each post. onNewToken saves each new messaging token
 * into the preference file.
 */
package com.velvevel.videostatusmaker.Serviece;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.R;
import com.velvevel.videostatusmaker.SplashActivity;
import com.velvevel.videostatusmaker.Utils.Preferences;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(JoData joData){


        // The stored counter is used twice below: as the PendingIntent request code and as the
        // notification id. Each post then gets its own entry rather than replacing the last one.
        int mNotificationCount = Preferences.getInt(Preferences.NOTIFICATION_PREFS, Preferences.NOTIFICATION_COUNT);

        // A stored -1 is read as "no count yet", so numbering starts at 0.
        if (mNotificationCount == -1) {
            mNotificationCount = 0;
        }

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mJoData", joData);
        intent.putExtra("isNotify",true);

        // FLAG_ONE_SHOT lets this intent fire only once. The distinct request code keeps it from
        // matching an earlier notification's PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, mNotificationCount, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        // This builds an android.resource URI of the form package/resourceId that points at the
        // bundled notification sound.
        Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + File.separator + R.raw.notification);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

        // From Lollipop on, the noti_icon small icon is tinted with colorPrimaryDark. Older
        // versions show the full app icon instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.noti_icon);
            notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.icon);
        }

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        notificationBuilder.setContentTitle(joData.getTitle());
        notificationBuilder.setContentText(joData.getDescription());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // The picture style is added only when the thumbnail URL is non-null and non-empty.
        // Otherwise the notification shows just the title and text.
        if (joData.getEffectThumb() != null && !joData.getEffectThumb().equalsIgnoreCase("")) {
            // This blocks until the download finishes, so the notification is posted only after
            // the image has been fetched or the download has failed.
            Bitmap bitmap = downloadBitmap(joData.getEffectThumb());

            NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
            bigPicture.setSummaryText(joData.getEffectName());
            notificationBuilder.setStyle(bigPicture);
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            notificationBuilder.setPriority(3);
        } else {
            notificationBuilder.setPriority(NotificationManager.IMPORTANCE_HIGH);
        }

        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so running
            // this on every message is harmless.
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(defaultSoundUri, android.app.Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(mNotificationCount, notificationBuilder.build());

        // Example: a stored count of 4 gives notification id 4 and saves 5 for the next message.
        Preferences.putInt(Preferences.NOTIFICATION_PREFS, Preferences.NOTIFICATION_COUNT, (mNotificationCount + 1));

    }




    @Override
    public void onMessageReceived(RemoteMessage message){


        // Messages with an empty data map are ignored and no notification is posted.
        if (message.getData().size() > 0) {

            String id = message.getData().get("id");
            String name = message.getData().get("name");
            String thumb= message.getData().get("thumb");
            String output= message.getData().get("sample");
            String zip= message.getData().get("zipurl");
            String width=message.getData().get("video_w");
            String height=message.getData().get("video_h");
            String durations=message.getData().get("duration");
            String title= message.getData().get("title");
            String description= message.getData().get("description");

            // Integer.parseInt throws NumberFormatException when video_w, video_h or duration is
            // missing or not an integer. In that case no JoData is built and no notification is
            // posted.
            int output_w=Integer.parseInt(width);
            int output_h=Integer.parseInt(height);
            int duration=Integer.parseInt(durations);

            final JoData joData = new JoData();
            joData.setEffectId(id);
            joData.setEffectName(name);
            joData.setEffectThumb(thumb);
            joData.setEffectOutput(output);
            joData.setEffectZip(zip);
            joData.setEffectWidth(output_w);
            joData.setEffectHeight(output_h);
            joData.setEffectDuration(duration);
            joData.setTitle(title);
            joData.setDescription(description);

            Log.d("MyFirebaseMsgService", "From: " + message.getFrom());

            Log.d("MyFirebaseMsgService", "Message Notification Body: " + message.getData());


            showNotification(joData);

        }


    }


    @Override
    public void onNewToken(String token) {

        Log.e("MyFirebaseMsgService", "onNewToken token received");

        // The raw token is stored under KEY_FCM_TOKEN in PREFERENCE_FILE and replaces any earlier
        // value.
        Preferences.putString(Preferences.PREFERENCE_FILE,Preferences.KEY_FCM_TOKEN, token);

        // Save token to preferences.

    }


    /**
     * Opens an HTTP(S) connection to the URL and decodes the response body into a Bitmap. The
     * connection is disconnected in finally, whether the call succeeds or fails.
     */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            URL imageUrl = new URL(url);
            connection = (HttpURLConnection)imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap imageBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return imageBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the connection's socket on success and on error.
            if (connection != null) connection.disconnect();
        }
        // Reached only after an exception, so any failed URL parse, connect or read returns null.
        return null;
    }
}
