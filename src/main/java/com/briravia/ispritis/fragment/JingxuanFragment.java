/*
 * Hosts two tabbed child pages, HomePageZixunFragment and HomePageActivityFragment, under a title
 * bar whose right icon opens a code scanner. Tapping the icon checks camera and storage
 * permissions, then either asks for both with request code 1 or opens CaptureActivity right away;
 * a granted permission result takes the same path to the scanner. The scan result returns to
 * onActivityResult, which parses it as JSON and opens the matching detail screen, or shows a toast
 * for anything it does not recognise.
 */
package com.briravia.ispritis.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.activity.CaptureActivity;
import com.gxz.PagerSlidingTabStrip;
import com.briravia.ispritis.R;
import com.briravia.ispritis.activity.ActiveDetailActivity;
import com.briravia.ispritis.activity.ArticleDetailActivity;
import com.briravia.ispritis.activity.WineDetailActivity;
import com.briravia.ispritis.adapter.MyFragmentViewPagerAdapter;
import com.briravia.ispritis.base.BaseFragment;
import com.briravia.ispritis.myutils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JingxuanFragment extends BaseFragment {
    View rootView;
    private ArrayList<String> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private PagerSlidingTabStrip tab;
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    /**
     * Request code for the scanner activity; permission requests use 1 instead.
     */
    public static final int REQUEST_CODE  = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflate(R.layout.fragment_home_01);
        initView();
        initData();
        return rootView;
    }

    private void initData() {
        // Both lists are fields and outlive the view, so they are cleared first; otherwise a
        // second onCreateView would add a second pair of tabs.
        fragmentList.clear();
        fragmentList.add(new HomePageZixunFragment());
        fragmentList.add(new HomePageActivityFragment());
        tabs.clear();
        tabs.add(getString(R.string.zixun_tab_01));
        tabs.add(getString(R.string.zixun_tab_02));

        // Uses getFragmentManager, the manager of the hosting activity, rather than
        // getChildFragmentManager.
        MyFragmentViewPagerAdapter viewPagerAdapter = new MyFragmentViewPagerAdapter(getFragmentManager(),tabs,fragmentList);
        viewPager.setAdapter(viewPagerAdapter);
        // Attached after setAdapter so the strip can read the pager's pages.
        tab.setViewPager(viewPager);
    }

    private void initView() {
        setTitleContent(R.string.zixun_title);
        setTitleRightImg(R.drawable.saomiao, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Scanning needs both permissions; if either is missing, both are requested
               // together.
               if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Requested through the fragment, so the result arrives at the override below.
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                } else {
                    scanMark();
                }
            }
        });
        // The views are found after the title click handler is set; the handler does not use them.
        tab = (PagerSlidingTabStrip) rootView.findViewById(R.id.home_01_tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.home_01_viewpager);
    }

    private void scanMark() {
        Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
        // Started from the fragment so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(openCameraIntent, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Only the first result, CAMERA, is checked; e.g. camera granted with storage denied
            // still opens the scanner.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanMark();
            } else {
                Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // the scanned code is JSON with a "type" (1-4) selecting the detail page and a "token" id
    @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                // Reads the "result" extra from the scanner's reply; an empty or missing value
                // does nothing.
                String scanResult = data.getExtras().getString("result");
                if (!TextUtils.isEmpty(scanResult)){
                    try {
                        JSONObject json = new JSONObject(scanResult);
                        if (json != null){
                            // optInt gives 0 when "type" is missing or not a number, which falls
                            // into the toast branch below.
                            int type = json.optInt("type");
                            if (type == 0){
                                ToastUtil.showShortToast(getActivity(), "此app只能用与相关二维码扫描");
                            } else if (type == 1 ){
                                // Types 1 and 2 both open ArticleDetailActivity, passing the type
                                // through as its second argument; "token" becomes 0 if absent.
                                ArticleDetailActivity.lunch(getActivity(), 1, json.optInt("token"), null);
                            } else if (type == 2){
                                ArticleDetailActivity.lunch(getActivity(), 2, json.optInt("token"), null);
                            } else if (type == 3 ){
                                // Types 3 and 4 open WineDetailActivity and ActiveDetailActivity
                                // with the token id.
                                WineDetailActivity.lunch(getActivity(), json.optInt("token"));
                            }else if (type == 4 ){
                                ActiveDetailActivity.lunch(getActivity(), json.optInt("token"));
                            } else {
                                // Any other type, such as 5 or a negative number, gets the same
                                // toast as type 0.
                                ToastUtil.showShortToast(getActivity(), "此app只能用与相关二维码扫描");
                            }
                        } else {
                            ToastUtil.showShortToast(getActivity(), "此app只能用与相关二维码扫描");
                        }
                    } catch (JSONException e) {
                        // A scan that is not a JSON object, such as plain text, lands here and
                        // shows the same toast.
                        ToastUtil.showShortToast(getActivity(), "此app只能用与相关二维码扫描");
                    }

                }
            }
        }
}
