/*
 * Shows up to nine brand images in a fixed grid and reports taps as a zero-based position. The
 * caller passes a list and a listener through setBrandModels, which loads each image with Glide
 * into the slot of the same position. onClick then maps the tapped ImageView's id back to that
 * position and forwards it to the listener. The slot order image_01 to image_09 keeps the two
 * sides aligned: list position n, on-screen slot n+1 and callback index n must always match.
 */
package com.briravia.ispritis.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.briravia.ispritis.R;
import com.briravia.ispritis.model.WineBrandModel;

import java.util.ArrayList;

public class MyWineBrandView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    /**
     * Nine fixed slots found in initView; slot number minus one is the list index used by both
     * onClick and setBrandModels.
     */
    private ImageView image_01;
    private ImageView image_02;
    private ImageView image_03;
    private ImageView image_04;
    private ImageView image_05;
    private ImageView image_06;
    private ImageView image_07;
    private ImageView image_08;
    private ImageView image_09;

    private ArrayList<WineBrandModel> models;
    /**
     * Set only through setBrandModels; while it is null, taps on the slots are ignored.
     */
    private OnMyBrandClickListener onMyBrandClickListener;

    /**
     * Every constructor calls initView, so the slot fields exist before setBrandModels is called;
     * without that call they would stay null.
     */
    public MyWineBrandView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MyWineBrandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public MyWineBrandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Inflates with this view as the root, so the layout's children attach directly to this
     * LinearLayout and findViewById can be called on it.
     */
    private void initView(){

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.wine_brand_view,this);

        image_01 = (ImageView) findViewById(R.id.wine_brand_image_01);
        image_02 = (ImageView) findViewById(R.id.wine_brand_image_02);
        image_03 = (ImageView) findViewById(R.id.wine_brand_image_03);
        image_04 = (ImageView) findViewById(R.id.wine_brand_image_04);
        image_05 = (ImageView) findViewById(R.id.wine_brand_image_05);
        image_06 = (ImageView) findViewById(R.id.wine_brand_image_06);
        image_07 = (ImageView) findViewById(R.id.wine_brand_image_07);
        image_08 = (ImageView) findViewById(R.id.wine_brand_image_08);
        image_09 = (ImageView) findViewById(R.id.wine_brand_image_09);

        // One listener serves all nine slots; onClick tells them apart by view id.
        image_01.setOnClickListener(this);
        image_02.setOnClickListener(this);
        image_03.setOnClickListener(this);
        image_04.setOnClickListener(this);
        image_05.setOnClickListener(this);
        image_06.setOnClickListener(this);
        image_07.setOnClickListener(this);
        image_08.setOnClickListener(this);
        image_09.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Maps each slot id to its zero-based index. For example, a tap on wine_brand_image_04
        // reports 3, the same entry models.get(3) that setBrandModels loaded into it.
        switch (v.getId()){
            case R.id.wine_brand_image_01:
                if(onMyBrandClickListener!=null)
                    onMyBrandClickListener.onBrandClicked(0);
                break;
            case R.id.wine_brand_image_02:
                if(onMyBrandClickListener!=null)
                    onMyBrandClickListener.onBrandClicked(1);
                break;
            case R.id.wine_brand_image_03:
                if(onMyBrandClickListener!=null)
                    onMyBrandClickListener.onBrandClicked(2);
                break;
            case R.id.wine_brand_image_04:
                if(onMyBrandClickListener!=null)
                    onMyBrandClickListener.onBrandClicked(3);
                break;
            case R.id.wine_brand_image_05:
                if(onMyBrandClickListener!=null)
                    onMyBrandClickListener.onBrandClicked(4);
                break;
            case R.id.wine_brand_image_06:
                if(onMyBrandClickListener!=null)
                    onMyBrandClickListener.onBrandClicked(5);
                break;
            case R.id.wine_brand_image_07:
                if(onMyBrandClickListener!=null)
                    onMyBrandClickListener.onBrandClicked(6);
                break;
            case R.id.wine_brand_image_08:
                if(onMyBrandClickListener!=null)
                    onMyBrandClickListener.onBrandClicked(7);
                break;
            case R.id.wine_brand_image_09:
                if(onMyBrandClickListener!=null)
                    onMyBrandClickListener.onBrandClicked(8);
                break;
        }
    }

    /**
     * Stores the listener before loading, so taps are reported even for slots that get no image.
     * models must be non-null because size() is called on it directly. Each slot loads only when
     * the list reaches its position: with 4 models, slots 01 to 04 load and slots 05 to 09 keep
     * whatever they showed before. Entries past the ninth are never shown.
     */
    public void setBrandModels( ArrayList<WineBrandModel> models,OnMyBrandClickListener onMyBrandClickListener){
        this.models = models;
        this.onMyBrandClickListener = onMyBrandClickListener;

        if(models.size()>=1){
            // Glide binds the request to mContext and loads it at high priority, using getImage()
            // as the source.
            Glide.with(mContext).load(models.get(0).getImage())
                    .priority(Priority.HIGH).into(image_01);
        }
        if(models.size()>=2){
            Glide.with(mContext).load(models.get(1).getImage())
                    .priority(Priority.HIGH).into(image_02);
        }
        if(models.size()>=3){
            Glide.with(mContext).load(models.get(2).getImage())
                    .priority(Priority.HIGH).into(image_03);
        }
        if(models.size()>=4){
            Glide.with(mContext).load(models.get(3).getImage())
                    .priority(Priority.HIGH).into(image_04);
        }
        if(models.size()>=5){
            Glide.with(mContext).load(models.get(4).getImage())
                    .priority(Priority.HIGH).into(image_05);
        }
        if(models.size()>=6){
            Glide.with(mContext).load(models.get(5).getImage())
                    .priority(Priority.HIGH).into(image_06);
        }
        if(models.size()>=7){
            Glide.with(mContext).load(models.get(6).getImage())
                    .priority(Priority.HIGH).into(image_07);
        }
        if(models.size()>=8){
            Glide.with(mContext).load(models.get(7).getImage())
                    .priority(Priority.HIGH).into(image_08);
        }
        if(models.size()>=9){
            Glide.with(mContext).load(models.get(8).getImage())
                    .priority(Priority.HIGH).into(image_09);
        }

    }

    /**
     * brandIndex runs from 0 to 8 and matches the list position given to setBrandModels.
     */
    public interface OnMyBrandClickListener{
        void onBrandClicked(int brandIndex);
    }
}
