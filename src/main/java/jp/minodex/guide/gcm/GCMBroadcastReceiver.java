package jp.minodex.guide.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * プッシュ通知の受信
 * Hands each push message to GCMIntentService under a wake lock, which the service releases with
 * completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Redirects the same intent, with its extras, to the service in this package.
        ComponentName component = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(component));
        // Marks the broadcast as handled for ordered broadcasts.
        setResultCode(Activity.RESULT_OK);
    }
}
