/*
 * Lists bookmarks in two-line rows: the name as the title, then the altitude label and value and
 * the memo. An icon is shown only for bookmarks that report themselves valid, and rows are reused
 * through a ViewHolder stored in each view's tag.
 */
package com.symevo.tibanmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class BookmarkAdapter extends BaseAdapter {
	Activity activity;
	
	/**
	 * The list is held by reference, not copied, so callers that change it must call
	 * notifyDataSetChanged.
	 */
	List<Bookmark> bookmarks;
	
	public BookmarkAdapter(Activity activity, List<Bookmark> bookmarks) {
		this.activity = activity;
		this.bookmarks = bookmarks;
	}
	
	public List<Bookmark> getBookmarks() {
		return this.bookmarks;
	}
	
	@Override
	public int getCount() {
		return this.bookmarks.size();
	}
	
	@Override
	public Object getItem(int index) {
		return this.bookmarks.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids shift when items are removed.
		return index;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int index, View view, ViewGroup group) {
		// Only a fresh row is inflated and has its child views looked up; a recycled row reuses
		// the holder from its tag.
		if (view == null) {
			ViewHolder viewHolder = new ViewHolder();
			view = activity.getLayoutInflater().inflate(R.layout.two_line_list_item, group, false);
			viewHolder.titleView = view.findViewById(R.id.text1);
			viewHolder.subtitleView = view.findViewById(R.id.text2);
			viewHolder.subtitleView.setMaxLines(2);
			viewHolder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.iconView = view.findViewById(R.id.photo_marker);

			view.setTag(viewHolder);
		}
		
		ViewHolder holder = (ViewHolder)view.getTag();
		Bookmark bookmark = this.bookmarks.get(index);

		// Set the title, address, etc
		holder.titleView.setText(bookmark.getName());
		holder.subtitleView.setText(
				activity.getResources().getString(R.string.altitude) + ":" + bookmark.getAltitude() + "\n" + bookmark.getMemo()
		);

		// Visibility is set in both branches because a recycled row may still show the previous
		// bookmark's icon.
		if (bookmark.isValid()) {
			holder.iconView.setVisibility(View.VISIBLE);
		}
		else {
			holder.iconView.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	static class ViewHolder {
		protected ImageView iconView;
		protected TextView titleView, subtitleView;
	}
}
