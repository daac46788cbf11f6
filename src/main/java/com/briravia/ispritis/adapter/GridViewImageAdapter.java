/*
 * Supplies grid cells for a list of image URLs. Each cell's layout root is itself the ImageView
 * that GlideUtils loads the URL into.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

/**
 * One picture cell per image URL.
 */
public class GridViewImageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> imgs;

	public GridViewImageAdapter(Context mContext, ArrayList<String> imgs) {
		this.mContext = mContext;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return imgs == null ? 0 : imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The inflated root is cast to ImageView below, so the item layout must have an
			// ImageView as its root; a recycled cell is reloaded with the URL for its new
			// position.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_view_image, parent, false);
		}
		GlideUtils.loadImage(mContext, imgs.get(position), (ImageView) convertView);
		return convertView;
	}
}
