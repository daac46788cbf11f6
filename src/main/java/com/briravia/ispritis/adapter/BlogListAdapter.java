/*
 * Shows articles as a timeline of rows with an image, title, paper text and a time badge, joined
 * by connector lines. getView hides the connector above the first row and below the last, and
 * gives the first row a distinct badge background. It picks the badge text through getTime. The
 * type passed to the constructor changes which model fields getTime receives and how it trims
 * them, so one adapter can serve several article lists.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.model.ArticleModel;
import com.briravia.ispritis.myutils.GlideUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BlogListAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<ArticleModel> models;
	/**
	 * Type 3 makes getTime use the model's time field for both arguments; other values pass date
	 * first and time second.
	 */
	private int type;
	
	public BlogListAdapter(Context mContext, ArrayList<ArticleModel> models, int type) {
		this.mContext = mContext;
		this.models = models;
		this.type = type;
	}

	@Override
	public int getCount() {
		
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
			convertView = View.inflate(mContext, R.layout.item_blog_list, null);
			holder.img = (ImageView) convertView.findViewById(R.id.item_blog_list_img);
			holder.lineBottom = convertView.findViewById(R.id.item_blog_list_line_bottom);
			holder.lineTop = convertView.findViewById(R.id.item_blog_list_line_top);
			holder.time = (TextView) convertView.findViewById(R.id.item_blog_list_time);
			holder.title = (TextView) convertView.findViewById(R.id.item_blog_list_title);
			holder.paper = (TextView) convertView.findViewById(R.id.item_blog_list_paper);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// With three rows, row 0 has no top line, row 2 has no bottom line, and row 1 has both; a
		// single row has neither.
		holder.lineTop.setVisibility(position==0?View.GONE:View.VISIBLE);
		holder.lineBottom.setVisibility(position != models.size()-1?View.VISIBLE:View.GONE);
		ArticleModel model = models.get(position);
		if (model != null) {
			holder.title.setText(model.getTitle());
			holder.paper.setText(model.getPaper());
			
			String imgPath = model.getImage();
			// An empty or null path shows the placeholder, so a recycled row does not keep the
			// previous article's picture.
			if (!TextUtils.isEmpty(imgPath)) {
				GlideUtils.loadImage(mContext, imgPath, holder.img);
			}else{
				GlideUtils.showPlaceholder(holder.img);
			}
			
			// Only the first row gets the highlighted badge background.
			holder.time.setBackgroundResource(position==0?R.drawable.bg_time_blog_list_orange:R.drawable.bg_time_blog_list);
			// For type 3 the time field is both the value compared with today and the source of
			// the shown text. For other types the date decides "today" and the time is shown
			// unchanged.
			holder.time.setText(getTime(type == 3?model.getTime():model.getDate(),model.getTime()));
		}
		return convertView;
	}
	
	private class ViewHolder{
		
		View lineTop;
		ImageView img;
		TextView time;
		View lineBottom;
		TextView title;
		TextView paper;
	}
	
	/**
	 * Returns the "today" text when the first value equals today's yyyy-MM-dd. Otherwise it
	 * returns, for type 3, the first value minus its first five characters (the month-day), else the second value.
	 * Returns null when the first value is empty.
	 */
	private String getTime(String time, String shownTime){
		
		String timeText = null;
		if (!TextUtils.isEmpty(time)) {
			// The formatter uses the device's default locale and time zone, so "today" follows the
			// device clock.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
			String nowTime = formatter.format(new Date(System.currentTimeMillis())); 
			// This is an exact string comparison, so the first value must use the same yyyy-MM-dd
			// form to match.
			if (time.equals(nowTime)) {
				timeText = mContext.getString(R.string.user_home_page_today);
			}else{
				if (type == 3) {
					timeText = time.substring(5);
				}else{
					timeText = shownTime;
				}
			}
		}
		
		
		return timeText;
	}
	
}
