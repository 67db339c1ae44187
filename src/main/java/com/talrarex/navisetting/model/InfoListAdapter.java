/*
 * Backs a list view in which each row shows one NoticeBean's RemoteViews. The adapter keeps the
 * caller's list by reference, so the list must be non-null, and changes to it show only after the
 * view is told the data changed. getView reuses each row's container, kept as the row's tag, and
 * builds a fresh notice view into it on every bind.
 */
package com.talrarex.navisetting.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrarex.navisetting.R;

import java.util.List;

public class InfoListAdapter extends BaseAdapter {
	private List<NoticeBean> nInfoList;
	private LayoutInflater nInflater;
	private Context nContext;
	
	public InfoListAdapter(Context c, List<NoticeBean> data) {
		nInfoList = data;
		nInflater = LayoutInflater.from(c);
		nContext = c;
	}

	@Override
	public int getCount() {
		return nInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return nInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup contentGroup;
		if (convertView == null) {
			convertView = nInflater.inflate(R.layout.infolist_adapter, parent, false);
			contentGroup = (ViewGroup) convertView.findViewById(R.id.notice_content_view);
			convertView.setTag(contentGroup);
		}else {
			contentGroup = (ViewGroup)convertView.getTag();
		}
		NoticeBean bean = nInfoList.get(position);
		// Clears the recycled row first so that notices don't stack up in it.
		contentGroup.removeAllViews();
		if (bean.remoteViews != null) {
			View noticeView = bean.remoteViews.apply(nContext, contentGroup);
			contentGroup.addView(noticeView);
		}
		return convertView;
	}
}
