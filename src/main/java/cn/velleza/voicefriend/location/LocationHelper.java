/*
 * Receives each location that LocationRequest is given.
 */
package cn.velleza.voicefriend.location;

import android.location.Location;

public interface LocationHelper {
	void onLocated(Location location);
}
