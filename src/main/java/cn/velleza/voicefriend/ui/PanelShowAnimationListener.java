/*
 * When the show animation ends, moves the slide panel to slideDistance and marks it open. A view
 * animation does not move the view itself, so the real position is set to match where the
 * animation ended. The activity field is package-visible so the hide listener can reuse it.
 */
package cn.velleza.voicefriend.ui;

import android.view.animation.Animation;

class PanelShowAnimationListener implements Animation.AnimationListener {
	final NearbyListActivity activity;

	PanelShowAnimationListener(NearbyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.slidePanel.setTranslationY(activity.slideDistance);
		activity.panelOpen = true;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
