/*
 * Drives Manager under Robolectric as the game would: each test launches it through the package's
 * launcher intent, takes Manager.instance() and gives it UnityPlayer.currentActivity, then calls
 * public methods. The tests then check what Android recorded: started intents, toasts, dialogs,
 * scheduled alarms, posted notifications, and messages logged under the tag "Unity". Alarms are
 * fired by sending their PendingIntent by hand, and the main looper is idled before results are
 * read, so broadcasts and posted work finish inside the test. The controller's pause switches
 * visibility, which decides whether a danger goes to Unity or to a notification.
 */
package com.test.fenrir.hackaton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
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

import java.util.List;

/** Each job as the game runs it: Manager launched by the launcher, then its public methods. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    /**
     * The shadows of these system services keep the alarms that were set and the notifications
     * that were posted, which the tests read back.
     */
    Context app = RuntimeEnvironment.getApplication();
    AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    ActivityController<Manager> game;
    Manager manager;

    @Before
    public void launch() {
        // Launching through the package's launch intent checks that the launcher entry resolves to
        // Manager; setup then runs create, start and resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        game = Robolectric.buildActivity(Manager.class, launch).setup();
        manager = Manager.instance();
        // Passes the activity that is current after launch, as the game's scripts pass their own.
        manager.setContext(UnityPlayer.currentActivity);
    }

    @Test
    public void launcherStartsManagerAndItsVisibilityFollowsResumeAndPause() {
        // instance() must return the very activity the launcher built.
        assertSame(game.get(), manager);
        // The activity is visible after setup's resume, and pause alone must clear that.
        assertTrue(DangerReceiver.isActivityVisible());
        game.pause();
        assertFalse(DangerReceiver.isActivityVisible());
    }

    @Test
    public void shareTextOffersAChooserAroundPlainText() {
        manager.shareText("Villeder", "Ven a jugar");
        Intent chooser = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Villeder", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Ven a jugar", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void actionViewIntentOpensTheStudioPage() {
        manager.ActionViewIntent();
        Intent view = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://social.example/studio", view.getDataString());
    }

    @Test
    public void callCustomToastThanksForTheDonation() {
        manager.CallCustomToast();
        assertEquals("Gracias por tu donación", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressDialogSpinsUntilHiloClosesIt() throws InterruptedException {
        manager.ProgressDialog();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Realizando transaccion, favor de esperar", shadowOf(dialog).getMessage());
        // Polls up to 50 times at 100 ms, five seconds in all, which is well past Hilo's 2000 ms
        // sleep; each idle runs the dismiss that Hilo posted to the main looper.
        for (int i = 0; i < 50 && dialog.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void launchBroadcastPostsAtOnceOrWhenItsAlarmFires() throws Exception {
        manager.LaunchBroadcast(0);
        assertEquals("Vuelve Pronto!", title(posted(1)));
        // Taken just before the call, so a 30 s delay should land near now + 30000 ms; the
        // one-second tolerance covers the time the call itself takes.
        long due = System.currentTimeMillis() + 30000;
        manager.LaunchBroadcast(30);
        ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(due, alarm.triggerAtTime, 1000);
        // Sending the alarm's PendingIntent does what the alarm would do when due; posted idles
        // the looper, so the broadcast is handled before the lookup.
        alarm.operation.send();
        assertEquals("Vuelve Pronto!", title(posted(2)));
    }

    @Test
    public void dangerReachesUnityInFrontAndPostsANotificationWhenPaused() throws Exception {
        // These calls run with the game in front, for types 1 to 4: all four show a toast, but
        // only types 1 to 3 send a disaster to Unity, in that order.
        for (int type = 1; type <= 4; type++) {
            manager.DangerBroadcast(0, type);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("Tu villa esta en problemas!", ShadowToast.getTextOfLatestToast());
        String[] disasters = {"_terremoto", "_tornado", "_epidemia"};
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        assertEquals(disasters.length, unity.size());
        for (int i = 0; i < disasters.length; i++) {
            assertEquals("DisasterManager.GetDisasterFromCall(" + disasters[i] + ")", unity.get(i).msg);
        }
        assertEquals(0, shadowOf(nm).size());

        game.pause();
        String[] titles = {"Amenaza de Terremoto!", "Amenaza de Tornado!", "Amenaza de Epidemia!"};
        for (int type = 1; type <= 3; type++) {
            manager.DangerBroadcast(10, type);
            shadowOf(am).getNextScheduledAlarm().operation.send();
            // The ids 5 to 7 follow from the four earlier calls in this test, which count toward
            // the id even though they posted nothing.
            Notification danger = posted(4 + type);
            assertEquals(titles[type - 1], title(danger));
            // Danger notifications carry a large icon as well as a title that names the disaster.
            assertNotNull(danger.getLargeIcon());
        }
    }

    @Test
    public void cancelNotificationCancelsOnlyTheLastAlarm() {
        manager.LaunchBroadcast(60);
        manager.DangerBroadcast(120, 1);
        manager.CancelNotification();
        // Of the two alarms, the danger one, set last, is cancelled; the launch alarm, whose
        // action ends in Broadcast, stays.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertEquals("com.test.fenrir.hackaton.Broadcast", shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent().getAction());
    }

    @Test
    public void cancelAllNotificationsLeavesNoAlarm() {
        // With nothing scheduled PI is null, and nothing is cancelled.
        manager.CancelAllNotifications();
        manager.LaunchBroadcast(60);
        manager.DangerBroadcast(120, 1);
        manager.CancelAllNotifications();
        assertEquals("Eventos Desactivados", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aRestartedGameKeepsEarlierAlarmsAndCancelsWithNoneOfItsOwn() {
        manager.LaunchBroadcast(60);
        // launch() builds a fresh Manager that holds none of the first one's alarms, so
        // CancelNotification here cancels nothing, and the earlier 60 s alarm survives beside the
        // new 120 s one.
        launch();
        manager.CancelNotification();
        manager.LaunchBroadcast(120);
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        launch();
        // When only earlier instances have alarms, CancelAllNotifications must still return
        // without throwing.
        manager.CancelAllNotifications();
    }

    @Test
    public void tappingEitherNotificationOpensTheGame() {
        manager.LaunchBroadcast(0);
        game.pause();
        manager.DangerBroadcast(0, 1);
        for (int id = 1; id <= 2; id++) {
            // Both the launch notification (id 1) and the danger one (id 2) must open Manager when
            // tapped.
            assertEquals(Manager.class.getName(), shadowOf(posted(id).contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    /**
     * Idles the main looper first so that any pending broadcast or post is done, then fails,
     * naming the id, if no notification has that id.
     */
    Notification posted(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(nm).getNotification(id);
        assertNotNull("notification " + id, posted);
        return posted;
    }

    String title(Notification posted) {
        return posted.extras.getString(Notification.EXTRA_TITLE);
    }
}
