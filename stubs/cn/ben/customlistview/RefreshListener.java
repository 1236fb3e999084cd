// Stand-in for the cn.ben list widget library, which no registry serves.
package cn.ben.customlistview;

public interface RefreshListener {
	void onRefresh(); // 下拉刷新

	void onLoadMore(); // 加载更多
}
