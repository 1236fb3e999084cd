/*
 * Closes the filter panel when a touch on the view is lifted. Returning true consumes every touch
 * event, so views beneath never receive it.
 */
package cn.velleza.voicefriend.ui;

import android.view.MotionEvent;
import android.view.View;

class PanelTouchListener implements View.OnTouchListener {
	private final NearbyListActivity activity;

	PanelTouchListener(NearbyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.hidePanel();
		}
		return true;
	}
}
