package com.pelreria.kaybee;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.manager.Contextor;
import com.pelreria.kaybee.manager.NewsManager;
import com.pelreria.kaybee.manager.ReviewManager;
import com.pelreria.kaybee.manager.SettingManager;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";
    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Only "message", "Page"/"page" and "badge" are read; any other keys in the bundle are
        // ignored.
        String message = data.getString("message");
        String page;
        // The page key is accepted in either capitalisation; "Page" takes precedence when both are
        // present.
        if(data.containsKey("Page")){
            page = data.getString("Page");
        }else{
            page = data.getString("page");
        }

        sendNotification(page,message);
        insertBadge(data.getString("badge"));
    }

    private void insertBadge(String badge){
        int count = 0;
        try{
            // A missing or non-numeric badge leaves the count at 0, which clears the launcher
            // badge.
            count = Integer.parseInt(badge);
        }catch (NumberFormatException e){}
        ShortcutBadger.applyCount(Contextor.getInstance().getContext(), count);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(final String page, String message) {
        Intent intent = new Intent(this, MasterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("page", page);
        // The ID cycles through 0..9999, e.g. 1700000012345 ms gives 2345; two messages whose
        // timestamps share the last four digits replace each other.
        final int noti_id = (int) (System.currentTimeMillis() % 10000);
        // Every notification uses request code 0 with the same target, so FLAG_UPDATE_CURRENT makes
        // the newest PendingIntent replace the extras of older ones, and FLAG_ONE_SHOT makes it
        // fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification is shown only when enabled in settings, but the badge and pending-ID
        // bookkeeping below still run.
        if(SettingManager.getInstance().getNotification())
            notificationManager.notify(noti_id /* ID of notification */, notificationBuilder.build());

        // Posted to the main looper because the managers and MasterActivity state are updated from
        // the UI thread.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A message without a page key, or with a non-numeric page, sets no badge.
                if ("1".equals(page)) {
                    NewsManager.getInstance().setPendingNoti(noti_id);
                }else if ("2".equals(page)){
                    ReviewManager.getInstance().setPendingNoti(noti_id);
                }
                try {
                    MasterActivity.setBadge(Integer.valueOf(page), true);
                } catch (NumberFormatException e) {}
            }
        };
        uiHandler.post(runnable);
    }
}
