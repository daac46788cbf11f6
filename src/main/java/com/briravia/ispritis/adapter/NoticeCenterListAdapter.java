/*
 * Renders notices as list rows showing title and content. Rows are recycled through a ViewHolder
 * kept in each row's tag, so the two text views are looked up only when a row is first inflated.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.model.NoticeModel;

import java.util.ArrayList;

/**
 * System notices, title and content per row; taps are handled by the list's owner.
 */
public class NoticeCenterListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<NoticeModel> models;

	public NoticeCenterListAdapter(Context mContext, ArrayList<NoticeModel> models) {
		this.mContext = mContext;
		this.models = models;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_center_list, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_notice_center_list_title);
			holder.content = (TextView) convertView.findViewById(R.id.item_notice_center_list_content);
			convertView.setTag(holder);
		} else {
			// A recycled row brings its holder along, so only the texts are replaced below.
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeModel model = models.get(position);
		if (model != null) {
			holder.title.setText(model.getTitle());
			holder.content.setText(model.getContent());
		}
		return convertView;
	}

	/**
	 * Caches the two TextViews of one row so getView can refill a recycled row without calling
	 * findViewById again.
	 */
	class ViewHolder {
		TextView title;
		TextView content;
	}
}
