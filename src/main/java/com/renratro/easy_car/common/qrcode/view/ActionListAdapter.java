/*
 * Adapts an array of ActionItem rows for a list, where each row is either an icon-and-title action
 * or a divider line, told apart by isLine. The two kinds report separate view types, so the list
 * only hands getView a recycled view of the same kind. Divider rows report themselves disabled, so
 * they take no clicks. getView inflates the matching layout only when no recycled view is given.
 */
package com.renratro.easy_car.common.qrcode.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratro.easy_car.driver.R;

/**
 * Rows of the drawer's menu: an icon with a title, or a divider line.
 */
public class ActionListAdapter extends BaseAdapter {

	/**
	 * View type ids must stay within 0 to getViewTypeCount() - 1, which is 0 and 1 here.
	 */
	private static final int TYPE_ACTION = 0;
	private static final int TYPE_LINE = 1;

	public static class ActionItem {
		public boolean isLine;
		public int titleId;
		public int resourceId;
	}

	private final ActionItem[] mItems;
	private final LayoutInflater mInflater;

	public ActionListAdapter(ActionItem[] items, Context context) {
		// A null array is kept as an empty one, so getCount returns 0 instead of throwing.
		mItems = items == null ? new ActionItem[0] : items;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public ActionItem getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mItems[position].isLine ? TYPE_LINE : TYPE_ACTION;
	}

	/**
	 * Divider lines can't be clicked.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !mItems[position].isLine;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActionItem item = mItems[position];
		if (item.isLine) {
			// A recycled view here is always a line view because of getItemViewType, and a line
			// has nothing to bind, so it is returned as is.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_left_action_line, parent, false);
			}
			return convertView;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_left_action, parent, false);
		}
		// Action views are bound every time because a recycled view still shows the icon and title
		// of the row it last held.
		ImageView icon = (ImageView) convertView.findViewById(R.id.view_icon);
		TextView title = (TextView) convertView.findViewById(R.id.text_title);
		icon.setImageResource(item.resourceId);
		title.setText(item.titleId);
		return convertView;
	}
}
