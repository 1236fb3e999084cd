// Stand-in for the cn.ben list widget library, which no registry serves.
package cn.ben.customlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class PinnedHeaderListView extends ListView {
	private View pinnedHeader;
	private final TextView refreshView;
	private final TextView moreView;
	private RefreshListener listener;
	private boolean pullRefresh;
	private float downY;
	private String refreshTime = "";

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshView = new TextView(context);
		addHeaderView(refreshView, null, false);
		moreView = new TextView(context);
		moreView.setText("加载更多");
		moreView.setOnClickListener(v -> {
			moreView.setText("正在加载...");
			listener.onLoadMore();
		});
		addFooterView(moreView);
	}

	public void setPinnedHeaderView(View view) {
		pinnedHeader = view;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setRefreshListener(RefreshListener l) {
		listener = l;
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		stopRefresh();
	}

	public void stopRefresh() {
		refreshView.setText("下拉刷新  " + refreshTime);
	}

	public void stopLoadMore() {
		moreView.setText("加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && pullRefresh && getFirstVisiblePosition() == 0 && ev.getY() - downY > refreshView.getHeight()) {
			refreshView.setText("正在刷新...");
			listener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}

	// 头部视图固定在顶部
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChild(pinnedHeader, widthSpec, heightSpec);
		setPadding(0, pinnedHeader.getMeasuredHeight(), 0, 0);
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawChild(canvas, pinnedHeader, getDrawingTime());
	}
}
