/*
 * Hands every location that arrives in onLocationChanged to the LocationHelper given at
 * construction; the Context goes to the superclass.
 */
package cn.velleza.voicefriend.location;

import android.content.Context;
import android.location.Location;

// 请求一次定位
public class LocationRequest extends com.baidu.location.e {
	private final LocationHelper helper;

	public LocationRequest(LocationHelper helper, Context context) {
		super(context);
		this.helper = helper;
	}

	@Override
	public void onLocationChanged(Location location) {
		helper.onLocated(location);
	}
}
