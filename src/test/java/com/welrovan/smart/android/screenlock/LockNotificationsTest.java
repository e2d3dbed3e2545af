/*
 * Drives the notification listener service and the lock service together. post adds a
 * StatusBarNotification to the listener's active list and delivers it through
 * onNotificationPosted. lock turns the screen off and on to get the lock screen and its
 * notification list. rows reads titles from the list's laid-out children while active reads them
 * from the listener, so tests compare what shows against what is still posted. start connects the
 * listener before creating the lock service, and stop destroys them in reverse order.
 */
package com.welrovan.smart.android.screenlock;

import static com.welrovan.smart.android.screenlock.LockScreenTest.assertUnlocked;
import static com.welrovan.smart.android.screenlock.LockScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.screenlock.locker.ServiceLayout;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/** Notifications posted to the running listener show on the lock screen and act from there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LockNotificationsTest {

    /**
     * Target of every posted notification's content intent; the tap test expects the next started
     * activity to be this component.
     */
    static final ComponentName MAIL = new ComponentName("org.example.mail", "org.example.mail.Inbox");

    private Application app;
    private INotificationService listener;
    private ServiceController<LockService> lockService;
    private ServiceLayout lock;
    private RecyclerView list;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Lets the lock service draw its window over other apps; without it no lock screen is
        // added, as LockScreenTest shows.
        ShadowSettings.setCanDrawOverlays(true);
        listener = Robolectric.setupService(INotificationService.class);
        listener.onListenerConnected();
        // startLockService takes the service intent that the application already started, so one
        // must be queued before this runs.
        lockService = LockScreenTest.startLockService(app);
    }

    @After
    public void stop() {
        lockService.destroy();
        listener.onListenerDisconnected();
    }

    private void lock() {
        lock = LockScreenTest.lockByScreenOff(app);
        list = lock.findViewById(R.id.recycler_lock_notifications);
    }

    private StatusBarNotification post(int id, String title, long time, boolean ongoing) {
        // setOngoing marks a notification the user cannot clear; the swipe and clear-all test
        // relies on this flag.
        Notification notification = new Notification.Builder(app, "mail")
                .setSmallIcon(R.drawable.lock_open_lock)
                .setContentTitle(title)
                .setContentText("Text of " + title)
                .setOngoing(ongoing)
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent().setComponent(MAIL), PendingIntent.FLAG_IMMUTABLE))
                .build();
        String pkg = app.getPackageName();
        // The key comes from package, id, null tag and user, so a post with a reused id replaces
        // the earlier row. The time becomes the post time, which orders the rows.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0,
                notification, Process.myUserHandle(), null, time);
        // Both steps are needed: the shadow's list backs getActiveNotifications, which active()
        // reads, and onNotificationPosted informs the lock screen.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        // 100 ms of main-looper time lets the post reach an already shown lock screen.
        idle(100);
        return sbn;
    }

    private List<String> rows() {
        // Runs queued layout and animations first; only rows attached as children are counted.
        idle(1000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.noti_title)).getText().toString());
        }
        return titles;
    }

    private List<String> active() {
        List<String> titles = new ArrayList<>();
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            titles.add(sbn.getNotification().extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    /** Drags a row to the left as a finger does: slowly at first, then on past the middle. */
    private void swipeLeft(int row) {
        View item = list.getChildAt(row);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        // Starts at 90% of the row's width and its vertical middle, in window coordinates, because
        // the events go to the whole lock layout.
        float x = at[0] + item.getWidth() * 0.9f, y = at[1] + item.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        lock.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Five 10-pixel steps, then fifteen steps of a twentieth of the width; at 1080 px that
            // is 50 + 15 × 54 = 860 px, well past the middle.
            x -= i < 6 ? 10 : item.getWidth() / 20f;
            lock.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // UP comes 210 ms after DOWN, 10 ms after the last move, at the final x.
        lock.dispatchTouchEvent(MotionEvent.obtain(time, time + 210, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    @Test
    public void notificationsShowNewestFirstOneRowPerKeyAndLeaveWhenRemoved() {
        long now = System.currentTimeMillis();
        // Posted before locking, so it is already present when the lock screen appears; the later
        // posts arrive while it is shown.
        post(1, "Older", now - 60_000, false);
        lock();
        post(2, "Newest", now, false);
        StatusBarNotification middle = post(3, "Middle", now - 30_000, false);
        assertEquals(List.of("Newest", "Middle", "Older"), rows());
        // Reusing id 1 with a newer time replaces "Older" and moves it to the top, so the row
        // count stays three.
        post(1, "Older, updated", now + 1000, false);
        assertEquals(List.of("Older, updated", "Newest", "Middle"), rows());
        TextView text = list.getChildAt(0).findViewById(R.id.noti_subtitle);
        assertEquals("Text of Older, updated", text.getText().toString());
        // Removal through the listener drops the row with the matching key.
        listener.onNotificationRemoved(middle);
        assertEquals(List.of("Older, updated", "Newest"), rows());
    }

    @Test
    public void swipeAndClearAllCancelOnlyCancelableNotifications() {
        // with a passcode, a drag that the list does not take moves the pager but does not unlock
        LockScreenTest.lockSettings(app).edit().putInt(LockSetting.KEY_LOCK_MODE, 1).commit();
        AppSettings.get().setString("recovery_passcode", "1234");
        long now = System.currentTimeMillis();
        post(1, "Music", now - 10_000, true);
        post(2, "Mail", now - 5_000, false);
        post(3, "Chat", now, false);
        lock();
        assertEquals(List.of("Chat", "Mail", "Music"), rows());
        View clearAll = lock.findViewById(R.id.im_clear_all_notification);
        assertTrue(clearAll.isShown());

        swipeLeft(1);
        assertEquals(List.of("Chat", "Music"), rows());
        // active() keeps posting order rather than the rows' newest-first order; the swiped Mail
        // is gone from both.
        assertEquals(List.of("Music", "Chat"), active());
        // Row 1 is now Music, posted as ongoing, so this swipe leaves it in place.
        swipeLeft(1); // the ongoing one stays
        assertEquals(List.of("Chat", "Music"), rows());
        assertEquals(List.of("Music", "Chat"), active());
        // With a passcode set, neither drag unlocked the screen.
        assertTrue(lock.isAttachedToWindow());

        clearAll.performClick();
        idle(1000);
        // Clear all cancels Chat but keeps the ongoing Music.
        assertEquals(List.of("Music"), active());
    }

    @Test
    public void aTapUnlocksAndOpensTheNotification() {
        post(1, "Mail", System.currentTimeMillis(), false);
        lock();
        assertEquals(List.of("Mail"), rows());
        list.getChildAt(0).performClick();
        assertUnlocked(lock);
        assertEquals(MAIL, shadowOf(app).getNextStartedActivity().getComponent());
        // Once opened, the notification is no longer active.
        assertEquals(List.of(), active()); // opened, it is cleared
    }
}
