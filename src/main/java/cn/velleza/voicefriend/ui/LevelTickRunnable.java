/*
 * Posted task that refreshes MainTabActivity's level meter each time it runs.
 */
package cn.velleza.voicefriend.ui;

class LevelTickRunnable implements Runnable {
	private final MainTabActivity activity;

	LevelTickRunnable(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateLevelMeter();
	}
}
