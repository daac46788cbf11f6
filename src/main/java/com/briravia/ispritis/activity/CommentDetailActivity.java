/*
 * Shows one comment with its replies and lets the user reply to it. lunch passes a type, an id and
 * an article type. TYPE_WINE selects the wine endpoints, and any other value selects the article
 * endpoints. initData fetches the comment by id into commentModel, and setModel copies it into the
 * header views and refills childList, which the adapter displays. Pressing send on the keyboard
 * calls sendChildComment, which posts a reply against the loaded comment and renders the refreshed
 * comment the server returns.
 */
package com.briravia.ispritis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.CommentChildAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.CommentModel;
import com.briravia.ispritis.myutils.GlideUtils;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myutils.ToastUtil;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class CommentDetailActivity extends BaseActivity implements TextView.OnEditorActionListener {


    /**
     * TYPE_WINE picks the wine endpoints and shows the rating. TYPE_ARTICLE is the only value for
     * which sendChildComment adds articleType as the type parameter.
     */
    public final static int TYPE_WINE = 1;
    public final static int TYPE_ARTICLE = 2;

    int type;
    String id;

    /**
     * Sent as "type" only when posting a reply under TYPE_ARTICLE; loading does not use it.
     */
    String articleType;

    /**
     * Null until the first load succeeds, and replaced by each successful load or reply.
     * sendChildComment reads its article id and id as the reply target.
     */
    private CommentModel commentModel;

    private ImageView headImg;
    private TextView level;
    private ImageView vipImg;
    private TextView auterName;
    private TextView time;
    private TextView content;
    private RatingBar rating;

    private ListView childListView;
    private CommentChildAdapter childAdapter;
    private EditText editText;

    /**
     * The same list instance handed to the adapter in initView. setModel clears and refills it
     * rather than replacing it, so the adapter keeps seeing the current data.
     */
    private ArrayList<CommentModel.Child> childList;

    public static void lunch(Context activity, int type, String id, String acticleType) {
        Intent i = new Intent(activity, CommentDetailActivity.class);
        i.putExtra("TYPE", type);
        i.putExtra("ID", id);
        i.putExtra("ARTICLETYPE", acticleType);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        // type is read before initView, which uses it to show or hide the rating bar.
        type = getIntent().getIntExtra("TYPE", -1);
        id = getIntent().getStringExtra("ID");
        articleType = getIntent().getStringExtra("ARTICLETYPE");
        initView();
        // initData must follow initView, because its reply calls setModel, which needs the views,
        // childList and adapter created there.
        initData();
    }

    /**
     * 获取评论详情
     */
    private void initData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        // A missing TYPE reads as -1 and takes the article endpoint.
        String method;
        if (type == TYPE_WINE) {
            method = MyConfig.NetWorkRequest.METHOD_GETWINESINGLECOMMENT;
        } else {
            method = MyConfig.NetWorkRequest.METHOD_GETINFORMATIONANDCIRCLEANDACTIVITYSINGLECOMMENT;
        }
        MyNetworkRequestHelper.postRequestO(this, method, params, new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showWaitingDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (CommentDetailActivity.this.isFinishing()) return;
                hideWaitingDialog();
                JSONObject res = MyNetworkRequestHelper.decodeData(CommentDetailActivity.this, s);
                if (res != null) {
                    JSONObject data = res.optJSONObject("data");
                    if (data != null) {
                        // If parsing yields null, setModel leaves the views as they are.
                        commentModel = JsonUtils.fromJson(data.toString(), CommentModel.class);
                        setModel();
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                hideWaitingDialog();
                MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);

            }
        });
    }

    private void setModel() {
        if (commentModel != null) {
            String headImgUrl = commentModel.getHead_image();
            // With an empty URL the head image keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(headImgUrl)) {
                GlideUtils.loadCircleHeadImageView(this, headImgUrl, headImg);
            }
            vipImg.setVisibility(commentModel.getIs_vip() == 1 ? View.VISIBLE : View.GONE);
            auterName.setText(commentModel.getNickname());
            // Example: level 3 shows as "LV 3".
            level.setText("LV " + commentModel.getLevel());
            time.setText(commentModel.getTime());
            content.setText(commentModel.getContent());
            if (type == TYPE_WINE) {
                rating.setRating(commentModel.getStar());
            }
            // A null child list leaves the earlier replies on screen, while an empty list clears
            // them.
            if (commentModel.getChild() != null) {
                childList.clear();
                childList.addAll(commentModel.getChild());
            }
            // Needed because the adapter holds childList itself and is not told about clear or
            // addAll.
            childAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        setTitleContent("评论详情");
        showTitleBackButton();
        headImg = (ImageView) findViewById(R.id.item_comment_list_head_image);
        level = (TextView) findViewById(R.id.item_comment_list_user_level);
        vipImg = (ImageView) findViewById(R.id.item_comment_list_vip_img);
        auterName = (TextView) findViewById(R.id.item_comment_list_user_name);
        time = (TextView) findViewById(R.id.item_comment_list_time);
        content = (TextView) findViewById(R.id.item_comment_list_content);
        rating = (RatingBar) findViewById(R.id.item_comment_list_ratingbar);
        childListView = (ListView) findViewById(R.id.comment_detail_child_list);
        editText = (EditText) findViewById(R.id.comment_detail_edit_add_child);

        rating.setVisibility(type == TYPE_WINE ? View.VISIBLE : View.GONE);
        childList = new ArrayList<>();
        childAdapter = new CommentChildAdapter(this, childList);
        childListView.setAdapter(childAdapter);
        editText.setOnEditorActionListener(this);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the send action posts a reply. Returning false reports the action as not handled,
        // even for send.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendChildComment();
        }
        return false;
    }

    /**
     * 发表子评论
     */
    private void sendChildComment() {
        // Whitespace-only text counts as empty.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            ToastUtil.showShortToast(this, "您还没有输入评论内容");
        } else if (commentModel == null) {
            // the parent comment has not been loaded yet
            return;
        } else {
            HashMap<String, Object> params = new HashMap<>();
            // id is the article the comment belongs to and pid is the comment being replied to.
            // star is always 0 for a reply.
            params.put("id", commentModel.getArticle_id());
            params.put("pid", commentModel.getId());
            params.put("content", editText.getText().toString().trim());
            params.put("star", 0);
            if (type == TYPE_ARTICLE) {
                params.put("type", articleType);
            }
            String method;
            if (type == TYPE_WINE) {
                method = MyConfig.NetWorkRequest.METHOD_ADDWINECOMMENT;
            } else {
                method = MyConfig.NetWorkRequest.METHOD_ADDARTICLECOMMENT;
            }
            MyNetworkRequestHelper.postRequestO(this, method, params, new StringCallback() {
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    showWaitingDialog();
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    if (CommentDetailActivity.this.isFinishing()) return;
                    hideWaitingDialog();
                    JSONObject res = MyNetworkRequestHelper.decodeData(CommentDetailActivity.this, s);
                    if (res != null) {
                        JSONObject data = res.optJSONObject("data");
                        if (data != null) {
                            // The input is cleared only after a reply with data. On an error or a
                            // missing data object, the typed text stays for another try.
                            editText.setText("");
                            // For wine replies the updated parent comment sits under data.comment,
                            // while for articles data itself is the comment. If a wine reply lacks
                            // comment, commentModel is kept and setModel redraws the old one.
                            if (type == TYPE_WINE) {
                                JSONObject comments = data.optJSONObject("comment");
                                if (comments != null) {
                                    commentModel = JsonUtils.fromJson(comments.toString(), CommentModel.class);
                                }
                            } else {
                                commentModel = JsonUtils.fromJson(data.toString(), CommentModel.class);
                            }
                            setModel();
                        }
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    hideWaitingDialog();
                    MyNetworkRequestHelper.noticeErro(getApplicationContext(), e);

                }
            });
        }
    }

}
