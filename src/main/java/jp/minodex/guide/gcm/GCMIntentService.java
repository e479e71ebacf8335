/*
 * Handles GCM deliveries handed over by a wakeful receiver. The payload is acted on only while the
 * significant-location-change setting in UserDefaults is true and the extras are non-empty. In
 * that case the message type is logged, a status-bar notification is posted, and GCMDialogActivity
 * is started, in that order. Both steps read the same extras, require a title and a body, and copy
 * sid, tid and eid only when present. The notification number lives in the shared AppConfig
 * singleton and cycles from 1 to 5.
 */
package jp.minodex.guide.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.minodex.core.application.AnalyticsApplication;
import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.guide.R;
import jp.ixsavel.kcv1.MainActivity;

public class GCMIntentService extends IntentService {
	private static final String TAG = "GCMIntentService";

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public GCMIntentService() {
		super("GCMIntentService");
		
	}

	/**
	 * Runs on the IntentService worker thread, handling one queued intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// true time only
		if (UserDefaults.getInstance().getUseSignificantLocationChangeMonitoring() == true) {
		
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);
	
			if ( !extras.isEmpty() ) {  // has effect of unparcelling Bundle
			      // Only the three known types are logged, but any type, including an unrecognised
			      // one, still falls through to the notification and the dialog below.
			      if ( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) ) {
			        Log.i(TAG, "messageType: " + messageType + ", body:" + extras.toString());
			        
			      } else if ( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType ) ) {
			        Log.i(TAG, "messageType: " + messageType + ", body:" + extras.toString());
			        
			      } else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals( messageType ) ) {
			        Log.i(TAG, "messageType: " + messageType + ", body:" + extras.toString());
			      }
			      
			      // The notification is posted before the dialog activity is started.
			      generateLocalNotification(getBaseContext(), intent);
			      generateLocalDialog(getBaseContext(), intent);
			      
			} // end if
		}
		// Releases the wake lock held for this intent by the wakeful receiver, whatever was shown.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	
	} // end onHandleIntent

	
	/**
	 * ダイアログを生成して表示させる
	 * */
	public void generateLocalDialog(Context context, Intent in) {

		Bundle dat = in.getExtras();
		if ( dat != null ) {
			
			String title = dat.getString(context.getString(R.string.gcm_key_for_title));
			String body = dat.getString(context.getString(R.string.gcm_key_for_body));
			String id = dat.getString(context.getString(R.string.gcm_key_for_id));
			String sid = dat.getString(context.getString(R.string.gcm_key_for_sid));
			String tid = dat.getString(context.getString(R.string.gcm_key_for_tid));
			String eid = dat.getString(context.getString(R.string.gcm_key_for_eid));
			
			// タイトルとボディーがあればダイアログを表示させる
			if (title != null && body != null) {
				
				// NEW_TASK is required because the activity is started from a service context
				// rather than from an activity.
				Intent intent = new Intent(getBaseContext(), GCMDialogActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(context.getString(R.string.gcm_key_for_title), title);
				intent.putExtra(context.getString(R.string.gcm_key_for_body), body);
				// The id extra is always put, even when null; the optional extras below are added
				// only when present.
				intent.putExtra(context.getString(R.string.gcm_key_for_id), id);
				if (sid != null) {
					intent.putExtra(context.getString(R.string.gcm_key_for_sid), sid);
				}
				if (tid != null) {
					intent.putExtra(context.getString(R.string.gcm_key_for_tid), tid);
				}
				if (eid != null) {
					intent.putExtra(context.getString(R.string.gcm_key_for_eid), eid);
				}
				// With a null or empty id, the finished intent is also stored on the
				// AnalyticsApplication singleton and the JCC tab flag is set to true, before the
				// dialog starts.
				if (id == null || id.length() <= 0) {
					AnalyticsApplication.getInstance().setCanChangeJCCTabIndexOnPushNotification(true);
					AnalyticsApplication.getInstance().setJccGCMIntent(intent);
				}
				getBaseContext().startActivity(intent);
			}
		}
	}
	
	
	/**
	 * 名前の問題でLocalとしているが、リモート通知である
	 * */
	public void generateLocalNotification(Context context, Intent in) {
		
		Bundle dat = in.getExtras();
		if ( dat != null ) {
			
			String title = dat.getString(context.getString(R.string.gcm_key_for_title));
			String body = dat.getString(context.getString(R.string.gcm_key_for_body));
			String id = dat.getString(context.getString(R.string.gcm_key_for_id));
			String sid = dat.getString(context.getString(R.string.gcm_key_for_sid));
			String tid = dat.getString(context.getString(R.string.gcm_key_for_tid));
			String eid = dat.getString(context.getString(R.string.gcm_key_for_eid));
			
			if (title != null && body != null) {
				
				// Resets at 5 and then increments, so ids run 1, 2, 3, 4, 5, 1. For example, 5
				// becomes 0 and then 1, so the sixth notification reuses the first one's id.
				if ( AppConfig.getInstance().notificationIdentifier >= 5 ) {
					AppConfig.getInstance().notificationIdentifier = 0;
				}

				AppConfig.getInstance().notificationIdentifier++;
				
				Intent intent = new Intent(context ,MainActivity.class);
				intent.putExtra(context.getString(R.string.gcm_key_for_type), context.getString(R.string.gcm_value_for_type));
				intent.putExtra(context.getString(R.string.gcm_key_for_title), title);
				intent.putExtra(context.getString(R.string.gcm_key_for_body), body);
				intent.putExtra(context.getString(R.string.gcm_key_for_id), id);
				if (sid != null) {
					intent.putExtra(context.getString(R.string.gcm_key_for_sid), sid);
				}
				if (tid != null) {
					intent.putExtra(context.getString(R.string.gcm_key_for_tid), tid);
				}
				if (eid != null) {
					intent.putExtra(context.getString(R.string.gcm_key_for_eid), eid);
				}
				// Carries the same number that is used below as the PendingIntent request code and
				// the notify id.
				intent.putExtra(context.getString(R.string.gcm_key_for_notification_id), AppConfig.getInstance().notificationIdentifier);
				// SINGLE_TOP delivers the intent to a MainActivity already at the top instead of
				// creating another one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				// A per-id data URI makes intents with different ids distinct, since PendingIntent
				// matching ignores extras. With flags 0, a matching existing PendingIntent would
				// otherwise keep its old extras. A null id yields the suffix "null".
				intent.setData(Uri.parse(context.getString(R.string.gcm_intent_dummy_uri) + id));
				Log.e(AppUtil.getTag(), "NID: "+AppConfig.getInstance().notificationIdentifier +" AID:" + id);
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						AppConfig.getInstance().notificationIdentifier,
						intent,
						0
						);
		        
		        // NotificationBuilderを作成する
		        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		        builder.setTicker(context.getString(R.string.app_name));
		        builder.setContentTitle(context.getString(R.string.app_name));
		        builder.setContentText(title + " " + body);
		        builder.setWhen(System.currentTimeMillis());
		        builder.setContentIntent(pendingIntent);
		        builder.setSmallIcon(R.drawable.notification_small_icon);
		        // Sound, vibration and lights come from this call. The later OR of sound and
		        // vibrate adds nothing new, so all three stay set.
		        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

		        Notification notification = builder.build();
				NotificationManager notificationManager =
						(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Auto-cancel removes the notification once its content intent is tapped.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				
				// デフォルト設定
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				// Posting under an id that is already showing replaces that notification rather
				// than adding another.
				notificationManager.notify(AppConfig.getInstance().notificationIdentifier, notification);
			}
		}
	}
}
