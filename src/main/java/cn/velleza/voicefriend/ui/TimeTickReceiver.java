/*
 * Handles three broadcast actions for MainTabActivity: it switches tab by the index extra, stores
 * a pushed message and shows the badge, or hides the badge.
 */
package cn.velleza.voicefriend.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.ben.util.CommonUtil;

// 切换选项卡、推送消息角标
class TimeTickReceiver extends BroadcastReceiver {
	private final MainTabActivity activity;

	TimeTickReceiver(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("voicefriend.intent.action.SWITCH_TAB")) {
			// Without an index extra, switches to tab 0.
			activity.switchTab(intent.getIntExtra("index", 0));
		} else if (action.equals("com.broadcast.PUSHMSG")) {
			// Stored under push_msg, the key PushMsgDialogActivity and hasNewMessage read.
			CommonUtil.saveString(context, "push_msg", intent.getStringExtra("msg"));
			activity.badgeView.setVisibility(View.VISIBLE);
		} else if (action.equals("com.broadcast.UNSHOWNEWMSG")) {
			// Any other action is ignored.
			activity.badgeView.setVisibility(View.GONE);
		}
	}
}
