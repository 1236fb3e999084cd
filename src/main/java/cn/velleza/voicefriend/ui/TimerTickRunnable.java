/*
 * Posted task that refreshes MainTabActivity's recording timer each time it runs.
 */
package cn.velleza.voicefriend.ui;

class TimerTickRunnable implements Runnable {
	private final MainTabActivity activity;

	TimerTickRunnable(MainTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateTimerView();
	}
}
