/*
 * Drives MyGcmListenerService with push intents under Robolectric and checks what follows from
 * each push. It checks the notification shown and the intent it opens, the pending id lists of
 * NewsManager and ReviewManager, the tab badges of MasterActivity and the "send noti read" log.
 * setUp registers and stores a device token, turns notifications on and builds a running
 * MasterActivity. Each test then sends pushes through push() and reads badges through badge(). As
 * asserted here, page "1" goes to the news list and "2" to the shop list, while "3", null and
 * "news" go to neither. Pausing the activity makes pushes wait; resuming, or clicking a tab, reads
 * that tab's list.
 */
package com.pelreria.kaybee;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.manager.HTTPManager;
import com.pelreria.kaybee.manager.NewsManager;
import com.pelreria.kaybee.manager.ReviewManager;
import com.pelreria.kaybee.manager.ServiceEndPoint;
import com.pelreria.kaybee.manager.SettingManager;
import com.pelreria.kaybee.model.RegisterReqBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    /**
     * Shadow of the app's NotificationManager, used to count, list and look up by id the
     * notifications the service posts.
     */
    private ShadowNotificationManager notifications;
    /**
     * Controller of the activity under test; tests pause, resume, stop and destroy it through
     * this, and badge() reads views from the activity it holds.
     */
    private ActivityController<MasterActivity> master;

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        // Taken before any push, so every notification posted during a test is visible through it.
        notifications = shadowOf((NotificationManager) Harness.app().getSystemService(Context.NOTIFICATION_SERVICE));
        // A registered device, so the server accepts the "read" report.
        HTTPManager.getInstance().postData(ServiceEndPoint.REGISTER, new RegisterReqBody("device-1")).body().string();
        // The same token goes under "deviceToken" in the preferences file named by
        // R.string.shared_application; commit() writes it synchronously, so it is in place before
        // the activity and service run.
        Harness.app().getSharedPreferences(Harness.app().getString(R.string.shared_application), 0)
                .edit().putString("deviceToken", "device-1").commit();
        // Notifications start enabled; the second test switches the setting off and on to show
        // what it changes.
        SettingManager.getInstance().setNotification(true);
        // Robolectric's setup() takes the activity through create, start and resume, so it starts
        // in front on its default tab, which the tests treat as the news tab.
        master = Robolectric.buildActivity(MasterActivity.class).setup();
        Harness.settle();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /**
     * While the activity is in front on the news tab, a shop push (page "2") is not read at once:
     * it is shown, and it marks the shop badge until the shop tab is opened.
     */
    @Test
    public void shopPushNotifiesAndBadgesUntilTheShopTabOpens() {
        push("2", "New review");
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        // The notification text is the push's message extra, and its content intent reopens
        // MasterActivity carrying the same page string.
        assertEquals("New review", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MasterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("page"));
        // The id stored in the pending list is the one the notification was posted under, as the
        // lookup on the next line proves.
        int id = ReviewManager.getInstance().getPendingNotiList().get(0);
        assertNotNull(notifications.getNotification(id));
        assertEquals(View.VISIBLE, badge(R.id.badge_shop).getVisibility());
        assertEquals("N", badge(R.id.badge_shop).getText().toString());
        assertEquals(View.GONE, badge(R.id.badge_news).getVisibility());

        // Opening the shop tab cancels the notification, drops its id, hides the badge and sends a
        // read report; the "success" log depends on the token registered in setUp.
        master.get().findViewById(R.id.menuShopRadioButton).performClick();
        Harness.settle();
        assertEquals(0, notifications.size());
        assertTrue(ReviewManager.getInstance().getPendingNotiList().isEmpty());
        assertEquals(View.GONE, badge(R.id.badge_shop).getVisibility());
        assertEquals("success", ShadowLog.getLogsForTag("send noti read").get(0).msg);
    }

    /**
     * Shows that a push is read at once only when its tab is in front. In the background it waits
     * with a badge, and turning notifications off hides the notification but not the pending id.
     */
    @Test
    public void badgeRulesByPageTabAndNotificationSetting() {
        // On the news tab a news push is read at once.
        push("1", "n1");
        Harness.settle();
        assertTrue(NewsManager.getInstance().getPendingNotiList().isEmpty());
        assertEquals(View.GONE, badge(R.id.badge_news).getVisibility());

        // In the background pushes wait; with notifications off nothing is shown but the id is kept.
        master.pause();
        SettingManager.getInstance().setNotification(false);
        push("1", "n2");
        assertEquals(0, notifications.size());
        assertEquals(1, NewsManager.getInstance().getPendingNotiList().size());
        assertEquals(View.VISIBLE, badge(R.id.badge_news).getVisibility());
        SettingManager.getInstance().setNotification(true);
        // With the setting on again, a shop push joins ReviewManager's list and page "3" joins
        // neither, leaving exactly one id in each list.
        push("2", "r1");
        push("3", "other page");
        assertEquals(1, NewsManager.getInstance().getPendingNotiList().size());
        assertEquals(1, ReviewManager.getInstance().getPendingNotiList().size());
        // Kept so the end of the test can look this notification up by id.
        int shopId = ReviewManager.getInstance().getPendingNotiList().get(0);

        // Back on the news tab its badge clears; the shop's waits for its tab, whose notification
        // stays when the setting was turned off meanwhile.
        SettingManager.getInstance().setNotification(false);
        // Resuming on the news tab reads the news list at once, while the shop id stays pending
        // because its tab is not open.
        master.resume();
        Harness.settle();
        assertTrue(NewsManager.getInstance().getPendingNotiList().isEmpty());
        assertEquals(View.GONE, badge(R.id.badge_news).getVisibility());
        assertEquals(View.VISIBLE, badge(R.id.badge_shop).getVisibility());
        master.get().findViewById(R.id.menuShopRadioButton).performClick();
        Harness.settle();
        assertTrue(ReviewManager.getInstance().getPendingNotiList().isEmpty());
        assertEquals(View.GONE, badge(R.id.badge_shop).getVisibility());
        // The shop id was read and its badge cleared, yet its notification is still posted,
        // because the setting was off when the tab was opened.
        assertNotNull(notifications.getNotification(shopId));
    }

    /**
     * With the activity paused, a news push and a shop push both wait. Tapping the shop
     * notification fires its intent, and a new MasterActivity built from that intent opens on the
     * shop page. It colours the tab labels to match, cancels only the shop notification and sends
     * the read report.
     */
    @Test
    public void tappedShopNotificationOpensTheShopTabAndReadsIt() throws Exception {
        master.pause();
        push("1", "news");
        // Advances the main looper's clock by 1 ms before the second push arrives.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        push("2", "review");
        int newsId = NewsManager.getInstance().getPendingNotiList().get(0);
        int shopId = ReviewManager.getInstance().getPendingNotiList().get(0);

        // send() on the PendingIntent records the started activity in the shadow application. The
        // old activity is then stopped and destroyed, so the next one is built fresh from the
        // fired intent.
        notifications.getNotification(shopId).contentIntent.send();
        master.stop().destroy();
        Intent fired = shadowOf(Harness.app()).getNextStartedActivity();
        MasterActivity opened = Robolectric.buildActivity(MasterActivity.class, fired).setup().get();
        Harness.settle();
        // Page "2" maps to ViewPager item 1 and to the static MasterActivity.menuIndex 1.
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.fragment_container)).getCurrentItem());
        assertEquals(1, MasterActivity.menuIndex);
        assertEquals(ContextCompat.getColor(opened, R.color.text_selected),
                ((TextView) opened.findViewById(R.id.tv_shop)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(opened, R.color.text_unselected),
                ((TextView) opened.findViewById(R.id.tv_news)).getCurrentTextColor());
        assertNull(notifications.getNotification(shopId));
        // The news notification was neither tapped nor read through its tab, so it stays posted.
        assertNotNull(notifications.getNotification(newsId));
        assertTrue(ReviewManager.getInstance().getPendingNotiList().isEmpty());
        assertEquals("success", ShadowLog.getLogsForTag("send noti read").get(0).msg);
    }

    /**
     * A null page and a non-numeric page ("news") still post notifications but fill no pending
     * list and show no badge. Tapping one of them opens MasterActivity on item 0, the news page.
     */
    @Test
    public void pushWithoutANumericPageOnlyNotifiesAndOpensNews() throws Exception {
        master.pause();
        push(null, "no page");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        push("news", "odd page");
        assertEquals(2, notifications.size());
        assertTrue(NewsManager.getInstance().getPendingNotiList().isEmpty());
        assertTrue(ReviewManager.getInstance().getPendingNotiList().isEmpty());
        assertEquals(View.GONE, badge(R.id.badge_news).getVisibility());

        // The two notifications are told apart by their text rather than by their position in the
        // list.
        for (Notification n : notifications.getAllNotifications()) {
            if (n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals("odd page")) n.contentIntent.send();
        }
        Intent fired = shadowOf(Harness.app()).getNextStartedActivity();
        MasterActivity opened = Robolectric.buildActivity(MasterActivity.class, fired).setup().get();
        assertEquals(0, ((ViewPager) opened.findViewById(R.id.fragment_container)).getCurrentItem());
    }

    /**
     * Builds the intent a push would deliver, with message, page and badge extras, and passes it
     * to a freshly created service through startCommand (flags 0, start id 1). It then idles the
     * main looper, so tasks queued there run before the caller asserts.
     */
    private static void push(String page, String message) {
        Intent intent = new Intent(Harness.app(), MyGcmListenerService.class)
                .putExtra("message", message).putExtra("page", page).putExtra("badge", "1");
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The badge view set over a tab's badge anchor. */
    private TextView badge(int anchor) {
        // The badge is read as child index 1 of the anchor's parent, so this relies on the badge
        // being added after the anchor in that parent.
        return (TextView) ((ViewGroup) master.get().findViewById(anchor).getParent()).getChildAt(1);
    }
}
