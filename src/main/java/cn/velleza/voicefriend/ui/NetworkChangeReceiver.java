/*
 * Reloads the nearby list through onRefresh on every broadcast it receives, whatever the intent.
 */
package cn.velleza.voicefriend.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChangeReceiver extends BroadcastReceiver {
	private final NearbyListActivity activity;

	NetworkChangeReceiver(NearbyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.onRefresh();
	}
}
