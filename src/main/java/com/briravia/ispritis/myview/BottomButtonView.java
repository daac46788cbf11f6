/*
 * Bottom tab bar inflated from a layout with five buttons: buttons 1, 2, 4 and 5 select tabs 1 to
 * 4, and button 3 only reports an edit click. Selecting a tab first tells the optional listener,
 * then restores the look of the previously selected tab, then highlights the new one and records
 * it in currentTag.
 */
package com.briravia.ispritis.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.ispritis.R;

//底部按钮栏
public class BottomButtonView extends LinearLayout implements View.OnClickListener {

    private LinearLayout btn1;
    private LinearLayout btn2;
    private LinearLayout btn3;
    private LinearLayout btn4;
    private LinearLayout btn5;
    private ImageView img1;
    private ImageView img2;
    private ImageView img4;
    private ImageView img5;
    private TextView tv1;
    private TextView tv2;
    private TextView tv4;
    private TextView tv5;
    /**
     * Starts at 1 although the constructor applies no highlight, so the first setCurrentTag call
     * restyles tab 1 as unselected whatever tag it is given.
     */
    private int currentTag = 1;
    private OnMyTagChangeListenner onMyTagChangeListenner;

    public BottomButtonView(Context context) {
        this(context, null);
    }

    public BottomButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is inflated with no parent, so its root's XML layout params are dropped and
        // replaced by the MATCH_PARENT params passed to addView.
        View view = LayoutInflater.from(context).inflate(R.layout.my_view_bottom_button, null);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
        // initView must run after addView, because its findViewById calls search the children just
        // added.
        initView();
    }

    /**
     * Tags run 1 to 4; a value outside that range still reaches the listener and is stored, but
     * nothing gets highlighted and the next call finds no old tab to reset.
     */
    public void setCurrentTag(int tag) {
        // The listener hears the tag before the bar restyles itself, and is called even when that
        // tag is already selected.
        if (onMyTagChangeListenner != null) {
            onMyTagChangeListenner.setCurrentFragment(tag);
        }
        // Resets the previous tab; tag 3 maps to img4 and tv4 and tag 4 to img5 and tv5, since
        // button 3 has no tab. For example, going from 3 to 1 resets img4 and tv4, then highlights
        // img1 and tv1.
        switch (currentTag) {
            case 1:
                img1.setBackgroundResource(R.mipmap.bottom1);
                tv1.setTextColor(Color.parseColor("#5a5b5e"));
                break;
            case 2:
                img2.setBackgroundResource(R.mipmap.bottom2);
                tv2.setTextColor(Color.parseColor("#5a5b5e"));
                break;
            case 3:
                img4.setBackgroundResource(R.mipmap.bottom4);
                tv4.setTextColor(Color.parseColor("#5a5b5e"));
                break;
            case 4:
                img5.setBackgroundResource(R.mipmap.bottom5);
                tv5.setTextColor(Color.parseColor("#5a5b5e"));
                break;

        }
        switch (tag) {
            case 1:
                img1.setBackgroundResource(R.mipmap.bottom_on1);
                tv1.setTextColor(Color.parseColor("#ff6633"));
                break;
            case 2:
                img2.setBackgroundResource(R.mipmap.bottom_on2);
                tv2.setTextColor(Color.parseColor("#ff6633"));
                break;
            case 3:
                img4.setBackgroundResource(R.mipmap.bottom_on4);
                tv4.setTextColor(Color.parseColor("#ff6633"));
                break;
            case 4:
                img5.setBackgroundResource(R.mipmap.bottom_on5);
                tv5.setTextColor(Color.parseColor("#ff6633"));
                break;

        }
        currentTag = tag;
    }

    public int getCurrentTag() {
        return currentTag;
    }

    /**
     * Button 3 gets only a click listener; none of its image or text views are looked up, since
     * setCurrentTag never restyles it.
     */
    private void initView() {
        btn1 = (LinearLayout) findViewById(R.id.bottom_btn_1);
        btn2 = (LinearLayout) findViewById(R.id.bottom_btn_2);
        btn3 = (LinearLayout) findViewById(R.id.bottom_btn_3);
        btn4 = (LinearLayout) findViewById(R.id.bottom_btn_4);
        btn5 = (LinearLayout) findViewById(R.id.bottom_btn_5);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        img1 = (ImageView) findViewById(R.id.bottom_btn_1_img);
        img2 = (ImageView) findViewById(R.id.bottom_btn_2_img);
        img4 = (ImageView) findViewById(R.id.bottom_btn_4_img);
        img5 = (ImageView) findViewById(R.id.bottom_btn_5_img);
        tv1 = (TextView) findViewById(R.id.bottom_btn_1_text);
        tv2 = (TextView) findViewById(R.id.bottom_btn_2_text);
        tv4 = (TextView) findViewById(R.id.bottom_btn_4_text);
        tv5 = (TextView) findViewById(R.id.bottom_btn_5_text);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_btn_1:
                setCurrentTag(1);
                break;
            case R.id.bottom_btn_2:
                setCurrentTag(2);
                break;
            // The middle button changes neither currentTag nor any highlight; it only forwards
            // onEditClick when a listener is set.
            case R.id.bottom_btn_3:
                if (onMyTagChangeListenner != null) {
                    onMyTagChangeListenner.onEditClick();
                }
                break;
            case R.id.bottom_btn_4:
                setCurrentTag(3);
                break;
            case R.id.bottom_btn_5:
                setCurrentTag(4);
                break;

        }
    }

    public void setOnMyTagChangeListenner(OnMyTagChangeListenner onMyTagChangeListenner) {
        this.onMyTagChangeListenner = onMyTagChangeListenner;

    }

    public interface OnMyTagChangeListenner {
        void setCurrentFragment(int tag);

        void onEditClick();
    }
}
