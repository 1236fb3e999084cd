// Stand-in for the cn.ben utility library, which no registry serves.
package cn.ben.util;

import android.util.Log;

public class LogUtil {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void print(String msg) {
		System.out.println(msg);
	}
}
