/*
 * A confirmation screen shown after an article is published. initData reads the ArticleModel that
 * lunch placed under "ArticleModel" and fills a preview card with its points award, image, title,
 * text, level, time and nickname. Tapping the card opens that article's detail page and closes
 * this screen. The title-bar complete button only closes it.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.ispritis.R;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.ArticleModel;
import com.briravia.ispritis.myutils.GlideUtils;

/**
 * [发帖成功]
 */
public class ArticlePublishSuccessActivity extends BaseActivity {
    /**
     * Kept in a field so the card's click listener can read its id and image later. It stays null
     * when the intent has no model, and the card click then does nothing.
     */
    ArticleModel model;

    private TextView level;
    private TextView integralAward;
    private ImageView image;
    private TextView title;
    private TextView paper;
    private TextView time;
    private TextView nickName;
    private RelativeLayout articleItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article_publish_success);
        // initView must come first, because setData writes into the views it looks up.
        initView();
        initData();
    }

    private void initData() {
        Intent fromIntent = getIntent();
        if(fromIntent != null){
            model = (ArticleModel) fromIntent.getSerializableExtra("ArticleModel");
            setData(model);
        }
    }

    private void setData(ArticleModel model) {
        // With no model, the card keeps whatever text the layout defines.
        if(model != null){
            // An integral of 5 displays as "+5". Likewise, level 3 below displays as "LV 3".
            integralAward.setText("+"+model.getIntegral());
            GlideUtils.loadImage(this,model.getImage(),image);
            title.setText(model.getTitle());
            paper.setText(model.getPaper());
            level.setText("LV "+model.getLevel());
            time.setText(model.getTime());
            nickName.setText(model.getNickname());
        }
    }

    private void initView() {
        setTitleContent(getString(R.string.article_publish_success_page_title));
        showTitleBackButton();
        setTitleRightText(getString(R.string.title_complete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        integralAward = (TextView) findViewById(R.id.article_publish_success_integral);
        image = (ImageView) findViewById(R.id.item_article_list_image);
        title = (TextView) findViewById(R.id.item_article_list_title);
        paper = (TextView) findViewById(R.id.item_article_list_paper);
        time = (TextView) findViewById(R.id.item_article_list_time);
        level = (TextView) findViewById(R.id.item_article_list_level);
        nickName = (TextView) findViewById(R.id.item_article_list_nickname);
        articleItem = (RelativeLayout) findViewById(R.id.article_publish_success_item);

        articleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(model != null){
                    // Opens the detail page with the article's id and image. It then finishes, so
                    // pressing back from the detail page skips this screen.
                    ArticleDetailActivity.lunch(ArticlePublishSuccessActivity.this,2,model.getId(),model.getImage());
                    finish();
                }
            }
        });
    }

    /**
     * Starts the screen with a plain startActivity, so no result is returned. initData reads the
     * model back with getSerializableExtra.
     */
    public static void lunch(Context mContext,ArticleModel model) {
        Intent i = new Intent(mContext, ArticlePublishSuccessActivity.class);
        i.putExtra("ArticleModel", model);
        mContext.startActivity(i);
    }
}
