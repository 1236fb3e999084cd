/*
 * Robolectric shadows that make the framework's tab activity code run. Child returns each
 * activity's real parent, Group and Tabs pass that to ActivityGroup and TabActivity, Host and Spec
 * add no methods, and NoSdkSandbox reports that no intent is a sandbox intent.
 */
package cn.velleza.voicefriend;

import android.app.*;
import android.content.*;
import android.widget.TabHost;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

// 让真实的选项卡代码在Robolectric中运行
public class RealTabs {
	@Implements(Activity.class)
	public static class Child extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// Reads the real activity's mParent field, so an activity hosted inside a tab gets its
			// host back.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/**
	 * Each shadow covers a single class, so Group and Tabs extend Child to keep getParent for
	 * those subclasses.
	 */
	@Implements(ActivityGroup.class)
	public static class Group extends Child {}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {}

	/**
	 * That class is not part of the public SDK, so it is matched by name; it answers false for
	 * every intent.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
