/*
 * Renders a user's activity orders in a ListView with item_my_active_list. Each row shows the
 * organizer's avatar and name, the activity image, title, time range, unit price, quantity, item
 * count and total price. It also shows the receiver's name, phone and address, the logistics
 * number, the deal time and a status label. Row views are inflated once, with their children
 * cached in a Holder kept as the view's tag. Each row has two buttons, check logistics and confirm
 * receipt, that report the row position to the OnMyActiveDetailClickListener given at
 * construction, which may be null.
 */
package com.briravia.ispritis.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.model.MyActiveModel;
import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

public class MyActiveDetailListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MyActiveModel> models;
    private OnMyActiveDetailClickListener onMyActiveDetailClickListener;

    public MyActiveDetailListAdapter(Context context, ArrayList<MyActiveModel> models, OnMyActiveDetailClickListener onMyActiveDetailClickListener) {
        mContext = context;
        this.models = models;
        this.onMyActiveDetailClickListener = onMyActiveDetailClickListener;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflation and the findViewById lookups happen only for a new view; recycled views bring
        // their Holder in the tag.
        if (convertView == null) {
            holder = new Holder();
            // View.inflate with a null root does not resolve the item root's layout_* attributes
            // against a parent.
            convertView = View.inflate(mContext, R.layout.item_my_active_list, null);
            holder.img = (ImageView) convertView.findViewById(R.id.item_my_active_img);
            holder.uImg = (ImageView) convertView.findViewById(R.id.item_my_active_uimg);
            holder.uName = (TextView) convertView.findViewById(R.id.item_my_active_uname);
            holder.title = (TextView) convertView.findViewById(R.id.item_my_active_title);
            holder.time = (TextView) convertView.findViewById(R.id.item_my_active_time);
            holder.price = (TextView) convertView.findViewById(R.id.item_my_active_price);
            holder.numLeft = (TextView) convertView.findViewById(R.id.item_my_active_num_left);
            holder.numBuy = (TextView) convertView.findViewById(R.id.item_my_active_num_buy);
            holder.totalPrice = (TextView) convertView.findViewById(R.id.item_my_active_total_price);

            // The receipt, logistics and button views are found only here, so the layout must
            // contain these ids; a missing one leaves a null field that fails on the first
            // setText.
            holder.receiptName = (TextView) convertView.findViewById(R.id.item_my_active_detail_receipt_name);
            holder.receiptMobile = (TextView) convertView.findViewById(R.id.item_my_active_detail_receipt_mobile);
            holder.receiptAddress = (TextView) convertView.findViewById(R.id.item_my_active_detail_receipt_address);
            holder.logisticsOrder = (TextView) convertView.findViewById(R.id.item_my_active_detail_logistics_order);
            holder.chengjiaoTime = (TextView) convertView.findViewById(R.id.item_my_active_detail_chengjiao_time);
            holder.haveConfirmed = (TextView) convertView.findViewById(R.id.item_my_active_button_have_confirmed);
            holder.checkLogistics = (RelativeLayout) convertView.findViewById(R.id.item_my_active_button_check_logistics);
            holder.confirmRedeipt = (RelativeLayout) convertView.findViewById(R.id.item_my_active_button_confirm_receipt);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Every entry must be non-null, since its getters are called directly.
        MyActiveModel model = models.get(position);
        String uImg = model.getOrganizers_image();
        String imgUrl = model.getActivity_image();
        // Images are loaded only for non-empty URLs. Null or empty URLs clear the recycled row's
        // image back to the placeholder.
        if (!TextUtils.isEmpty(uImg)) {
            GlideUtils.loadImage(mContext, uImg, holder.uImg);
        } else {
            GlideUtils.showPlaceholder(holder.uImg);
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            GlideUtils.loadImage(mContext, imgUrl, holder.img);
        } else {
            GlideUtils.showPlaceholder(holder.img);
        }
        holder.uName.setText(model.getOrganizers_name());
        holder.title.setText(model.getTitle());
        holder.title.setText(model.getTitle());
        // The time shows as start and end joined by " ~ ", for example "10:00 ~ 12:00".
        holder.time.setText(model.getTime_start() + " ~ " + model.getTime_end());
        // Prices are the values' string forms after "¥ ", with no formatting here, so 88.5 shows
        // as "¥ 88.5".
        holder.price.setText("¥ " + model.getPrice());
        holder.numLeft.setText("X " + model.getNumber());
        // A pay_number of 3 gives "共3件商品".
        holder.numBuy.setText("共" + model.getPay_number() + "件商品");
        holder.totalPrice.setText("¥ " + model.getTotal_price());

        // Each receipt line is the localized label from resources, a space, then the value; string
        // concatenation prints a null value as "null".
        holder.receiptName.setText(mContext.getString(R.string.my_active_detail_receipt_person) + " " + model.getName());
        holder.receiptAddress.setText(mContext.getString(R.string.my_active_detail_receipt_address) + " " + model.getAddress());
        holder.logisticsOrder.setText(mContext.getString(R.string.my_active_detail_logistics_order) + " " + model.getLogistics_number());
        holder.chengjiaoTime.setText(mContext.getString(R.string.my_active_detail_chengjiao_time) + " " + model.getCreated_time());
        // The phone number is shown without a label.
        holder.receiptMobile.setText(model.getMobile());
        // A customer_status of 1 shows the not-sent label and 3 shows the received label; any
        // other status hides the label with GONE. Every branch sets visibility, so recycled rows
        // are reset.
        if (model.getCustomer_status() == 1) {
            holder.haveConfirmed.setVisibility(View.VISIBLE);
            holder.haveConfirmed.setText(mContext.getString(R.string.my_active_detail_not_send));

        } else if (model.getCustomer_status() == 3) {
            holder.haveConfirmed.setVisibility(View.VISIBLE);
            holder.haveConfirmed.setText(mContext.getString(R.string.my_active_detail_have_receipt));
        } else {
            holder.haveConfirmed.setVisibility(View.GONE);
        }
        // Listeners are replaced on each bind and capture this call's position, so the callback
        // gets the row that is currently shown. A null listener turns the tap into a no-op.
        holder.checkLogistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMyActiveDetailClickListener != null) {
                    onMyActiveDetailClickListener.onCheckLogisticsButtonClicked(position);
                }
            }
        });
        // The confirm-receipt button follows the same rule and reports the same position.
        holder.confirmRedeipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMyActiveDetailClickListener != null) {
                    onMyActiveDetailClickListener.onConfirmReceiptButtonClicked(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's summary, receipt and button views for reuse through the view tag.
     */
    private class Holder {
        ImageView img;
        ImageView uImg;
        TextView uName;
        TextView title;
        TextView time;
        TextView price;
        TextView numLeft;
        TextView numBuy;
        TextView totalPrice;

        TextView receiptName;
        TextView receiptMobile;
        TextView receiptAddress;
        TextView logisticsOrder;
        TextView chengjiaoTime;
        TextView haveConfirmed;
        RelativeLayout checkLogistics;
        RelativeLayout confirmRedeipt;
    }

    /**
     * Implemented by the host to handle the two row buttons; the position indexes the adapter's
     * list.
     */
    public interface OnMyActiveDetailClickListener {
        void onCheckLogisticsButtonClicked(int position);

        void onConfirmReceiptButtonClicked(int position);
    }
}
