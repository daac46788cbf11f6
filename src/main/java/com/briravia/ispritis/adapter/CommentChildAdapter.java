/*
 * Turns a comment's replies into list rows, one "nickname：content" text each. Rows are recycled,
 * and each row's text view is kept in its tag so a reused row needs no new lookup.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.model.CommentModel;

import java.util.ArrayList;

/**
 * Replies of a comment, one "nickname：content" row each.
 */
public class CommentChildAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CommentModel.Child> childs;

	public CommentChildAdapter(Context mContext, ArrayList<CommentModel.Child> childs) {
		this.mContext = mContext;
		this.childs = childs;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return childs == null ? 0 : childs.size();
	}

	@Override
	public Object getItem(int position) {
		return childs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView content;
		if (convertView == null) {
			// The text view is found once, when the row is inflated, and stored as the tag; the
			// else branch reads it back for recycled rows.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_child_list, null);
			content = (TextView) convertView.findViewById(R.id.item_comment_child_list_content);
			convertView.setTag(content);
		} else {
			content = (TextView) convertView.getTag();
		}
		CommentModel.Child child = childs.get(position);
		if (child != null) {
			content.setText(child.getNickname() + "：" + child.getContent());
		}
		return convertView;
	}
}
