/*
 * Lists brand entries as picture rows, reusing rows as the list scrolls. Each row's root view is
 * the ImageView that GlideUtils fills from the entry's image URL.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.model.HomeSlideModel;
import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

/**
 * Hot brands of the search screen, one picture row each; taps are handled by the list's owner.
 */
public class SearchBrandListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HomeSlideModel> models;

	public SearchBrandListAdapter(Context mContext, ArrayList<HomeSlideModel> models) {
		this.mContext = mContext;
		this.models = models;
	}

	@Override
	public int getCount() {
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the HomeSlideModel itself, so whoever handles a tap can read its type and
		// content.
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root is cast to ImageView below, so the row layout's root must be an ImageView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_brand_list, parent, false);
		}
		HomeSlideModel model = models.get(position);
		if (model != null) {
			GlideUtils.loadImage(mContext, model.getImage(), (ImageView) convertView);
		}
		return convertView;
	}
}
