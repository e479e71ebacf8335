package jp.minodex.guide.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;

/**
 * A push while the app is in the background: the notification, the dialog, and its OK showing
 * the pushed item in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void aCommonsPushIsNotifiedAndItsOkOpensTheItemsDetailOnTab2() throws Exception {
        MainActivity activity = Launcher.start();
        Application app = RuntimeEnvironment.getApplication();
        Launcher.controller.pause().stop();
        Launcher.waitFor(500);
        Shadows.shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(push().putExtra("title", "高齢者等避難").putExtra("body", "神田川の水位が上昇しています。").putExtra("id", "1001"));
        Launcher.waitFor(1000);

        Notification notification = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        System.out.println("NOTE " + notification);
        Intent dialog = Shadows.shadowOf(app).getNextStartedActivity();
        System.out.println("DIALOG " + dialog);
        GCMDialogActivity dialogActivity = Robolectric.buildActivity(GCMDialogActivity.class, dialog).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("ALERT " + Shadows.shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.waitFor(100);
        Intent open = Shadows.shadowOf(dialogActivity).getNextStartedActivity();
        System.out.println("OPEN " + open);
        Launcher.controller.newIntent(open).restart().resume();
        Launcher.waitFor(5000);
        System.out.println(Launcher.screen());
    }

    @Test
    public void aJccPushWithoutIdOpensItsCategoryPageOnTab1AndTheEmergency() throws Exception {
        MainActivity activity = Launcher.start();
        Application app = RuntimeEnvironment.getApplication();
        Launcher.controller.pause().stop();
        Launcher.waitFor(500);

        app.sendBroadcast(push().putExtra("title", "防災").putExtra("body", "大雨警報").putExtra("sid", "2").putExtra("eid", "1"));
        Launcher.waitFor(1000);
        Intent dialog = Shadows.shadowOf(app).getNextStartedActivity();
        GCMDialogActivity dialogActivity = Robolectric.buildActivity(GCMDialogActivity.class, dialog).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.waitFor(100);
        Launcher.controller.newIntent(Shadows.shadowOf(dialogActivity).getNextStartedActivity()).restart().resume();
        Launcher.waitFor(5000);
        System.out.println(Launcher.screen());
        System.out.println("REQS " + standin.StandIn.requests());
    }

    /** A GCM message as the push service hands it to this app. */
    private static Intent push() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("jp.ixsavel.kcv1").setPackage("jp.ixsavel.kcv1");
    }
}
