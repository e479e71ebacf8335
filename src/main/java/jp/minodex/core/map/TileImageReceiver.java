/*
 * A broadcast receiver whose onReceive does nothing, so every broadcast delivered to it is
 * ignored.
 */
package jp.minodex.core.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TileImageReceiver extends BroadcastReceiver {

	public TileImageReceiver() {
		// 何もしない
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
