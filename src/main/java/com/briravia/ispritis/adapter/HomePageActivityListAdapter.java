/*
 * Binds activity summaries to rows with an image, title, start-to-end time range and price.
 * Tapping a row opens ActiveDetailActivity with that activity's id. Views are inflated only for
 * rows with no recycled view and cached in a ViewHolder kept as the tag. Content and the click
 * listener are rebound on every getView call for a non-null model.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.activity.ActiveDetailActivity;
import com.briravia.ispritis.model.HomeActivityListModel;
import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

public class HomePageActivityListAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<HomeActivityListModel> models;
	
	public HomePageActivityListAdapter(Context mContext,
			ArrayList<HomeActivityListModel> models) {
		this.mContext = mContext;
		this.models = models;
	}

	@Override
	public int getCount() {
		
		// A null list yields zero rows.
		return models==null?0:models.size();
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
			
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_page_activity_list, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_home_page_activity_image);
			holder.price = (TextView) convertView.findViewById(R.id.item_home_page_activity_price);
			holder.time = (TextView) convertView.findViewById(R.id.item_home_page_activity_time);
			holder.title = (TextView) convertView.findViewById(R.id.item_home_page_activity_title);

			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final HomeActivityListModel model = models.get(position);
		if (model != null) {
			// Loaded on each bind so a recycled row shows this activity's image.
			GlideUtils.loadImage(mContext, model.getImage(), holder.imageView);
			holder.title.setText(model.getTitle());
			// Start and end are joined with " ~ ", so start "S" and end "E" give "S ~ E".
			holder.time.setText(model.getTime_start() + " ~ " + model.getTime_end());
			holder.price.setText(model.getPrice());
			
			// Replaced on each bind, so the captured model matches the row now on screen.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ActiveDetailActivity.lunch(mContext, model.getId());
				}
			});
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView imageView;
		TextView title;
		TextView time;
		TextView price;
	}
}
