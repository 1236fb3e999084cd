/*
 * Shows a pull-to-refresh list of nearby voice posts, paged from the server ten at a time, with a
 * sliding filter panel below it. onCreate builds the panel, the empty view, the adapter and the
 * list in that order, and pull, load-more and a tap on the empty text all go through
 * requestNearbyData. reloadFromStart chooses between a first page and the next page after the
 * cursor held in lastPublishTime and nearbyId. onTaskResult (task 43) replaces or appends the
 * adapter's rows and moves that cursor forward.
 */
package cn.velleza.voicefriend.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.ben.customlistview.PinnedHeaderListView;
import cn.ben.customlistview.RefreshListener;
import cn.ben.util.CommonUtil;
import cn.velleza.voicefriend.R;
import cn.velleza.voicefriend.adapter.NearbyAdapter;
import cn.velleza.voicefriend.common.ApiRequests;
import cn.velleza.voicefriend.common.AppPrefs;
import cn.velleza.voicefriend.common.TaskCallback;
import cn.velleza.voicefriend.location.LocationHelper;
import cn.velleza.voicefriend.location.LocationRequest;
import cn.velleza.voicefriend.record.VoiceRecorder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 附近说说列表界面
 */
public class NearbyListActivity extends BaseActivity implements RefreshListener, View.OnClickListener, TaskCallback {

	private PinnedHeaderListView listView;  // 可汇聚头部的的ListView
	private ImageView toggleButton; // 下侧的隐藏面板控制切换标识
	private NearbyAdapter adapter;
	
	private IntentFilter receiverFilter;
	private NetworkChangeReceiver networkReceiver;
	private VoiceRecorder recorder;
	
	private RadioGroup filterGroup;
	private FrameLayout emptyView;
	private ProgressBar loadingBar; // 加载进度条		
	private TextView emptyText;		

	private Animation slideUpAnimation;
	private TranslateAnimation slideDownAnimation;
	FrameLayout slidePanel; // 下侧可滑动的收听主题筛选面板
	boolean panelOpen; // 面板是否打开

	private String nearbyId; // 获取的附近说说的上次刷新后的最后一个说说ID值
	int searchRadius;
	String regionCode; // 区域编码
	String subRegionCode; // 区域子编码
	String filterType;
	String sortOrder;
	Bundle extras;
	private static String lastPublishTime; // 获取的附近说说的上次最后的发布时间

	float slideDistance;
	AppPrefs prefs;
	private Context context;
	
	boolean initialLoad; // 是否初始加载附近说说列表
	boolean reloadFromStart = true; // 是否从头重新加载附近说说	
	private int loadedCount;
	
	// 使用百度API获取定位信息
	private com.baidu.location.e locationClient = null;
	public LocationHelper locationHelper = null;	
	
	private boolean initialized = false;

	private void initAdapter() {
		// getParent() is the activity hosting this one as a tab; the adapter gets it as its
		// context.
		adapter = new NearbyAdapter(getParent());	
		listView.setAdapter(adapter);
	}

	private void initEmptyView() {
		listView = (PinnedHeaderListView) findViewById(android.R.id.list);
		
		emptyView = (FrameLayout) findViewById(R.id.container_empty);
		loadingBar = (ProgressBar) emptyView.findViewById(R.id.load);
		loadingBar.setVisibility(View.VISIBLE);		
		
		emptyText = (TextView) emptyView.findViewById(R.id.empty);
		emptyText.setOnClickListener(this);
		
		// setEmptyView makes the list show the loading bar or empty text while the adapter has no
		// rows.
		listView.setEmptyView(emptyView);
	}
	
	private void initPanel() {
		toggleButton = (ImageView) findViewById(R.id.toggle);
		slidePanel = (FrameLayout) findViewById(R.id.layout_slide_panel);
		
		// 设置用户的下拉主题选项筛选面板
		filterGroup = (RadioGroup) slidePanel.findViewById(R.id.radiogroup);
		filterGroup.setOnCheckedChangeListener(new FilterCheckListener(this));
		
		toggleButton.setOnTouchListener(new PanelTouchListener(this));
		// Slide distance by screen height: 480 gives 45; 800, 854 and 960 give 55; 1280 gives 95;
		// any other height gives 55.
		switch (prefs.getScreenHeight()) {
		case 480:
			slideDistance = 45;
			break;
		case 800:
		case 854:
		case 960:
			slideDistance = 55;
			break;
		case 1280:
			slideDistance = 95;
			break;
		default:
			slideDistance = 55;
			break;
		}
		
		// Both animations move only along y, by slideDistance pixels up or down, over 400 ms.
		slideUpAnimation = new TranslateAnimation(0, 0, 0, -slideDistance);
		slideUpAnimation.setDuration(400);

		slideDownAnimation = new TranslateAnimation(0, 0, 0, slideDistance);
		slideDownAnimation.setDuration(400);	
	}
	
	final void hidePanel() {
		// The panelOpen guard skips the hide animation when the panel is already closed.
		if (panelOpen) {
			toggleButton.setVisibility(View.INVISIBLE);
			slidePanel.startAnimation(slideUpAnimation);
			slideUpAnimation.setAnimationListener(new PanelHideAnimationListener(this));
		}
	}

	private void showPanel() {
		if (!panelOpen) {
			toggleButton.setVisibility(View.VISIBLE);
			slidePanel.startAnimation(slideDownAnimation);
			slideDownAnimation.setAnimationListener(new PanelShowAnimationListener(this));
		}
	}
	
	private void initListView() {
		View headerView  = getLayoutInflater().inflate(R.layout.list_header_layout, listView, false);
		listView.setPinnedHeaderView(headerView);
		listView.setDividerHeight(0);
		listView.setPullRefreshEnable(true);
		listView.setRefreshListener(this); // 在当前类实现上下拖动刷新的接口回调方法
		// The adapter doubles as the scroll listener, so initAdapter must run before this method.
		listView.setOnScrollListener(adapter); // 设置当前列表的滑动监听器为adapter
	}
	
	private void onLoadFinished() {
		listView.stopRefresh(); // 结束下拉刷新
		listView.stopLoadMore(); // 结束加载更多
		
		listView.setRefreshTime(CommonUtil.getDateFormat().format(new Date()));
		
		loadingBar.setVisibility(View.GONE); //隐藏进度条		
		emptyText.setVisibility(View.GONE);
	}


	@SuppressWarnings("unchecked")
	@Override
	public void onTaskResult(int taskId, Object result) {
		if (taskId == 43) {
			HashMap<String, Object> map = (HashMap<String, Object>) result;
			int updateItemCount = map.size();
			// A result of one entry or none counts as no posts. The data branch reads both
			// nearby_list and nearby_id, so a real page has at least two entries.
			if (initialLoad && updateItemCount <= 1) { // 初始加载时附近没有人发布说说
				initialLoad = false;
				// Both empty branches clear reloadFromStart, so the next request pages on from the
				// last saved cursor.
				reloadFromStart = false;
				listView.stopRefresh(); // 结束下拉刷新
				listView.stopLoadMore(); // 结束加载更多
				listView.setRefreshTime(CommonUtil.getDateFormat().format(new Date()));
				
				loadingBar.setVisibility(View.GONE); //隐藏进度条		
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("没有数据");
				
			} else if (updateItemCount <= 1) {
				reloadFromStart = false;
				listView.stopRefresh(); // 结束下拉刷新
				listView.stopLoadMore(); // 结束加载更多
				listView.setRefreshTime(CommonUtil.getDateFormat().format(new Date()));
				
				loadingBar.setVisibility(View.GONE); //隐藏进度条		
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("没有数据");
				
			} else { // 附近有人发布说说
				ArrayList<HashMap<String, Object>> nearbyList = (ArrayList<HashMap<String, Object>>) map.get("nearby_list"); // 说说信息Bean
				// The last item's publish_time becomes the cursor that the next load-more request
				// sends.
				HashMap<String, Object> lastNearbyBean = nearbyList.get(nearbyList.size() - 1); // 获取列表中最后一条说说的相关信息Bean
				lastPublishTime = (String) lastNearbyBean.get("publish_time"); // 记下最后一条说说的发布时间，供加载更多时使用
				nearbyId = (String) map.get("nearby_id"); // 获取最后发布时间的说说ID值
				// A reload replaces the adapter's rows, while a load-more appends them.
				if (reloadFromStart) { // 如果重新刷新说说列表
					reloadFromStart = false;
					adapter.clear(); // 清空适配器数据并修改最新的适配器数据源				
					adapter.setData(nearbyList);			
				} else {
					loadedCount += updateItemCount;
					adapter.addData(nearbyList);
				}	
				
				onLoadFinished();
			}
		}	
	}

	/**
	 * 请求失败时更新空视图
	 */
	@Override
	public void onTaskError(int taskId, int checkResult) {
		emptyText.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		
		// Only checkResult 100 stops the refresh and load-more indicators; other codes just show
		// the null_data text.
		if (checkResult == 100) {
			emptyText.setText(R.string.null_exception);

			listView.stopRefresh(); // 结束下拉刷新
			listView.stopLoadMore(); // 结束加载更多
		} else {
			emptyText.setText(R.string.null_data);
		}		
	}
	
	/**
	 * 向服务器端请求获取附近说说的列表信息
	 */
	public void requestNearbyData() {
		// A first page sends "no" as the time and an empty id, and a later page sends the saved
		// publish time and id. Both ask for 10 items with the current radius, region codes, filter
		// type and sort order.
		if (reloadFromStart) {
			ApiRequests.getNearbyList(context, this, "no", 10, searchRadius, regionCode, subRegionCode, "", filterType, sortOrder);
		} else {
			ApiRequests.getNearbyList(context, this, lastPublishTime, 10, searchRadius, regionCode, subRegionCode, nearbyId, filterType, sortOrder);
		}
		
	}

	/**
	 * 下拉刷新：从头重新加载附近说说
	 */
	@Override
	public void onRefresh() {	
		reloadFromStart = true;
		requestNearbyData();			
	}

	@Override
	public void onClick(View v) {
		// A tap on the empty text retries from the start, with the loading bar shown meanwhile.
		loadingBar.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
		
		reloadFromStart = true;
		requestNearbyData(); //更新显示周围的说说列表
	}

	/**
	 * Toggles the filter panel; panelOpen decides which animation runs.
	 */
	public void onHandle(View v) {
		if (panelOpen) {
			hidePanel();
		} else {
			showPanel();
		}
	}
	
	/**
	 * 处理持续拖拉动作，从服务器端获取最后一条附近说说记录后的附近说说列表
	 */
	@Override
	public void onLoadMore() { // 上拉加载更多
		// Clearing reloadFromStart makes requestNearbyData send the saved cursor.
		reloadFromStart = false;
		requestNearbyData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		locationClient = new LocationRequest(new LocationCallback(this), this); //获取当前位置信息的百度接口服务回调
		super.onCreate(savedInstanceState);
		context = this;
		prefs = AppPrefs.getInstance(getApplication());
		// The region codes are read from prefs once, at creation.
		regionCode = prefs.getRegionCode();
		subRegionCode = prefs.getSubRegionCode();
		
		setContentView(R.layout.activity_nearbylist);

		// initEmptyView assigns listView, so it must run before initAdapter and initListView,
		// which both use it.
		initPanel(); // 初始化面板
		initEmptyView(); // 初始化空视图
		
		// A missing network only shows a toast; setup continues.
		if (!CommonUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
		}
		
		initAdapter(); // 初始化列表适配器
		initListView();
		System.out.println("%%%%%%%%%" + regionCode + "; " + subRegionCode);
	}
	
	@Override
	public void onDestroy() {
		locationClient.e();
		
		hidePanel();		
		
		// The receiver and recorder fields are nulled so that a later onResume creates them again.
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}

		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		hidePanel();
		
		if (recorder != null) {
			// The shared recorder is stopped whenever this tab pauses.
			recorder.stop();
		}	
		
		super.onPause();
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		if (recorder == null) {
			recorder = VoiceRecorder.getInstance();	
		}	
		// The receiver and filter are created lazily, once per activity instance.
		if (networkReceiver == null) {
			networkReceiver = new NetworkChangeReceiver(this);	
		}
		if (receiverFilter == null) {
			receiverFilter = new IntentFilter();
		}
		// UPDATE_LIST is the action MainTabActivity broadcasts after a successful upload.
		receiverFilter.addAction("voicefriend.intent.action.UPDATE_LIST");
		registerReceiver(networkReceiver, receiverFilter);
	}
}
