/*
 * Click handler that asks MainTabActivity to dismiss its current dialog.
 */
package cn.velleza.voicefriend.ui;

import android.view.View;

class DialogCloseListener implements View.OnClickListener {
	private final MainTabActivity activity;

	DialogCloseListener(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dismissDialog();
	}
}
