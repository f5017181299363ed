package com.test.fenrir.hackaton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job as the game runs it: Manager launched by the launcher, then its public methods. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    Context app = RuntimeEnvironment.getApplication();
    ActivityController<Manager> game;
    Manager manager;

    @Before
    public void launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        game = Robolectric.buildActivity(Manager.class, launch).setup();
        manager = Manager.instance();
        manager.setContext(UnityPlayer.currentActivity);
    }

    @Test
    public void launcherStartsManagerAndItsVisibilityFollowsResumeAndPause() {
        assertSame(game.get(), manager);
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
        for (int i = 0; i < 50 && dialog.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }
}
