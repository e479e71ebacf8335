/*
 * Shows a received push message as a dialog that can appear over the lock screen. onCreate copies
 * six string extras into fields, disables the keyguard, acquires a screen-waking wake lock with a
 * timeout, then shows an alert with two buttons. OK forwards the saved extras to MainActivity.
 * Cancel releases the wake lock if it is still held. Both buttons finish the activity, and
 * onDestroy re-enables the keyguard lock taken in onCreate.
 */
package jp.minodex.guide.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import jp.minodex.core.application.AppUtil;
import jp.minodex.guide.R;
import jp.ixsavel.kcv1.MainActivity;

public class GCMDialogActivity extends Activity {

	/**
	 * Created in onCreate and re-enabled in onDestroy, so onDestroy relies on onCreate having
	 * reached the keyguard step.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;
	private String title;
	private String body;
	private String id;
	private String sid;
	private String tid;
	private String eid;
	/**
	 * Passed to acquire, so the wake lock frees itself after 30000 ms even when no button is
	 * pressed.
	 */
	private static long wakeLockTimeout = 30000L; // 30秒タイムアウト
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Intent
		Intent intent = getIntent();
		title = intent.getStringExtra(getString(R.string.gcm_key_for_title));
		body = intent.getStringExtra(getString(R.string.gcm_key_for_body));
		id = intent.getStringExtra(getString(R.string.gcm_key_for_id));
		sid = intent.getStringExtra(getString(R.string.gcm_key_for_sid));
		tid = intent.getStringExtra(getString(R.string.gcm_key_for_tid));
		eid = intent.getStringExtra(getString(R.string.gcm_key_for_eid));
		
		// ロックを解除する
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock(getString(R.string.app_google_api_project_number));
		keyguardLock.disableKeyguard();
		
		PowerManager powerManager = (PowerManager)this.getSystemService(POWER_SERVICE);
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is
		// acquired. ON_AFTER_RELEASE keeps it lit for a short while after release. The lock is
		// final so the cancel listener can capture it.
		final PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), getString(R.string.app_google_api_project_number));
		wakeLock.acquire(wakeLockTimeout);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// String concatenation shows a missing title or body as the text "null".
		builder
			.setTitle(getString(R.string.app_name))
			.setMessage(title + "\n"+ body)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				// OK forwards the same extras to MainActivity and then calls finish(), so
				// onDestroy re-enables the keyguard.
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					presentMainActivity();
					finish();
				}
			})		
			.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					
					// The lock may already have timed out, and releasing an unheld wake lock
					// throws, hence the isHeld check before release.
					if (wakeLock !=null && wakeLock.isHeld()) {
						try {
							wakeLock.release();
						} catch (Exception e) {
							Log.e(AppUtil.getTag(), "Exception occured.", e);
						}
					}
					finish();
				}
			});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// ロックを再び有効にする
		keyguardLock.reenableKeyguard();
	}
	
	/**
	 * Rebuilds the launch intent from the fields and adds a fixed type marker; null fields are
	 * still put as null extras. CLEAR_TOP with NEW_TASK reuses an existing MainActivity and
	 * removes activities above it.
	 */
	private void presentMainActivity() {

		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(getString(R.string.gcm_key_for_type), getString(R.string.gcm_value_for_type));
		intent.putExtra(getString(R.string.gcm_key_for_title), title);
		intent.putExtra(getString(R.string.gcm_key_for_body), body);
		intent.putExtra(getString(R.string.gcm_key_for_id), id);
		intent.putExtra(getString(R.string.gcm_key_for_sid), sid);
		intent.putExtra(getString(R.string.gcm_key_for_tid), tid);
		intent.putExtra(getString(R.string.gcm_key_for_eid), eid);

		startActivity(intent);
	}
}
