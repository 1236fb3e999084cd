/*
 * When the hide animation ends, puts the slide panel back at translation 0 and marks it closed;
 * start and repeat keep the parent's empty handling.
 */
package cn.velleza.voicefriend.ui;

import android.view.animation.Animation;

class PanelHideAnimationListener extends PanelShowAnimationListener {
	PanelHideAnimationListener(NearbyListActivity activity) {
		super(activity);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.slidePanel.setTranslationY(0);
		activity.panelOpen = false;
	}
}
