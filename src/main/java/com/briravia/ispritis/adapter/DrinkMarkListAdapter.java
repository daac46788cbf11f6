/*
 * Binds wine models to rows showing a picture, title, country, volume, star rating, time and
 * content text. getView caches the row's views in a ViewHolder kept as the view tag. On each bind
 * it attaches a click listener to the wine info area that passes the row's model to an
 * OnWineInfoClickListener. That listener can come from the constructor and be replaced later
 * through setOnWineInfoClickListener. It is read when the tap happens, so a replacement also
 * applies to rows already on screen.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.ispritis.R;
import com.briravia.ispritis.model.WineModel;

import java.util.ArrayList;

/**
 * 酒单
 */
public class DrinkMarkListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<WineModel> modelList;
	/**
	 * May be null; taps on the info area are then ignored.
	 */
	private OnWineInfoClickListener onWineInfoClickListener;

	public DrinkMarkListAdapter(Context mContext, ArrayList<WineModel> modelList, OnWineInfoClickListener onWineInfoClickListener) {
		this.mContext = mContext;
		this.onWineInfoClickListener = onWineInfoClickListener;
		this.modelList = modelList;
	}

	@Override
	public int getCount() {

		// A null list yields zero rows.
		return modelList == null ? 0 : modelList.size();
	}

	@Override
	public Object getItem(int position) {

		return modelList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			// Inflated without a parent; child lookups run only here and are cached in the holder.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_drink_mark, null);
			holder = new ViewHolder();
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_drink_mark_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_drink_mark_title);
			holder.country = (TextView) convertView.findViewById(R.id.item_drink_mark_place);
			holder.vol = (TextView) convertView.findViewById(R.id.item_drink_mark_vol);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_drink_mark_ratingbar);
			holder.content = (TextView) convertView.findViewById(R.id.item_drink_mark_content);
			holder.time = (TextView) convertView.findViewById(R.id.item_drink_mark_textview_time);
			holder.wineInfo = (RelativeLayout) convertView.findViewById(R.id.item_drink_mark_wine_info);
			convertView.setTag(holder);
		}else{
			
			holder = (ViewHolder) convertView.getTag();
			
		}
	
		final WineModel model = modelList.get(position);
		if (model != null) {
			// Only the first URL of the image list is loaded; a null or empty list skips loading.
			if (model.getImage() != null && !model.getImage().isEmpty()) {
				Glide.with(mContext).load(model.getImage().get(0)).into(holder.imageView);
			}
			holder.title.setText(model.getTitle());
			holder.country.setText(model.getCountry());
			holder.vol.setText(model.getVol());
			holder.time.setText(model.getTime());
			holder.content.setText(model.getContent());
			holder.ratingBar.setRating(model.getStar());
		}
		
		// The captured model is the one bound now, so reused rows report their current wine rather
		// than an earlier one.
		holder.wineInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onWineInfoClickListener != null) {
					onWineInfoClickListener.onWineInfoClick(model);
				}
				
			}
		});
		return convertView;
	}
	
	public void setOnWineInfoClickListener(OnWineInfoClickListener onWineInfoClickListener){
		this.onWineInfoClickListener = onWineInfoClickListener;
	}
	
	/**
	 * Receives the whole model rather than a position, so the caller needs no list lookup.
	 */
	public interface OnWineInfoClickListener{
		void onWineInfoClick(WineModel model);
	}
	
	class ViewHolder{
		ImageView imageView;
		TextView title;
		TextView country;
		TextView vol;
		TextView time;
		TextView content;
		RelativeLayout wineInfo;
		RatingBar ratingBar;
	}

}
