/*
 * Binds comment models to rows with an avatar, VIP styling, level, time, content, an optional star
 * rating and a nested list of child comments. When a comment has children, each bind creates a
 * fresh CommentChildAdapter for the nested MyListView and shows a "more" label once there are
 * three or more. Tapping a row opens CommentDetailActivity for that comment. The isHideRatingBar
 * flag both hides the stars and selects the article detail type instead of the wine one; the
 * constructor's type is forwarded as a string.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.activity.CommentDetailActivity;
import com.briravia.ispritis.model.CommentModel;
import com.briravia.ispritis.myutils.GlideUtils;
import com.briravia.ispritis.myview.MyListView;

import java.util.ArrayList;

/**
 * 评论列表Adapter
 */
public class CommentListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CommentModel> modelList;
	/**
	 * Passed to CommentDetailActivity unchanged, converted to text.
	 */
	private int type;
	/**
	 * Stays false with the three-argument constructor, so those rows show stars and open the wine
	 * detail type.
	 */
	private boolean isHideRatingBar = false;
	private boolean isShowLevel = false;

	public CommentListAdapter(Context mContext,
			ArrayList<CommentModel> modelList, int type) {
		this.mContext = mContext;
		this.modelList = modelList;
		this.type = type;
	}

	public CommentListAdapter(Context mContext,
			ArrayList<CommentModel> modelList, boolean isHideRatingBar, int type) {
		this.mContext = mContext;
		this.modelList = modelList;
		this.isHideRatingBar = isHideRatingBar;
		this.type = type;
	}

	@Override
	public int getCount() {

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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			// Inflated without a parent; the views found below are cached in the holder stored as
			// the tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_list, null);
			holder = new ViewHolder();
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_comment_list_head_image);
			holder.vipImg = (ImageView) convertView.findViewById(R.id.item_comment_list_vip_img);
			holder.userName = (TextView) convertView.findViewById(R.id.item_comment_list_user_name);
			holder.userLevel = (TextView) convertView.findViewById(R.id.item_comment_list_user_level);
			holder.commentContent = (TextView) convertView.findViewById(R.id.item_comment_list_content);
			holder.checkMore = (TextView) convertView.findViewById(R.id.item_comment_list_more);
			holder.time = (TextView) convertView.findViewById(R.id.item_comment_list_time);
			holder.childList = (MyListView) convertView.findViewById(R.id.item_comment_list_childs);
			holder.rating = (RatingBar) convertView.findViewById(R.id.item_comment_list_ratingbar);
			convertView.setTag(holder);
		}else{
			
			holder = (ViewHolder) convertView.getTag();
			
		}
	
		final CommentModel model = modelList.get(position);
		if (model != null) {
			// Only a null URL falls back to the placeholder; an empty string is still passed to
			// the image loader.
			if (model.getHead_image() != null) {
				GlideUtils.loadCircleHeadImageView(mContext, model.getHead_image(), holder.imageView);
			}else{
				GlideUtils.showPlaceholder(holder.imageView);
			}
			// Only an is_vip of exactly 1 turns on the badge and the VIP name color; every other
			// value gets the regular color.
			if (model.getIs_vip() == 1) {
				holder.vipImg.setVisibility(View.VISIBLE);
				holder.userName.setTextColor(Color.parseColor("#ff6a3c"));
			}else{
				holder.vipImg.setVisibility(View.GONE);
				holder.userName.setTextColor(Color.parseColor("#666666"));
			}
			holder.userName.setText(model.getNickname());
			holder.userLevel.setText("LV " + model.getLevel());
			holder.time.setText(model.getTime());
			holder.commentContent.setText(model.getContent());
			if (isHideRatingBar) {
				holder.rating.setVisibility(View.GONE);
			}else{
				holder.rating.setVisibility(View.VISIBLE);
				// The star value is applied only when ratings are shown.
				holder.rating.setRating(model.getStar());
			}
			
			//有子评论时显示子评论列表 否则 不显示
			ArrayList<CommentModel.Child> childs = model.getChild();

			//禁止评论列表点击
			holder.childList.setClickable(false);
			// Both the child list and the "more" label are set in each branch, so a recycled row
			// never keeps a previous comment's children or label.
			if (childs != null && childs.size() > 0) {
				
				holder.childList.setVisibility(View.VISIBLE);
				
				
				// For example, two children show no label, while three or more show it.
				if (childs != null && childs.size() >= 3) {
					holder.checkMore.setVisibility(View.VISIBLE);
				}else{
					holder.checkMore.setVisibility(View.GONE);
				}
				// A new child adapter is made on every bind, so the nested list always reflects
				// this comment's children.
				CommentChildAdapter adapter = new CommentChildAdapter(mContext, childs);
				
				holder.childList.setAdapter(adapter);
				}else{
					holder.childList.setVisibility(View.GONE);
					holder.checkMore.setVisibility(View.GONE);
			}
			
		}
		
		holder.checkMore.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
			
		});
		
		// Rebound on each bind; the final model captured here is the one this row shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (model != null) {
					// The rating flag picks the detail type, and id and type are converted to
					// strings, so id 12 and type 1 are passed as "12" and "1".
					CommentDetailActivity.lunch(mContext, isHideRatingBar?CommentDetailActivity.TYPE_ARTICLE:CommentDetailActivity.TYPE_WINE, model.getId()+"",type+"");
				}
			}
		});
		return convertView;
	}
	
	
	/**
	 * Row view cache, kept as the row view's tag.
	 */
	class ViewHolder{
		ImageView imageView;
		ImageView vipImg;
		TextView userName;
		TextView userLevel;
		TextView time;
		TextView commentContent;
		MyListView childList;
		TextView checkMore;
		RatingBar rating;
	}
	
	
	
	

}
