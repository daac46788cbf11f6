/*
 * Runs the launch screen: it sends the push registration ID to the server, then asks the server
 * for a start page and either shows it in the pager or moves straight to MainActivity. Timed steps
 * are Runnables posted to the one handler, with task holding the pending jump to the main screen
 * and nextPageTask the pending page switch. A tap on the shown page opens MainActivity plus a
 * target chosen by the page type, the skip text jumps at once, and the back key is not passed on.
 * Leaving early removes the pending runnables so the timer does not launch MainActivity again.
 */
package com.briravia.ispritis.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.StartPageViewpagerAdapter;
import com.briravia.ispritis.base.BaseActivity;
import com.briravia.ispritis.model.StartPageModel;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity implements View.OnClickListener{

    private TextView textJump;
    private ViewPager viewPager;
    /**
     * TimerTask serves only as a Runnable for handler.postDelayed, so run executes on the main
     * thread; no Timer thread is involved.
     */
    private TimerTask task;
    private TimerTask nextPageTask;
    /**
     * Holds at most the single parsed start page, as built in onSuccess.
     */
    ArrayList<StartPageModel> models = null;
    StartPageModel startPageModel =null;

    /**
     * what 0 is sent only by startNextPageTimer. It moves the pager to page 1 and schedules the main
     * screen after 3000 ms.
     */
    private Handler handler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case 0:
                    //切换界面
                    viewPager.setCurrentItem(1);
                    startTimer(3000);
                    break;
            }
            super.handleMessage(msg);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initView();
        initData();
    }



    /**
     * Each call replaces task, so removeCallbacks(task) cancels only the most recently scheduled
     * jump; time is in milliseconds.
     */
    public void startTimer(long time) {
        task = new TimerTask() {
            @Override
            public void run() {
                gotoMainActivity();
            }
        };
        handler.postDelayed(task,time);
    }

    /**
     * After 3000 ms the posted Runnable sends message 0 through the same handler instead of
     * switching the page itself.
     */
    public void startNextPageTimer() {
        nextPageTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(0);
                handler.sendMessage(msg);
            }
        };
        handler.postDelayed(nextPageTask,3000);
    }

    private void gotoMainActivity(){
        MainActivity.lunch(this);
        // finish removes the launch screen from the back stack, so the back key on MainActivity
        // does not return here.
        finish();
    }

    private void initData() {

        // The registration ID can be empty until the push SDK has registered; then nothing is
        // sent. The upload result is ignored.
        String jpushID = JPushInterface.getRegistrationID(this);
        if(!TextUtils.isEmpty(jpushID)){
            HashMap<String,Object> jParams = new HashMap<>();
            jParams.put("token",jpushID);
            MyNetworkRequestHelper.postRequestO(this, MyConfig.NetWorkRequest.METHOD_ADDDEVICETOKEN, jParams, new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                }
            });
        }

        HashMap<String,String> params = new HashMap<>();
        MyNetworkRequestHelper.postRequest(this, MyConfig.NetWorkRequest.METHOD_GETSTARTPAGE, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // getJSONObject throws when "data" is missing or is not an object, which lands
                    // in the catch and opens the main screen right away.
                    JSONObject datas = new JSONObject(s).getJSONObject("data");
                    if(datas!=null){
                        startPageModel = JsonUtils.fromJson(datas.toString(),StartPageModel.class);
                    }
                } catch (JSONException e) {
                    gotoMainActivity();
                }
                // After the catch has already opened the main screen, startPageModel is still
                // null, so this block is skipped and no second jump is scheduled.
                if(null!=startPageModel){
                    models = new ArrayList<>();
                    models.add(startPageModel);
                    textJump.setVisibility(View.VISIBLE);
                    StartPageViewpagerAdapter viewpagerAdapter = new StartPageViewpagerAdapter(StartActivity.this, models, new StartPageViewpagerAdapter.OnImgClickListener() {
                        @Override
                        public void onImgClicked(StartPageModel model) {
                            // type chooses the destination: 0 opens content as a web address
                            // through ACTION_VIEW, 1 and 2 an article, 3 a wine, 4 an activity
                            // detail, 8 and 9 a brand detail; any other value does nothing and the
                            // 4000 ms jump still fires.
                            int type = model.getType();
                            switch (type){
                                case 0:
                                    MainActivity.lunch(StartActivity.this);
                                    Intent intent = new Intent();
                                    // 指定intent的动作：浏览网页
                                    intent.setAction(Intent.ACTION_VIEW);
                                    // 指定intent的data：网页地址
                                    intent.setData(Uri.parse(model.getContent()));
                                    startActivity(intent);
                                    // Removing the pending jump keeps the timer from launching
                                    // MainActivity a second time after finish.
                                    handler.removeCallbacks(task);
                                    finish();
                                    break;
                                case 1:
                                case 2:
                                    MainActivity.lunch(StartActivity.this);
                                    // For types 1 to 4, content must be a decimal integer, or
                                    // Integer.parseInt throws NumberFormatException.
                                    ArticleDetailActivity.lunch(StartActivity.this, model.getType(), Integer.parseInt(model.getContent()), model.getImage());
                                    handler.removeCallbacks(task);
                                    finish();
                                    break;
                                case 3:
                                    MainActivity.lunch(StartActivity.this);
                                    WineDetailActivity.lunch(StartActivity.this, Integer.parseInt(model.getContent()));
                                    handler.removeCallbacks(task);
                                    finish();
                                    break;
                                case 4:
                                    MainActivity.lunch(StartActivity.this);
                                    ActiveDetailActivity.lunch(StartActivity.this, Integer.parseInt(model.getContent()));
                                    handler.removeCallbacks(task);
                                    finish();
                                    break;
                                case 8:
                                    MainActivity.lunch(StartActivity.this);
                                    // Brand detail gets content as a string and the type as text,
                                    // for example "8".
                                    BrandDetailActivity.lunch(StartActivity.this, model.getContent(),""+model.getType());
                                    handler.removeCallbacks(task);
                                    finish();
                                    break;
                                case 9:
                                    MainActivity.lunch(StartActivity.this);
                                    BrandDetailActivity.lunch(StartActivity.this, model.getContent(),""+model.getType());
                                    handler.removeCallbacks(task);
                                    finish();
                                    break;
                            }
                        }
                    });
                    viewPager.setAdapter(viewpagerAdapter);
                    // Shows the page for 4000 ms before moving on, unless the user taps it or
                    // skips.
                    startTimer(4000);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Any network or server error skips the start page and opens the main screen.
                gotoMainActivity();
            }
        });

    }

    private void initView() {
        textJump = (TextView)findViewById(R.id.start_jump);
        textJump.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.start_viewpager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_jump:
                // The null checks cover a tap before startTimer or startNextPageTimer has created
                // its task; removing both pending runnables keeps a later jump from repeating this
                // one.
                if(task!=null&&handler!=null){
                    handler.removeCallbacks(task);
                }
                if(nextPageTask!=null&&handler!=null){
                    handler.removeCallbacks(nextPageTask);
                }
                gotoMainActivity();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Returns false for the back key without calling the superclass, so the activity's
            // default back handling does not start from this press; every other key goes to the
            // superclass.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to the JPush SDK; it is paired with JPushInterface.onPause in
        // onPause.
        JPushInterface.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }


}
