/*
 * Runs every Manager call in one pass and prints what each leaves behind, for reading rather than
 * asserting. It launches Manager through the launcher intent, then shares text, opens the studio
 * page, shows a toast, and shows the progress dialog until Hilo closes it. It then sets launch and
 * danger broadcasts with the game in front and paused, and ends by setting two alarms and
 * cancelling them. After each step, print idles the main looper and reports the latest toast, the
 * active notifications and the scheduled alarms.
 */
package com.test.fenrir.hackaton;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the host's part under Robolectric. It launches Manager as Android's launcher
 * would, then calls Manager's public methods as the game's scripts do, printing what each gives.
 * Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    Context app = RuntimeEnvironment.getApplication();
    AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void run() throws Exception {
        // Sends Android log output, including the "Unity" messages from
        // UnityPlayer.UnitySendMessage, to standard output alongside the prints.
        ShadowLog.stream = System.out;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Manager> game = Robolectric.buildActivity(Manager.class, launch).setup();
        Manager manager = Manager.instance();
        // Prints whether instance() returns the activity the launcher built.
        print("launched " + launch.getComponent().getShortClassName() + ", instance() is it: " + (manager == game.get()));
        manager.setContext(UnityPlayer.currentActivity);

        manager.shareText("Villeder", "Ven a salvar tu villa");
        Intent chooser = shadowOf(game.get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        print("shareText: " + chooser.getAction() + " " + chooser.getStringExtra(Intent.EXTRA_TITLE) + ", " + send + " " + send.getExtras());
        manager.ActionViewIntent();
        Intent view = shadowOf(game.get()).getNextStartedActivity();
        print("ActionViewIntent: " + view.getAction() + " " + view.getData());
        manager.CallCustomToast();
        print("CallCustomToast");
        manager.ProgressDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        print("ProgressDialog: showing " + dialog.isShowing());
        // The same five-second poll as the test, well past Hilo's two-second sleep.
        for (int i = 0; i < 50 && dialog.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print("ProgressDialog: showing " + dialog.isShowing() + " after Hilo");

        manager.LaunchBroadcast(0);
        print("LaunchBroadcast(0)");
        manager.LaunchBroadcast(30);
        fire("LaunchBroadcast(30)");
        // With the game in front, dangers go to Unity with a toast rather than to a notification.
        for (int type = 1; type <= 4; type++) {
            manager.DangerBroadcast(0, type);
            print("DangerBroadcast(0, " + type + ") in front");
        }
        game.pause();
        for (int type = 1; type <= 3; type++) {
            // While paused, each type gets its own delay of 10, 20 or 30 s, and fire sends its
            // alarm so that the notification appears in the next print.
            manager.DangerBroadcast(10 * type, type);
            fire("DangerBroadcast(" + 10 * type + ", " + type + ") paused");
        }
        // Resumed so that the final calls run with the game in front again.
        game.resume();

        manager.LaunchBroadcast(60);
        manager.DangerBroadcast(120, 1);
        print("two alarms");
        manager.CancelNotification();
        print("CancelNotification");
        manager.CancelAllNotifications();
        print("CancelAllNotifications");
    }

    void fire(String call) throws Exception {
        ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // Rounds the time left to whole seconds by adding 500 and then dividing by 1000 as
        // integers, so an alarm 29700 ms ahead prints 30 s.
        System.out.println(call + ": alarm type " + alarm.type + " in " + (alarm.triggerAtTime - System.currentTimeMillis() + 500) / 1000 + " s");
        alarm.operation.send();
        print("  fired");
    }

    /** Prints the call with the toast, notifications and alarms that it left. */
    void print(String call) {
        // Idled first so that the broadcasts and posts queued by the call are done before anything
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(call);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Reset so that the next print shows a toast only if that call made one.
        ShadowToast.reset();
        for (StatusBarNotification posted : nm.getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("  notification " + posted.getId() + ": " + n.extras.getString(Notification.EXTRA_TITLE)
                    + (n.getLargeIcon() != null ? ", large icon" : "") + ", tap: " + shadowOf(n.contentIntent).getSavedIntent());
        }
        // Cleared after listing, so each print shows only the notifications posted since the last
        // one.
        nm.cancelAll();
        // Alarms are listed but left scheduled, so the same alarm can show again in later prints.
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            System.out.println("  alarm: " + shadowOf(alarm.operation).getSavedIntent());
        }
    }
}
