/*
 * On the main TabHost, each switch to the tab with id publish calls MainTabActivity.onRecord with
 * no view, the same call the tests use to toggle recording.
 */
package cn.velleza.voicefriend.ui;

import android.widget.TabHost;

// 选中"publish"选项卡时开始录音
class TabChangeListener implements TabHost.OnTabChangeListener {
	private final MainTabActivity activity;

	TabChangeListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("publish")) {
			activity.onRecord(null);
		}
	}
}
