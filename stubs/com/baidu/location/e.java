// Stand-in for the Baidu location SDK client ("e" as the app names it): locations from the GPS provider.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class e implements LocationListener {
	private final LocationManager manager;

	public e(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	public void e() {
		manager.removeUpdates(this);
	}
}
