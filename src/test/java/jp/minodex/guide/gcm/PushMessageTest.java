/*
 * Sends GCM receive broadcasts to the app under Robolectric and follows each one through its
 * notification, the GCMDialogActivity it starts, and the MainActivity that the dialog's OK brings
 * back. receive and pressOk share the static dialogActivity, so pressOk works only after receive
 * in the same test. Notifications are polled by id 1 to 5 because the service posts them from its
 * own thread. A separate test shows the ids wrap after five, and that nothing is shown or started
 * while monitoring is off.
 */
package jp.minodex.guide.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;
import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.guide.fragment.CommonsDetailFragment;

/**
 * A push while the app is in the background: its notification, its dialog, and the dialog's OK
 * showing the pushed item in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Before
    public void newProcess() throws Exception {
        Launcher.newProcess();
    }

    @Test
    public void aCommonsPushIsNotifiedAndItsOkOpensTheItemsDetailOnTab2() throws Exception {
        MainActivity activity = Launcher.start();
        // Pausing and stopping puts the app in the background, where a push starts the dialog
        // activity.
        Launcher.controller.pause().stop();

        // An "id" extra marks a pushed commons item; the JCC test uses "eid" instead and lands on
        // tab 1.
        AlertDialog dialog = receive(push("高齢者等避難", "神田川の水位が上昇しています。").putExtra("id", "1001"));

        // The notification joins title and body with a space, the dialog with a newline, and
        // auto-cancel is set.
        Notification notification = notification(awaitNotificationId("高齢者等避難 神田川の水位が上昇しています。"));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("高齢者等避難\n神田川の水位が上昇しています。", Shadows.shadowOf(dialog).getMessage().toString());
        pressOk(dialog);

        assertEquals("tab_2", ((android.widget.TabHost) activity.findViewById(R.id.tabhost)).getCurrentTabTag());
        Fragment container = activity.getSupportFragmentManager().findFragmentByTag("tab_2");
        // The detail lives in the tab fragment's child manager, so it is looked up there and not
        // in the activity's manager.
        assertTrue(container.getChildFragmentManager().findFragmentById(R.id.container) instanceof CommonsDetailFragment);
        String screen = Launcher.screen();
        assertTrue(screen, screen.contains("高齢者など避難に時間のかかる方は避難を始めてください。"));
    }

    @Test
    public void aJccPushWithoutIdShowsTab1AndItsEmergency() throws Exception {
        MainActivity activity = Launcher.start();
        Launcher.controller.pause().stop();

        pressOk(receive(push("防災", "大雨警報").putExtra("eid", "2")));

        assertEquals("tab_1", ((android.widget.TabHost) activity.findViewById(R.id.tabhost)).getCurrentTabTag());
        // The page shows the emergency with the pushed id.
        assertTrue(Launcher.screen().contains("TextView #text \"大雨警報が発表されました。神田川沿いの方は今後の情報に注意してください。\""));
    }

    @Test
    public void notificationsTakeIds1To5InTurnAndNoneShowsWhileMonitoringIsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().setBroadcastRecieverContext(app);
        // Monitoring is turned on, because the last part of this test shows that no notification
        // appears without it.
        UserDefaults.getInstance().setUseSignificantLocationChangeMonitoring(true);

        List<Integer> ids = new ArrayList<>();
        // Six pushes: the first five take ids 1 to 5 in some order, which is why sets are
        // compared, and the sixth reuses the first one's id.
        for (int i = 1; i <= 6; i++) {
            app.sendBroadcast(push("お知らせ" + i, "本文"));
            ids.add(awaitNotificationId("お知らせ" + i + " 本文"));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(1, 2, 3, 4, 5)), new HashSet<>(ids.subList(0, 5)));
        assertEquals(ids.get(0), ids.get(5));

        UserDefaults.getInstance().setUseSignificantLocationChangeMonitoring(false);
        Shadows.shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(push("お知らせ7", "本文"));
        // Polls every 50 ms for up to 3000 ms until the wake lock is released, so the service has
        // finished before the absence checks.
        for (int waited = 0; waited < 3000 && ShadowPowerManager.getLatestWakeLock().isHeld(); waited += 50) {
            Launcher.waitFor(50);
        }
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(-1, notificationId("お知らせ7 本文"));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    /** A GCM message as the push service hands it to this app. */
    private static Intent push(String title, String body) {
        // Action, category and package match the app's GCM receiver, so the broadcast reaches it.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("jp.ixsavel.kcv1").setPackage("jp.ixsavel.kcv1")
                .putExtra("title", title).putExtra("body", body);
    }

    /** Delivers the push; returns the alert of the dialog activity it started. */
    private static AlertDialog receive(Intent push) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so the next started activity is the dialog opened by this push.
        Shadows.shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(push);
        Launcher.waitFor(500);
        // The started intent is built into a real activity through setup, so its alert shows; it
        // is kept for pressOk.
        dialogActivity = Robolectric.buildActivity(GCMDialogActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static GCMDialogActivity dialogActivity;

    /** OK, then MainActivity brought back to the front with the dialog's intent, as the system does. */
    private static void pressOk(AlertDialog dialog) throws Exception {
        // The dialog's OK is its negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.waitFor(100);
        // Hands the intent the dialog started to the stopped MainActivity as a new intent, then
        // restarts it, then waits for the tab switch to load.
        Launcher.controller.newIntent(Shadows.shadowOf(dialogActivity).getNextStartedActivity()).restart().resume();
        Launcher.waitFor(4000);
    }

    /** The id of the push notification with this text once it shows (the service works on its own thread). */
    private static int awaitNotificationId(String text) throws Exception {
        // Returns -1 if the text has not shown within 3000 ms.
        for (int waited = 0; waited < 3000 && notificationId(text) < 0; waited += 50) {
            Launcher.waitFor(50);
        }
        return notificationId(text);
    }

    /** The id (1 to 5) of the shown push notification with this text, or -1. */
    private static int notificationId(String text) {
        // Only ids 1 to 5 are scanned; String.valueOf turns a missing text into "null", so equals
        // never throws.
        for (int id = 1; id <= 5; id++) {
            Notification shown = notification(id);
            if (shown != null && text.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return id;
            }
        }
        return -1;
    }

    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getNotification(id);
    }
}
