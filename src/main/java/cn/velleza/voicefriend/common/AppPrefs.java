/*
 * Reads settings from the app's default SharedPreferences, along with the installed version name
 * and screen height from a Context. One shared instance is kept. hasNewVersion compares the stored
 * current_version with the installed version through VersionComparator.
 */
package cn.velleza.voicefriend.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import cn.velleza.voicefriend.util.VersionComparator;

public class AppPrefs {
	private static AppPrefs instance;
	private final Context context;
	private final SharedPreferences prefs;

	private AppPrefs(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static AppPrefs getInstance(Context context) {
		// Compared by identity: any other Context object builds a fresh instance. The instance
		// holds on to the last Context passed.
		if (instance == null || instance.context != context) {
			instance = new AppPrefs(context);
		}
		return instance;
	}

	public String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty name compares as version 0 in VersionComparator.
			return "";
		}
	}

	public int getScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public String getRegionCode() {
		return prefs.getString("region_code", "");
	}

	public String getSubRegionCode() {
		return prefs.getString("sub_region_code", "");
	}

	public String getNoticeMessage() {
		return prefs.getString("notice_message", "");
	}

	public boolean hasNewVersion() {
		// True only when the stored version is strictly higher. For example, "1.1" against "1.0"
		// gives 1. With nothing stored, "" counts as 0 and gives false.
		return VersionComparator.compare(prefs.getString("current_version", ""), getVersionName()) == 1;
	}

	public boolean hasNewMessage() {
		// Any non-empty stored push message counts as new.
		return !prefs.getString("push_msg", "").isEmpty();
	}

	public boolean hasNewBroadcast() {
		return !prefs.getString("new_broadcast", "").isEmpty();
	}
}
