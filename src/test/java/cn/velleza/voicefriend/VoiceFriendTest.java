/*
 * Robolectric tests of the main tab screen, some against an in-process ApiServer on port 8088,
 * covering tabs, broadcasts, dialogs, menu, upgrade checks, recording and upload, and the nearby
 * list. Helpers build the activity, advance the main looper, and poll with real sleeps so request
 * threads finish and their main-thread callbacks run. Tests that never call serve have no server,
 * so their requests fail. List positions skip a header row, and item counts include a header and a
 * footer.
 */
package cn.velleza.voicefriend;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import apiserver.ApiServer;
import cn.ben.util.CommonUtil;
import cn.velleza.voicefriend.record.VoiceRecorder;
import cn.velleza.voicefriend.ui.*;
import cn.velleza.voicefriend.util.VersionComparator;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class VoiceFriendTest {
	Application app = RuntimeEnvironment.getApplication();
	HttpServer server;
	ActivityController<MainTabActivity> controller;
	MainTabActivity main;

	@After
	public void tearDown() {
		// stop(0) frees port 8088 at once so the next test can bind it.
		if (server != null) server.stop(0);
	}

	// 发布posts条说说，长度1..posts，类型1、2交替
	void serve(String version, int posts) throws Exception {
		// version is what checkNewVersion reports, and pom.xml is the file served as the upgrade
		// download.
		server = ApiServer.start(8088, version, "pom.xml");
		for (int i = 1; i <= posts; i++) {
			// size=0 with an empty body makes the server keep the post. Type 2 - i % 2 is 1 for
			// odd i and 2 for even i: i=3 gives length 3, type 1.
			URLConnection c = new URL("http://localhost:8088/uploadVoice?size=0&length=" + i + "&type=" + (2 - i % 2)).openConnection();
			c.setDoOutput(true);
			// Reading the reply sends the request; doOutput makes it a POST with an empty body.
			c.getInputStream().close();
		}
	}

	MainTabActivity start(Intent intent) {
		// Granted before the activity is built, so anything checked during creation finds them
		// held.
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.RECORD_AUDIO");
		controller = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
		return main = controller.get();
	}

	void idle(int seconds) {
		// Runs main-looper tasks due within the given time and advances the clock; 0 runs only
		// tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	void await(BooleanSupplier done) throws Exception {
		// Checks up to 100 times, 50 ms apart (about 5 s), running due main-looper tasks each
		// round. The final assert fails the test if the condition is still false.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(0);
		}
		assertTrue(done.getAsBoolean());
	}

	void awaitToast(String text) throws Exception {
		// Only the latest toast counts.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	String text(View view) {
		return ((TextView) view).getText().toString();
	}

	NearbyListActivity nearby() {
		// Selecting tab 0 makes the nearby activity current, creating it on the first call.
		main.getTabHost().setCurrentTab(0);
		return (NearbyListActivity) main.getCurrentActivity();
	}

	ListView list() {
		return nearby().findViewById(android.R.id.list);
	}

	String length(int i) {
		// i + 1 skips the header row, so length(0) is the newest post.
		return text(list().getAdapter().getView(i + 1, null, list()).findViewById(R.id.voice_length));
	}

	void awaitRows(int count) throws Exception {
		// Two extra items for the header and the load-more footer: 10 posts give 12.
		await(() -> list().getAdapter().getCount() == count + 2);
	}

	void locate() {
		// The fix has no coordinates; the tests only need a fix to arrive at the LocationManager's
		// listeners.
		shadowOf(nearby().getSystemService(LocationManager.class)).simulateLocation(new Location("gps"));
	}

	@Test
	public void mainScreenShowsFiveTabs() {
		TabWidget tabs = start(null).getTabWidget();
		assertEquals(5, tabs.getTabCount());
		assertEquals("资讯", text(tabs.getChildTabViewAt(3).findViewById(R.id.text)));
		assertNull(tabs.getChildTabViewAt(2).findViewById(R.id.text));
		assertNotNull(((ImageView) tabs.getChildTabViewAt(2).findViewById(R.id.icon)).getDrawable());
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertNotNull(nearby());
	}

	@Test
	public void switchTabBroadcastSwitchesTab() {
		start(null).sendBroadcast(new Intent("voicefriend.intent.action.SWITCH_TAB").addCategory("voicefriend.intent.category.SWITCH_TAB").putExtra("index", 3));
		// Broadcast delivery goes through the main looper, so idle(0) runs the receiver before the
		// check.
		idle(0);
		assertEquals(3, main.getTabHost().getCurrentTab());
	}

	@Test
	public void noticeMessageShowsInDialog() {
		// Stored before start so the screen finds the notice while it is being created.
		CommonUtil.saveString(app, "notice_message", "公告");
		start(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("公告", text(dialog.findViewById(R.id.dialog_closed_tip)));
		dialog.findViewById(R.id.msgdialog_close_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void badgeAndPushMessages() {
		// Stored before start so the screen sees a newer version and shows the badge.
		CommonUtil.saveString(app, "current_version", "1.1");
		View badge = start(null).findViewById(R.id.noticenumber);
		assertEquals(VISIBLE, badge.getVisibility());
		main.sendBroadcast(new Intent("com.broadcast.UNSHOWNEWMSG"));
		idle(0);
		assertEquals(GONE, badge.getVisibility());
		main.sendBroadcast(new Intent("com.broadcast.PUSHMSG").putExtra("msg", "你好"));
		idle(0);
		assertEquals(VISIBLE, badge.getVisibility());
		// Restarts with form=notif_old. Robolectric only records the activity this starts, so the
		// next line builds PushMsgDialogActivity from that intent itself.
		start(new Intent().putExtra("form", "notif_old"));
		Activity dialog = Robolectric.buildActivity(PushMsgDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("你好", text(dialog.findViewById(R.id.dialog_closed_tip)));
		dialog.findViewById(R.id.msgdialog_close_btn).performClick();
		assertTrue(dialog.isFinishing());
		// Resuming again starts no further activity.
		controller.pause().resume();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void menuOpensFeedbackAndAbout() {
		shadowOf((Activity) start(null)).clickMenuItem(0);
		assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		shadowOf((Activity) main).clickMenuItem(1);
		assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// With 1.1 reported as current, start downloads the upgrade, and the install intent's file
		// must hold pom.xml's bytes.
		serve("1.1", 0);
		start(null);
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Files.readString(Paths.get("pom.xml")), Files.readString(Paths.get(install.getData().getPath())));
	}

	@Test
	public void sameVersionIsSavedNotDownloaded() throws Exception {
		serve("1.0", 0);
		start(null);
		// The upgrade URL appearing in preferences shows the reply was handled; the extra 300 ms
		// gives any download time to start an activity before the check that none was started.
		await(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("upgrade_file_url"));
		Thread.sleep(300);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void versionsCompareByNumber() {
		assertEquals(1, VersionComparator.compare("1.10", "1.9"));
		assertEquals(-1, VersionComparator.compare("1", "1.0.1"));
	}

	@Test
	public void publishTabRecordsAndSendUploads() throws Exception {
		serve("1.0", 0);
		start(null);
		nearby();
		// Switching to tab 2 starts recording, shown by the visible overlay and a held wake lock.
		main.getTabHost().setCurrentTab(2);
		assertEquals(VISIBLE, main.findViewById(R.id.overlay).getVisibility());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Three seconds of looper time, so the uploaded post has length 3 and its row shows 3".
		idle(3);
		assertEquals(1, ((ImageView) main.findViewById(R.id.img_level)).getDrawable().getLevel());
		((ViewGroup) main.findViewById(R.id.layout_panel)).getChildAt(1).performClick();
		// After the upload toast, the list reloads with the new post.
		awaitToast("音缘文件上传成功");
		awaitRows(1); // UPDATE_LIST重新加载附近列表
		assertEquals("3\"", length(0));
	}

	@Test
	public void tooShortIsDiscardedAndSixtySecondsEndsRecording() throws Exception {
		serve("1.0", 0);
		// The first call starts recording and the immediate second stops it at 0 s. That clip is
		// rejected as too short and its file deleted. The third call starts again, and 61 s of
		// looper time passes the 60-second limit so the recording ends and uploads by itself.
		start(null).onRecord(null);
		File file = VoiceRecorder.getInstance().getSampleFile();
		main.onRecord(null);
		assertEquals("时间太短,请重试!", ShadowToast.getTextOfLatestToast());
		assertFalse(file.exists());
		main.onRecord(null);
		idle(61);
		awaitToast("音缘文件上传成功");
	}

	@Test
	public void noServerFailsUpdateAndUploadThenLeavingScreenStops() throws Exception {
		start(null);
		awaitToast(app.getString(R.string.null_exception)); // 版本检查无应答
		// Records for 2 s, then stops; with no server the upload fails.
		main.onRecord(null);
		idle(2);
		main.onRecord(null);
		awaitToast("音缘文件上传失败");
		// Starts recording again; pausing the screen must stop it and hide the overlay.
		main.onRecord(null);
		controller.pause();
		assertEquals(0, VoiceRecorder.getInstance().getState());
		assertEquals(GONE, main.findViewById(R.id.overlay).getVisibility());
	}

	@Test
	public void locationLoadsNewestPostsThenMore() throws Exception {
		// Posts are listed newest first, so lengths run from 12 down to 1.
		serve("1.0", 12);
		start(null);
		locate();
		// The first page holds 10 posts.
		awaitRows(10);
		assertEquals("12\"", length(0));
		// Position 11 is the footer after the header and 10 rows, and clicking it loads the next
		// page.
		list().getAdapter().getView(11, null, list()).performClick(); // 加载更多
		awaitRows(12);
		assertEquals("1\"", length(11));
	}

	@Test
	public void emptyAndNoServerShowTextThatReloads() throws Exception {
		start(null);
		locate();
		View empty = nearby().findViewById(R.id.empty);
		// With no server, the empty view shows the request-failure text.
		await(() -> app.getString(R.string.null_exception).equals(text(empty)));
		serve("1.0", 0);
		// Clicking the empty view reloads; now the server answers with no posts.
		empty.performClick();
		await(() -> "没有数据".equals(text(empty)));
		LocationManager manager = nearby().getSystemService(LocationManager.class);
		controller.destroy();
		// Destroying the screen must unregister every location listener.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void filterPanelOpensClosesAndFilters() throws Exception {
		// Four posts: lengths 1 and 3 have type 1, lengths 2 and 4 have type 2.
		serve("1.0", 4);
		start(null);
		locate();
		View toggle = nearby().findViewById(R.id.toggle);
		// The handle opens the panel and a lifted touch on the toggle closes it; each idle lets
		// the animation finish.
		nearby().findViewById(R.id.handle).performClick();
		idle(1);
		assertEquals(VISIBLE, toggle.getVisibility());
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(1);
		assertEquals(INVISIBLE, toggle.getVisibility());
		nearby().findViewById(R.id.handle).performClick();
		idle(1);
		((ViewGroup) nearby().findViewById(R.id.radiogroup)).getChildAt(2).performClick(); // 留言
		// Checking a filter closes the panel before the reload; the two rows, newest of length 4,
		// are the type 2 posts.
		assertEquals(INVISIBLE, toggle.getVisibility());
		awaitRows(2);
		assertEquals("4\"", length(0));
	}
}
