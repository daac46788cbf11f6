/*
 * Shows one reminder card from a RemindCardModel and switches between a compact card face and a
 * detail panel. setModel is expected before onCreateView, which inflates the layout, binds the
 * views and click handlers, then fills the face from the model. A tap on the card background
 * cross-fades the face out and the detail in, filling the note and one thumbnail per image URL; a
 * tap on the detail background fades back. The delete, update and share buttons pass the stored
 * position to the registered listener, and delete also closes the detail.
 */
package com.briravia.ispritis.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseFragment;
import com.briravia.ispritis.model.RemindCardModel;
import com.briravia.ispritis.myutils.DpPxUtils;
import com.briravia.ispritis.myutils.GlideUtils;

import java.util.ArrayList;

public class RemindCardFragment extends BaseFragment implements View.OnClickListener {
    View rootView;
    TextView title, ID, wineName, remindDays, time;
    ImageView img;
    private RelativeLayout cardLayout, cardDetailLayout;
    private TextView cardDetailBeizhu;
    private LinearLayout cardDetailImgBox;
    private LinearLayout cardDetailBottomLayout;
    private TextView bottomDelete, bottomUpdate, bottomShare;
    /**
     * Both are set only by setModel; position is never read here except to hand it back unchanged
     * to the listener.
     */
    private RemindCardModel remindCardModel;
    int position;
    /**
     * While this is null the three bottom buttons do nothing, not even close the detail.
     */
    private OnCardDetailBottomClickListener onCardDetailBottomClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initView looks views up inside rootView, and initData writes into the
        // views initView found.
        rootView = inflate(R.layout.fragment_remind_card);
        initView();
        initData();
        return rootView;
    }

    private void initData() {
        // Without a model the face keeps whatever the layout defines.
        if (remindCardModel != null) {
            title.setText(remindCardModel.getAddress());
            // Each line is a string-resource prefix joined directly to the model value, so a
            // number of 12 shows as that prefix followed by 12.
            ID.setText(getActivity().getString(R.string.remind_card_list_id) + remindCardModel.getNumber());
            wineName.setText(getActivity().getString(R.string.remind_card_list_wine_name) + remindCardModel.getTitle());
            remindDays.setText(getActivity().getString(R.string.remind_card_list_remind_days) + remindCardModel.getDay() + "天");
            time.setText(remindCardModel.getTime());
            ArrayList<String> imgUrls = remindCardModel.getImage();
            // The face shows only the first image; a null or empty list sets the view to GONE, so
            // it takes no space rather than leaving a blank box.
            if (imgUrls != null && imgUrls.size() > 0) {
                img.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(getActivity(), imgUrls.get(0), img);
            } else {
                img.setVisibility(View.GONE);
            }
        }
    }


    private void initView() {
        title = (TextView) rootView.findViewById(R.id.fragment_remind_card_title);
        ID = (TextView) rootView.findViewById(R.id.fragment_remind_card_ID);
        wineName = (TextView) rootView.findViewById(R.id.fragment_remind_card_wine_name);
        remindDays = (TextView) rootView.findViewById(R.id.fragment_remind_card_days);
        time = (TextView) rootView.findViewById(R.id.fragment_remind_card_time);
        img = (ImageView) rootView.findViewById(R.id.fragment_remind_card_img);
        cardLayout = (RelativeLayout) rootView.findViewById(R.id.card);
        cardDetailLayout = (RelativeLayout) rootView.findViewById(R.id.card_detail);
        cardDetailBottomLayout = (LinearLayout) rootView.findViewById(R.id.remind_card_detail_bottom);
        cardDetailBeizhu = (TextView) rootView.findViewById(R.id.remind_card_detail_beizhu);
        bottomDelete = (TextView) rootView.findViewById(R.id.remind_card_detail_bottom_delete);
        bottomUpdate = (TextView) rootView.findViewById(R.id.remind_card_detail_bottom_update);
        bottomShare = (TextView) rootView.findViewById(R.id.remind_card_detail_bottom_share);
        cardDetailImgBox = (LinearLayout) rootView.findViewById(R.id.remind_card_detail_img_box);
        // Taps are caught on the two background views, not on the card layouts themselves, and the
        // bottom buttons are looked up again by id to attach this listener.
        rootView.findViewById(R.id.card_bg).setOnClickListener(this);
        rootView.findViewById(R.id.card_detail_bg).setOnClickListener(this);
        rootView.findViewById(R.id.remind_card_detail_bottom_delete).setOnClickListener(this);
        rootView.findViewById(R.id.remind_card_detail_bottom_update).setOnClickListener(this);
        rootView.findViewById(R.id.remind_card_detail_bottom_share).setOnClickListener(this);
    }

    /**
     * initData runs once in onCreateView, so a later call changes only the detail panel contents
     * and the position sent to the listener, not the face text.
     */
    public void setModel(RemindCardModel remindCardModel, int position) {
        this.remindCardModel = remindCardModel;
        this.position = position;
    }

    public void showCardDetail() {
        // Fresh animation objects are loaded on every call, so each opening gets its own
        // listeners.
        Animation inAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha_in);
        Animation outAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha_out);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The detail is made visible at the start of the fade-in so the fade can be seen,
                // and its note and thumbnails are refilled each time it opens.
                cardDetailLayout.setVisibility(View.VISIBLE);
                if (remindCardModel != null) {
                    cardDetailBeizhu.setText(remindCardModel.getNote());
                    ArrayList<String> imgs = remindCardModel.getImage();
                    if (imgs != null && imgs.size() > 0) {
                        // The thumbnail row is emptied before refilling, so opening the detail
                        // twice does not double the images.
                        cardDetailImgBox.removeAllViews();
                        for (String url : imgs) {
                            ImageView iv = getImageView();
                            GlideUtils.loadImage(getActivity(), url, iv);
                            cardDetailImgBox.addView(iv);
                        }
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bottom buttons appear only once the fade-in has finished.
                cardDetailBottomLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The face goes GONE only after its fade-out ends, so face and detail overlap
                // during the transition.
                cardLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Fill-after keeps the detail at the fade-in's final alpha instead of snapping back when
        // the animation ends.
        inAnim.setFillAfter(true);
        cardLayout.startAnimation(outAnim);
        cardDetailLayout.startAnimation(inAnim);
    }

    private ImageView getImageView() {
        ImageView iv = new ImageView(getActivity());
        // Each thumbnail is 93 by 93 with a left margin of 4, each number passed through Dp2Px
        // first.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DpPxUtils.Dp2Px(getActivity(), 93), DpPxUtils.Dp2Px(getActivity(), 93));
        layoutParams.leftMargin = DpPxUtils.Dp2Px(getActivity(), 4);
        iv.setLayoutParams(layoutParams);
        return iv;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_bg:
                showCardDetail();
                break;
            case R.id.card_detail_bg:
                hideCardDetail();
                break;
            case R.id.remind_card_detail_bottom_delete:
                // Delete notifies first, then closes the detail; with no listener neither happens.
                if (onCardDetailBottomClickListener != null) {
                    onCardDetailBottomClickListener.onCardDetailDeleteClicked(position);
                    hideCardDetail();

                }
                break;
            case R.id.remind_card_detail_bottom_update:
                if (onCardDetailBottomClickListener != null) {
                    // Update and share leave the detail open.
                    onCardDetailBottomClickListener.onCardDetailUpdateClicked(position);

                }
                break;
            case R.id.remind_card_detail_bottom_share:
                if (onCardDetailBottomClickListener != null) {
                    onCardDetailBottomClickListener.onCardDetailShareClicked(position);

                }
                break;
        }
    }

    private void hideCardDetail() {
        // The reverse of showCardDetail: inAnim now fades the face in and outAnim fades the detail
        // out.
        Animation inAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha_in);
        Animation outAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha_out);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The face becomes visible at the start so it fades in over the still-showing
                // detail.
                cardLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The detail and its bottom row are hidden only when the face's fade-in ends;
                // outAnim has no listener of its own.
                cardDetailBottomLayout.setVisibility(View.GONE);
                cardDetailLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        inAnim.setFillAfter(true);
        cardLayout.startAnimation(inAnim);
        cardDetailLayout.startAnimation(outAnim);
    }

    /**
     * Each method receives the position given to setModel as which.
     */
    public interface OnCardDetailBottomClickListener {
        void onCardDetailDeleteClicked(int which);

        void onCardDetailUpdateClicked(int which);

        void onCardDetailShareClicked(int which);
    }

    /**
     * Replaces any earlier listener; passing null turns the bottom buttons off.
     */
    public void setOnCardDetailBottomClickListener(OnCardDetailBottomClickListener onCardDetailBottomClickListener) {
        this.onCardDetailBottomClickListener = onCardDetailBottomClickListener;
    }
}
