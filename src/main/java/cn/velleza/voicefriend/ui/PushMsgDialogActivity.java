/*
 * Shows the push message stored under push_msg in the default preferences in the
 * dialog_closed_advise layout, and its close button finishes the activity. With no stored message,
 * the text is empty.
 */
package cn.velleza.voicefriend.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import cn.velleza.voicefriend.R;

public class PushMsgDialogActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_closed_advise);
		((TextView) findViewById(R.id.dialog_closed_tip)).setText(PreferenceManager.getDefaultSharedPreferences(this).getString("push_msg", ""));
		findViewById(R.id.msgdialog_close_btn).setOnClickListener(v -> finish());
	}
}
