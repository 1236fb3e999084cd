/*
 * On each location fix, marks NearbyListActivity's next load as the initial one and requests
 * nearby data. The Location's contents are not read.
 */
package cn.velleza.voicefriend.ui;

import android.location.Location;

import cn.velleza.voicefriend.location.LocationHelper;

class LocationCallback implements LocationHelper {
	private final NearbyListActivity activity;

	LocationCallback(NearbyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocated(Location location) {
		activity.initialLoad = true;
		activity.requestNearbyData();
	}
}
