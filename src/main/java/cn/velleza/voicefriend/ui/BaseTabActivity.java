/*
 * TabActivity base that stores getResources() in resources during onCreate.
 */
package cn.velleza.voicefriend.ui;

import android.app.TabActivity;
import android.content.res.Resources;
import android.os.Bundle;

@SuppressWarnings("deprecation")
public class BaseTabActivity extends TabActivity {
	/**
	 * Null until onCreate runs, so subclasses can read it only after super.onCreate.
	 */
	protected Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
	}
}
