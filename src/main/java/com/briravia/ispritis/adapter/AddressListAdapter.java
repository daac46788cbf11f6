/*
 * Binds address models to rows showing name, phone, region plus address, a default marker, and
 * set-default, edit and delete controls. Each getView reuses a cached ViewHolder and rebinds every
 * click listener, so the position a listener reports is the row's current one even after
 * recycling. Button taps go to an OnAddressButtonClickListener given in the constructor. Taps on
 * the whole row go to a separate listener that stays null until setOnAddressItemClicked is called.
 * Both callbacks receive only the position, so the caller looks the model up in its own list.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.model.AddressModel;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<AddressModel> models;
	private OnAddressButtonClickListener onAddressButtonClickListener;
	/**
	 * Set only through setOnAddressItemClicked; row taps do nothing while it is null.
	 */
	private OnAddressItemClickeLintener onAddressItemClickeLintener;
	
	public AddressListAdapter(Context mContext,ArrayList<AddressModel> models,OnAddressButtonClickListener onAddressButtonClickListener) {
		this.mContext = mContext;
		this.models = models;
		this.onAddressButtonClickListener = onAddressButtonClickListener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_address_list, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_address_list_name);
			holder.mobile = (TextView) convertView.findViewById(R.id.item_address_list_mobile);
			holder.address = (TextView) convertView.findViewById(R.id.item_address_list_address);
			holder.setDefault = (TextView) convertView.findViewById(R.id.item_address_list_default_set);
			holder.isDefault = (TextView) convertView.findViewById(R.id.item_address_list_default);
			holder.edit = (Button) convertView.findViewById(R.id.item_address_list_button_edit);
			holder.del = (Button) convertView.findViewById(R.id.item_address_list_button_del);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final AddressModel model = models.get(position);
		holder.name.setText(model.getName());
		holder.mobile.setText(model.getMobile());
		// Region and street address are joined with one space, so region "A" and address "B" give
		// "A B".
		holder.address.setText(model.getRegion() + " " + model.getAddress());
		// Forced visible on every bind so the control also shows on recycled rows.
		holder.setDefault.setVisibility(View.VISIBLE);
		// The left-hand icon follows is_default: exactly 1 shows the on icon, and any other value
		// shows the off icon.
		holder.setDefault.setCompoundDrawablesWithIntrinsicBounds(model.getIs_default() == 1?mContext.getResources().getDrawable(R.drawable.icon_set_default_on):mContext.getResources().getDrawable(R.drawable.icon_set_default_off),
																	null, null, null);
		// Listeners are replaced on each bind; the captured final position ties the callback to
		// the row being bound now.
		holder.setDefault.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onAddressButtonClickListener != null) {
					onAddressButtonClickListener.onSetDefaultButtonClicked(position);
				}
			}
		});
		// The default label appears only for an address whose is_default is 1.
		holder.isDefault.setVisibility(model.getIs_default() == 1?View.VISIBLE:View.GONE);
		holder.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onAddressButtonClickListener != null) {
					onAddressButtonClickListener.onEditButtonClicked(position);
				}
			}
		});
		holder.del.setVisibility(View.VISIBLE);
		holder.del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onAddressButtonClickListener != null) {
					onAddressButtonClickListener.onDelButtonClicked(position);
				}
				
			}
		});
		// The row-tap listener is read from the field at click time, so a listener set after
		// binding still receives taps.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onAddressItemClickeLintener != null) {
					onAddressItemClickeLintener.onAddressItemClicked(position);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView name;
		TextView mobile;
		TextView address;
		TextView setDefault;
		TextView isDefault;
		Button edit;
		Button del;
	}
	
	/**
	 * Callbacks for the three per-row controls, each given the adapter position of the tapped row.
	 */
	public interface OnAddressButtonClickListener{
		
		void onSetDefaultButtonClicked(int position);
		void onEditButtonClicked(int position);
		void onDelButtonClicked(int position);
	}

	public void setOnAddressItemClicked(OnAddressItemClickeLintener onAddressItemClickeLintener){
		this.onAddressItemClickeLintener = onAddressItemClickeLintener;
	}
	
	public interface OnAddressItemClickeLintener{
		void onAddressItemClicked(int position);
	}
	
}
