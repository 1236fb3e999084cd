/*
 * Applies a filter-panel choice to NearbyListActivity by setting filterType, closing the panel and
 * reloading, in that order.
 */
package cn.velleza.voicefriend.ui;

import android.widget.RadioGroup;

// 按选中按钮的tag筛选并重新加载
class FilterCheckListener implements RadioGroup.OnCheckedChangeListener {
	private final NearbyListActivity activity;

	FilterCheckListener(NearbyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked button's tag must be a String or null; any other tag type makes the cast
		// throw.
		activity.filterType = (String) group.findViewById(checkedId).getTag();
		activity.hidePanel();
		activity.onRefresh();
	}
}
