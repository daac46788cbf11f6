/*
 * Profile tab. When a stored user record exists, it shows the avatar, blurred background,
 * nickname, level progress, VIP badge and unread-notice dot; otherwise it shows a login button.
 * Taps on its rows are routed to the matching screens. onCreateView creates the database helper
 * and wires the views and clicks, and onResume reloads the stored record each time the fragment
 * returns, so changes made elsewhere show up. The eight menu rows go through checkLogin, which
 * reads a shared-preferences flag. Login state is therefore read in two ways: the preference flag
 * gates navigation, while the presence of a database record decides what the header shows.
 */
package com.briravia.ispritis.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.activity.AddressListActivity;
import com.briravia.ispritis.activity.DrinkMarkActivity;
import com.briravia.ispritis.activity.LoginActivity;
import com.briravia.ispritis.activity.MyActiveListActivity;
import com.briravia.ispritis.activity.MyCollectionActivity;
import com.briravia.ispritis.activity.NoticeCenterActivity;
import com.briravia.ispritis.activity.RemindCardActivity;
import com.briravia.ispritis.activity.SettingsActivity;
import com.briravia.ispritis.activity.UserHomePageActivity;
import com.briravia.ispritis.activity.WineCabinetActivity;
import com.briravia.ispritis.base.BaseFragment;
import com.briravia.ispritis.db.UserInfoDBUtils;
import com.briravia.ispritis.model.UserInfoModel;
import com.briravia.ispritis.myutils.GlideUtils;
import com.briravia.ispritis.myutils.SharedPreferenceUtil;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private TextView settingsButton;
    private Button loginBtton;
    private RelativeLayout userInfoIsLoginContain;
    private ImageView userInfoBg;
    private ImageView userImage;
    private TextView userNameText;
    private TextView jiFenStart;
    private TextView jiFenEnd;
    private ProgressBar rank;
    private ImageView vipImg;
    private View newsUnReadPoint;
    private UserInfoDBUtils userInfoDBUtils;//存储用户信息的数据库

    private UserInfoModel userInfoModel = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        rootView = inflate(R.layout.fragment_home_04);
        // Created before initView so it is ready for the first onResume read and for the
        // notice-row click.
        userInfoDBUtils = new UserInfoDBUtils(getActivity());
        initView();
        return rootView;
    }

    private void initView() {
        //设置title内容
        setTitleContent(R.string.me_title);
        // The settings text uses this fragment as its listener; onClick handles that tap under
        // R.id.title_right_text.
        setTitleRightText(getString(R.string.title_settings), this);

        userInfoBg = (ImageView) rootView.findViewById(R.id.me_image_bg);
        userImage = (ImageView) rootView.findViewById(R.id.me_user_image);
        userInfoIsLoginContain = (RelativeLayout) rootView.findViewById(R.id.me_userinfo_islogin);

        userNameText = (TextView) rootView.findViewById(R.id.me_user_name);
        jiFenStart = (TextView) rootView.findViewById(R.id.me_jifen_start);
        jiFenEnd = (TextView) rootView.findViewById(R.id.me_jifen_end);
        rank = (ProgressBar) rootView.findViewById(R.id.me_user_rank);
        vipImg = (ImageView) rootView.findViewById(R.id.me_user_vip);
        newsUnReadPoint = rootView.findViewById(R.id.me_news_unread);

        loginBtton = (Button) rootView.findViewById(R.id.me_login_button);
        // One listener serves the login button and all menu rows, and onClick tells them apart by
        // view id.
        loginBtton.setOnClickListener(this);


        rootView.findViewById(R.id.me_wine_cabinet).setOnClickListener(this);
        rootView.findViewById(R.id.me_drink_mark).setOnClickListener(this);
        rootView.findViewById(R.id.me_blog).setOnClickListener(this);
        rootView.findViewById(R.id.me_collection).setOnClickListener(this);
        rootView.findViewById(R.id.me_remind).setOnClickListener(this);
        rootView.findViewById(R.id.me_address).setOnClickListener(this);
        rootView.findViewById(R.id.me_activity).setOnClickListener(this);
        rootView.findViewById(R.id.me_news).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Ids that are not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.title_right_text:
                intent = new Intent(getActivity(),SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.me_login_button:
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                // The slide-up animation is applied only on this direct path; the login screen
                // opened through checkLogin uses no custom transition.
                getActivity().overridePendingTransition(R.anim.anim_activity_up, R.anim
                        .anim_alpha_out);
                break;
            case R.id.me_blog:   //博客
                if (checkLogin()) {
                    UserHomePageActivity.lunch(getActivity(), 0, 3);
                }
                break;
            case R.id.me_activity:  //我的活动
                if (checkLogin()) {
                    MyActiveListActivity.lunch(getActivity());
                }
                break;
            case R.id.me_address:  //地址管理
                if (checkLogin()) {
                    AddressListActivity.lunch(getActivity(), AddressListActivity.TYPE_CHECK, -1, false);
                }
                break;
            case R.id.me_remind:   //提醒卡片
                if (checkLogin()) {
                    RemindCardActivity.lunch(getActivity());
                }
                break;
            case R.id.me_collection:   //我的收藏
                if (checkLogin()) {
                    MyCollectionActivity.lunch(getActivity());
                }
                break;
            case R.id.me_news: //消息通知
                if (checkLogin()) {
                    NoticeCenterActivity.lunch(getActivity());
                    // Hides the dot and saves the count as zero, so the next onResume does not
                    // show the dot again from the old count.
                    newsUnReadPoint.setVisibility(View.GONE);
                    //更新并存取消息数量
                    UserInfoModel userInfoModel = userInfoDBUtils.getUserInfo();
                    userInfoModel.setCount_informs(0);
                    userInfoDBUtils.saveUserInfo(userInfoModel);
                }
                break;
            case R.id.me_wine_cabinet: //我的酒柜
                if (checkLogin()) {
                    intent = new Intent(getActivity(), WineCabinetActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.me_drink_mark:  //品鉴日志
                if (checkLogin()) {
                    intent = new Intent(getActivity(), DrinkMarkActivity.class);
                    startActivity(intent);
                }
                break;


        }
    }

    /**
     * Returns the preference flag, which is false when the key was never written. On false it
     * opens the login screen itself, so callers only have to skip their own navigation.
     */
    private boolean checkLogin() {
        // 判断是否已经登陆了，没登陆就跳转到登陆界面
        boolean isLogin = SharedPreferenceUtil.getBoolean(getActivity(), MyConfig.SPConfigKey
                .isLogin, false);
        if (!isLogin) {
            LoginActivity.lunch(getActivity());
        }
        return isLogin;
    }

    /**
     * The header is refreshed here rather than in onCreateView, so it reflects login, logout or
     * read notices after returning from other screens.
     */
    @Override
    public void onResume() {
        super.onResume();

        //读取数据库中存储的用户信息并设置
        setUserInfo(userInfoDBUtils.getUserInfo());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * A null record gives the logged-out layout; otherwise every user view is filled from the
     * record.
     */
    private void setUserInfo(UserInfoModel userInfoModel) {
        if (userInfoModel != null) {
            loginBtton.setVisibility(View.GONE);
            userInfoIsLoginContain.setVisibility(View.VISIBLE);
            userInfoBg.setVisibility(View.VISIBLE);
            //加载用户头像和背景图片
            GlideUtils.loadCircleHeadImageView(getActivity(), userInfoModel.getHead_image(),
                    userImage);
            GlideUtils.loadBlurImageView(getActivity(), userInfoModel.getHead_image(), userInfoBg);
            userNameText.setText(userInfoModel.getNickname());
            // The two labels bracket the progress bar: level 3 shows "LV 3" on the left and "LV 4"
            // on the right.
            jiFenStart.setText("LV "+userInfoModel.getLevel());
            jiFenEnd.setText("LV "+(userInfoModel.getLevel() + 1));

            // 设置积分（总积分减去起始积分）/（结束积分减去起始积分）* 100
            int rankNum = (userInfoModel.getIntegral() - userInfoModel.getJifen_start()) * 100 / (userInfoModel.getJifen_end() - userInfoModel.getJifen_start());
            // Multiplying before dividing keeps the integer result: integral 150, start 100 and
            // end 300 give 50 * 100 / 200 = 25, whereas dividing first would give 0.
            rank.setProgress(rankNum);

            // Only the value 1 shows the badge; any other value hides it.
            if (userInfoModel.getIs_vip() == 1) {
                vipImg.setVisibility(View.VISIBLE);
            } else {
                vipImg.setVisibility(View.GONE);
            }

            //有未读消息
            newsUnReadPoint.setVisibility(userInfoModel.getCount_informs() > 0 ? View.VISIBLE :
                    View.GONE);
        } else {
            // The logged-out branch shows the login button and hides the user block and the
            // blurred background.
            loginBtton.setVisibility(View.VISIBLE);
            userInfoIsLoginContain.setVisibility(View.GONE);
            userInfoBg.setVisibility(View.GONE);
        }
    }

}
