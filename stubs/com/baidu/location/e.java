// Stand-in for the Baidu location SDK client ("e" as the app names it): one location from the GPS provider.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class e implements LocationListener {
	private final LocationManager manager;

	public e(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	public void e() {
		manager.removeUpdates(this);
	}
}
