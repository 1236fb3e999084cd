/*
 * Backs the nearby list with one map per post, taken from the server reply. setData replaces every
 * item and addData appends, and getView fills an item_nearby row from the item's publish_time and
 * voice_length.
 */
package cn.velleza.voicefriend.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.velleza.voicefriend.R;

import java.util.ArrayList;
import java.util.HashMap;

// 每行显示发布时间和录音时长
public class NearbyAdapter extends ArrayAdapter<HashMap<String, Object>> implements AbsListView.OnScrollListener {
	public NearbyAdapter(Context context) {
		super(context, R.layout.item_nearby);
	}

	/**
	 * Clearing first makes a reload replace the list instead of growing it. ArrayAdapter by
	 * default notifies the list after each of these changes.
	 */
	public void setData(ArrayList<HashMap<String, Object>> list) {
		clear();
		addAll(list);
	}

	public void addData(ArrayList<HashMap<String, Object>> list) {
		addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled row is passed in; otherwise the recycled row's
		// text is overwritten. voice_length is joined with a double quote, so "3" shows as 3".
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_nearby, null);
		}
		((TextView) convertView.findViewById(R.id.publish_time)).setText((String) getItem(position).get("publish_time"));
		((TextView) convertView.findViewById(R.id.voice_length)).setText(getItem(position).get("voice_length") + "\"");
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
