/*
 * Hosts the five main tabs and a shared voice-recorder overlay that records, times and uploads
 * voice posts. onCreate registers a broadcast receiver, shows any stored notice, builds the tabs,
 * binds itself as listener of the VoiceRecorder singleton, creates a dim wake lock and starts a
 * version check. Recorder state changes arrive in onRecordStateChanged, which holds or releases
 * the wake lock and calls refreshRecordState; that starts the self-rescheduling timer and level
 * loops on one Handler. The upload (task 3) and version check (task 7) report back through
 * onTaskResult and onTaskError.
 */
package cn.velleza.voicefriend.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.ben.util.CommonUtil;
import cn.ben.util.LogUtil;
import cn.ben.util.ToastUtil;
import cn.velleza.voicefriend.R;
import cn.velleza.voicefriend.common.ApiRequests;
import cn.velleza.voicefriend.common.AppPrefs;
import cn.velleza.voicefriend.common.TaskCallback;
import cn.velleza.voicefriend.record.RecordStateListener;
import cn.velleza.voicefriend.record.VoiceRecorder;
import cn.velleza.voicefriend.util.UpgradeDownloader;
import cn.velleza.voicefriend.util.VersionComparator;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class MainTabActivity extends BaseTabActivity implements TaskCallback, RecordStateListener {
	private final String tag = MainTabActivity.class.getSimpleName();
	
	/**
	 * Icons and activities are indexed in step with tabTitles, so index i of all three arrays
	 * describes one tab. The tab loop runs over tabTitles.length, so the string array must not
	 * hold more than five entries.
	 */
	private final int[] tabIcons = new int[] { R.drawable.ic_tab_nearby, R.drawable.ic_tab_friend, R.drawable.ic_tab_help, R.drawable.ic_tab_info, R.drawable.ic_tab_gift };
	private final Class[] tabActivities = new Class[] { NearbyListActivity.class, FriendActivity.class, HelpMeActivity.class, InformationActivity.class, PropsActivity.class };
	
	Context context;
	
	private Runnable timerRunnable = new TimerTickRunnable(this); // 录音机启动后运行的秒表计时
	private Runnable levelRunnable = new LevelTickRunnable(this); // 录音机启动后运行的分贝显示计时
	private final Handler handler = new Handler(); // 计时任务执行时需要的handler
	
	private IntentFilter receiverFilter;
	private TimeTickReceiver timeReceiver; // 广播接收器
	            
	private Animation showAnimation;
	private Animation hideAnimation;
	
	private FrameLayout overlayLayout; // 录音机启动后弹出的组件
	private LinearLayout panelLayout;
	private ImageView levelIndicator;
	
	// 录音机组件
	private VoiceRecorder recorder;
	private PowerManager.WakeLock wakeLock; // 录音时的唤醒锁

	/**
	 * Stays within 0..15. A louder reading raises it at once, and a quieter one lowers it by at
	 * most 1 per 200 ms tick.
	 */
	private float smoothLevel; // 平滑后的麦克风输入音量（输入音量通常变化很快，需要做平滑处理）
	private Dialog dialog;
	
	TabHost tabHost;

	AppPrefs prefs;
	ImageView badgeView;
	
	/**
	 * Static and filled in onCreate from R.array.array_tab before initViews reads it. Tab tags are
	 * these titles, so switchTab finds tabs by title.
	 */
	static String tabTitles[];
	
	/**
	 * 创建主页选项卡中的按钮视图
	 */
	private View createTabIndicator(String tabTitle, int iconId) {
		View v = null;
		
		// 如果是创建主页中部道具选项卡的按钮视图
		if (tabTitle.equals("publish")) { 
			v = View.inflate(context, R.layout.tab_indicator_middle, null);
		} else { // 创建其他选项卡按钮视图
			v = View.inflate(context, R.layout.tab_indicator, null);
			
			TextView tv = (TextView) v.findViewById(R.id.text);		
			tv.setText(tabTitle);
		}
		// 设置图标
		ImageView img = (ImageView) v.findViewById(R.id.icon);
		img.setImageResource(iconId);

		return v;
	}

	/**
	 * 处理通知栏传来的Intent，必要时弹出推送消息对话框
	 */
	private void handleIntent(Intent intent) {
		LogUtil.d(tag, ">>> handlerIntent" + intent.toString());

		String from = intent.getStringExtra("form");
		if (TextUtils.isEmpty(from)) {
			return;
		}

		// Only the value "notif_old" opens the push dialog; any other value, or a missing one,
		// returns without action.
		if (from.equals("notif_old")) {
			intent.removeExtra("form"); // 只处理一次
			Intent dialogIntent = new Intent(context, PushMsgDialogActivity.class); //启动"Push旧消息"对话框
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(dialogIntent);
		}

	}
	
	/**
	 * 显示提示消息对话框
	 */
	private void showMessageDialog(String msg) {
		// The dialog is kept in the field so dismissDialog can close it from onPause and
		// onDestroy.
		dialog = new Dialog(context, R.style.recording_dialog_style);
		View view = View.inflate(context, R.layout.dialog_closed_advise, null);
		TextView msgTv = (TextView) view.findViewById(R.id.dialog_closed_tip);
		Button closeBtn = (Button) view.findViewById(R.id.msgdialog_close_btn);
		closeBtn.setOnClickListener(new DialogCloseListener(this));
		
		msgTv.setText(msg);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show(); //显示提示消息对话框
	}

	/**
	 * 检测主程序版本更新
	 */
	private void checkForUpdate() {
		ApiRequests.checkNewVersion(context, this);
	}
	
	private TabHost.TabSpec createTabSpec(int idx) {
		return tabHost.newTabSpec(tabTitles[idx]).setIndicator(createTabIndicator(tabTitles[idx], tabIcons[idx]));
	}

	/**
	 * 结束录音机组件界面
	 */
	private void resetRecordingUi() {
		panelLayout.startAnimation(hideAnimation); //隐藏功能菜单
		// Fill-after keeps the panel at the animation's end state once it finishes, instead of
		// snapping back.
		hideAnimation.setFillEnabled(true);
		hideAnimation.setFillAfter(true);
		
		// stop runs before submitRecording so that the length and file it reads belong to the
		// finished sample.
		recorder.stop(); //停止录音
		submitRecording(); //提交录音留言或广播	
		
		overlayLayout.setBackgroundDrawable(null);
	}

	/**
	 * 取消录音活动
	 */
	private void cancelRecording() {
		recorder.cancel(); //取消录音		
	}

	final void switchTab(int idx) {
		tabHost.setCurrentTabByTag(tabTitles[idx]); //setCurrentTabByTag以指定的tab签参数身份打开tabActivity
	}
	
	/**
	 * 初始化主页选项卡控件
	 */
	private void initViews() {
		overlayLayout = (FrameLayout) findViewById(R.id.overlay);
		panelLayout = (LinearLayout) overlayLayout.findViewById(R.id.layout_panel);

		levelIndicator = (ImageView) findViewById(R.id.img_level);
		badgeView = (ImageView) findViewById(R.id.noticenumber);
		if (prefs.hasNewVersion() || prefs.hasNewMessage() || prefs.hasNewBroadcast()) { // 有未读提醒时显示角标
			badgeView.setVisibility(View.VISIBLE);
		}

		showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_showpanel);
		hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_hidepanel);
		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(); // 初始化选项卡
		
		TabHost.TabSpec[] spec = new TabHost.TabSpec[tabTitles.length];
		Intent[] intent = new Intent[tabTitles.length];

		for (int i = 0; i < tabTitles.length; i++) {
			spec[i] = createTabSpec(i);
			// Each tab's content is its own activity, started from an Intent built from the
			// matching tabActivities entry.
			intent[i] = new Intent(this, tabActivities[i]);
			spec[i].setContent(intent[i]);
			tabHost.addTab(spec[i]);
		}
		
		// The third tab (index 2, HelpMeActivity) is selected before the change listener is
		// attached, so this initial choice does not reach TabChangeListener.
		tabHost.setCurrentTabByTag(tabTitles[2]);
		tabHost.setOnTabChangedListener(new TabChangeListener(this));
		
	}

	/**
	 * 上传录音文件到服务器端，以此提交留言/广播
	 */
	private void uploadRecording() {
		// Sends the sample file path, its size in bytes and its length, each as a string; both
		// result handlers treat task 3 as this upload.
		ApiRequests.uploadVoice(context, this, 1, recorder.getSampleFile().getAbsolutePath(), recorder.getSampleFile().length() + "", recorder.getSampleLength() + "", "no");
	}

	/**
	 * 提交录音留言或广播
	 */
	private void submitRecording() {
		// 录音时间须超过一秒
		if (VoiceRecorder.getInstance().getSampleLength() <= 1) {
			// A length of 0 or 1 is discarded through cancel rather than uploaded.
			ToastUtil.show(this, "时间太短,请重试!"); //Toast提示：提交的录音时间太短
			cancelRecording(); //取消录音活动
		} else {
			uploadRecording(); //提交上传录音音频
		}
	}

	final void updateTimerView() {
		int state = VoiceRecorder.getInstance().getState();

		// States 1 and 2 count as ongoing: live progress is shown then, otherwise the finished
		// sample length. A time of 75, for example, logs as 1:15.
		final boolean ongoing = state == 1 || state == 2;
		long time = ongoing ? VoiceRecorder.getInstance().getProgress() : VoiceRecorder.getInstance().getSampleLength();

		LogUtil.print("updateTimerView timeStr --->" + time / 60L + ":" + time % 60);
		// 当留言录音达到了60秒的最大时限后，结束录音机组件界面并提交留言
		if (state == 1 && time >= 60) {
			resetRecordingUi();
		} else if (ongoing) { // 还未到最大录音时限，每秒更新一次计时
			// The runnable is reposted only while ongoing, so the loop ends by itself once the
			// state leaves 1 and 2.
			handler.postDelayed(timerRunnable, 1000);

		}
	}
	
	final void updateLevelMeter() {
		int state = VoiceRecorder.getInstance().getState();

		// Only state 1 samples the microphone and reschedules, so this loop also stops when
		// recording ends.
		if (state == 1) {
			float level = 1;

			if (recorder != null) {
				int maxLevel = 32768; // 录音最大振幅
				float normalized = (float) recorder.getMaxAmplitude() / maxLevel; // 当前振幅占最大振幅的比例

				// Maps amplitude 0..32768 onto levels 1..15: an amplitude of 16384 gives 1 + 14 ×
				// 0.5 = 8.
				level += 14.0F * normalized;
			}

			if (level > smoothLevel) {
				smoothLevel = level; // 平滑麦克风输入音量
			} else {
				// A falling reading lowers the meter by at most 1 per tick: from 10 with a new
				// level of 3 it shows 9, then 8, so it decays instead of flickering.
				smoothLevel = Math.max(level, smoothLevel - 1.0F);
			}
			smoothLevel = Math.min(15.0F, smoothLevel); // 显示级别最高为15

			levelIndicator.setImageLevel(Math.round(smoothLevel)); //设置当前音量的显示级别
			
			handler.postDelayed(levelRunnable, 200); //200ms后再次检测麦克风输入音量
		}
	}

	private void refreshRecordState() {
		switch (recorder.getState()) {
		case 1: // 显示录音机组件
			overlayLayout.setVisibility(View.VISIBLE);
			// 0x88000000 is black with alpha 0x88, dimming the screen behind the panel.
			overlayLayout.setBackgroundColor(0x88000000);
			panelLayout.startAnimation(showAnimation);
			updateLevelMeter();
			break;
		case 0:
			// Clearing smoothLevel lets the next recording's meter start from zero, and removing
			// levelRunnable drops a tick still queued.
			smoothLevel = 0;
			handler.removeCallbacks(levelRunnable);
			break;
		}

		// Runs for every state, so the timer loop starts with recording and the view is refreshed
		// once more when it stops.
		updateTimerView();
	}
	
	// 录音中则结束并提交，否则开始录音
	public void onRecord(View v) {
		// In state 1 a press ends the recording and submits it; in any other state it starts a new
		// recording.
		if (recorder.getState() == 1) {
			resetRecordingUi();
		} else {
			recorder.start();
		}
	}

	/**
	 * 关闭提示消息对话框
	 */
	final void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onRecordStateChanged(int state) {
		if (state == 1) { //当前是录音状态，持有wakeLock，保证在录音期间屏幕不会关闭
			wakeLock.acquire();
		} else if (wakeLock.isHeld()) {
			wakeLock.release();
		}

		refreshRecordState(); // 向用户提示当前是否录音状态,以及录音的时间长度和声音音量大小
	}
	
	@Override
	public void onTaskError(int taskId, int checkResult) {
		switch (taskId) {
		case 3:
			ToastUtil.show(this, "音缘文件上传失败"); //Toast提示：音缘文件上传失败		
			// Failure and success both reset the recorder singleton.
			VoiceRecorder.getInstance().reset();	
			break;
		default:
			// Other tasks report only checkResult 100, shown as the null_exception string.
			if (checkResult == 100) {			
				ToastUtil.showRes(this, R.string.null_exception);
			}		
			break;
		}	
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskResult(int taskId, Object result) {		
		switch (taskId) {
		case 3:
			ToastUtil.show(this, "音缘文件上传成功");
			VoiceRecorder.getInstance().reset();
			// NearbyListActivity registers for this action in onResume, so its receiver learns of
			// the new post.
			context.sendBroadcast(new Intent("voicefriend.intent.action.UPDATE_LIST"));
			break;
		case 7:
			HashMap<String, String> map = (HashMap<String, String>) result;
			CommonUtil.saveString(context, "current_version", map.get("current_version"));
			CommonUtil.saveString(context, "upgrade_file_url", map.get("upgrade_file_url"));
			
			// The server values are saved either way; the download starts only when
			// VersionComparator returns -1 for the installed version name against current_version.
			if (VersionComparator.compare(prefs.getVersionName(), map.get("current_version")) == -1) {
				new UpgradeDownloader(context, map.get("upgrade_file_url")).start();
			}		
			break;
		default:
			break;
		}		
	}
	
	@Override
	public void onRecordError(int errorCode) {
		String msg = null;
		switch (errorCode) {
		case 2:		
		case 3:
			msg = getString(R.string.upload_voice_error);
			break;
		case 4:
			msg = getString(R.string.null_exception);
			break;
		default:
			break;
		}
		// Every error code cancels the recording. Codes 2 and 3 share one message, 4 has another,
		// and any other code cancels without a toast.
		cancelRecording();
		if (msg != null) {
			ToastUtil.show(this, msg);
		}	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		prefs = AppPrefs.getInstance(getApplication());

		// One receiver takes the minute tick, the tab-switch action with its category and two push
		// actions; it is unregistered in onDestroy.
		receiverFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		timeReceiver = new TimeTickReceiver(this);
		receiverFilter.addAction("voicefriend.intent.action.SWITCH_TAB");
		receiverFilter.addCategory("voicefriend.intent.category.SWITCH_TAB");
		receiverFilter.addAction("com.broadcast.PUSHMSG");
		receiverFilter.addAction("com.broadcast.UNSHOWNEWMSG");
		registerReceiver(timeReceiver, receiverFilter);
		
		setContentView(R.layout.activity_main);	

	    // A non-empty stored notice opens the message dialog each time the activity is created.
	    if (!TextUtils.isEmpty(prefs.getNoticeMessage())) {
	    	showMessageDialog(prefs.getNoticeMessage());
	    }

		// tabTitles must be loaded before initViews, which builds one tab per title.
		tabTitles = resources.getStringArray(R.array.array_tab);
		initViews(); //初始化主页视图
		
		recorder = VoiceRecorder.getInstance();
		// From here the singleton reports its state changes and errors to this activity.
		recorder.setListener(this); //为当前录音机指定一个RecordStateListener监听者
		
		// 录音时设置wake lock，保持屏幕（暗）常亮(SCREEN_DIM_WAKE_LOCK)
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed; it is acquired and released only in
		// onRecordStateChanged.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, tag);
		

		checkForUpdate(); //检查主程序版本升级
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the values onOptionsItemSelected switches on.
		menu.add(0, 0, 0, "意见反馈");
		menu.add(0, 1, 1, "帮助关于");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissDialog();
		unregisterReceiver(timeReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
		LogUtil.d(tag, ">>> onNewIntent" + intent.toString());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			startActivity(new Intent(context, FeedbackActivity.class));
			break;
		case 1:
			startActivity(new Intent(context, AboutActivity.class));
			break;			
		default:	
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {	
		// Leaving the page always stops recording and hides the overlay, even mid-recording.
		VoiceRecorder.getInstance().stop();
		if (overlayLayout != null) {
			overlayLayout.setVisibility(View.GONE); //每次退出主页时,总是关闭录音机组件
		}		
		dismissDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The recorder is bound again only when the field is null; otherwise the binding made in
		// onCreate stays.
		if (recorder == null) {
			recorder = VoiceRecorder.getInstance(); 
			recorder.setListener(this);
		}
		super.onResume();
		// getIntent returns the launch intent; because handleIntent removed its "form" extra, the
		// push dialog does not reopen on later resumes.
		handleIntent(getIntent());	
	}
}
