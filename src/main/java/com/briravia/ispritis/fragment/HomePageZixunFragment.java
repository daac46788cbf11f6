/*
 * Builds a page with an auto-scrolling banner above a paged article list, both filled from one
 * paged request. getData posts page and limit. getModels then splits the reply's "slide" array
 * into the banner and its indicator dots, and its "home_list" array into the list, using the
 * list's size to decide whether load-more stays on. A Handler re-posts bannerTask every 3000 ms to
 * step the ViewPager, while the page-change listener slides the red indicator and keeps
 * bannerPosition in step with manual swipes. Refresh and load-more remove the pending banner step
 * before requesting again, and onDestroyView clears the Handler.
 */
package com.briravia.ispritis.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.briravia.ispritis.MyConfig;
import com.briravia.ispritis.R;
import com.briravia.ispritis.adapter.HomePageZixunListAdapter;
import com.briravia.ispritis.adapter.HomePageZixunViewPagerAdapter;
import com.briravia.ispritis.base.BaseFragment;
import com.briravia.ispritis.base.MyApplication;
import com.briravia.ispritis.model.ArticleModel;
import com.briravia.ispritis.model.HomeSlideModel;
import com.briravia.ispritis.myutils.DpPxUtils;
import com.briravia.ispritis.myutils.JsonUtils;
import com.briravia.ispritis.myview.MyListView;
import com.briravia.ispritis.network.MyNetworkRequestHelper;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageZixunFragment extends BaseFragment {
	private View rootView;
	private SpringView springView;
	private MyListView listView;
	private ViewPager bannerViewPager;
	private LinearLayout pointContain;
	private View redPoint;
	/**
	 * 1-based page; refresh sets it to 1, load-more advances it, and onError steps it back for a
	 * failed load-more.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private HomePageZixunViewPagerAdapter viewPagerAdapter;
	private HomePageZixunListAdapter listAdapter;
	/**
	 * Index of the banner page last shown; bannerTask and onPageScrolled write it, and bannerTask
	 * reads it to pick the next page.
	 */
	private int bannerPosition = 0;
	/**
	 * Both lists are handed to their adapters in initData and then changed in place, followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<HomeSlideModel> bannerModels = new ArrayList<>();
	private ArrayList<ArticleModel> listModels = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// initView must run first so initData can attach adapters to the found views; the refresh
		// listener is also set inside initView here.
		rootView = inflate(R.layout.fragment_home_page_zixun);
		initView();
		initData();
		return rootView;
	}

	private void initData() {
		viewPagerAdapter = new HomePageZixunViewPagerAdapter(getActivity(), bannerModels, new HomePageZixunViewPagerAdapter.OnBannerClickListener() {
			@Override
			public void onBannerItemClick(int position) {

			}
		});
		bannerViewPager.setAdapter(viewPagerAdapter);

		listAdapter = new HomePageZixunListAdapter(getActivity(),listModels);
		listView.setAdapter(listAdapter);

		// pageIndex is not reset here; it starts at 1 from its field initializer.
		getData(0);
	}

	// type: 0 initial load (shows the waiting dialog), 1 refresh, 2 load more
	private void getData(final int type) {
		HashMap<String, String> params = new HashMap<>();
		params.put("page", pageIndex + "");
		params.put("limit", pageSize + "");
		MyNetworkRequestHelper.postRequest(getActivity(), MyConfig.NetWorkRequest.METHOD_GETHOMEPAGELIST, params, new StringCallback() {
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				if (type == 0){
					showWaitingDialog();
				}
			}

			@Override
			public void onSuccess(String body, Call call, Response response) {
				// The dialog is hidden for every type, though only type 0 showed it.
				hideWaitingDialog();
				springView.onFinishFreshAndLoad();
				JSONObject json = MyNetworkRequestHelper.decodeData(getActivity(), body);
				if (json != null) {
					JSONObject data = json.optJSONObject("data");
					if (data != null) {
						JSONArray slides = data.optJSONArray("slide");
						JSONArray home_lists = data.optJSONArray("home_list");
						// Slides and list rows are handled independently, so a reply carrying only
						// one of the two arrays still updates that part.
						getModels(slides, home_lists,type);
					}
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				springView.onFinishFreshAndLoad();
				hideWaitingDialog();
				if (type == 2){
					pageIndex--;
				}
				MyNetworkRequestHelper.noticeErro(getActivity(), e);

			}
		});
	}

	private void getModels(JSONArray slides, JSONArray home_lists,int type) {
		if (slides != null) {
			ArrayList<HomeSlideModel> slideModels = JsonUtils.fromJson(slides.toString(), new TypeToken<List<HomeSlideModel>>() {}.getType());
			if (slideModels != null){
				// The banner is replaced on every successful reply whose slide array parses,
				// including load-more replies.
				bannerModels.clear();
				bannerModels.addAll(slideModels);
				viewPagerAdapter.notifyDataSetChanged();
				// Dots are rebuilt before jumping to page 0 so their count matches the new slides.
				refreshPoints();
				bannerViewPager.setCurrentItem(0);
				// Restarts the 3000 ms chain; refresh and load-more removed the pending step
				// before requesting, and this resumes auto-scroll.
				startBanner();
			}
		}

		if (home_lists != null){
			ArrayList<ArticleModel> lists = JsonUtils.fromJson(home_lists.toString(), new TypeToken<List<ArticleModel>>() {}.getType());
			if (lists != null){
				// e.g. with pageSize 10, 4 rows leave only pull-to-refresh, and 10 rows enable
				// load-more again.
				if (lists.size() < pageSize){
					springView.setGive(SpringView.Give.TOP);
				} else {
					springView.setGive(SpringView.Give.BOTH);
				}
				// Only refresh clears; the initial load and load-more both append to what
				// listModels already holds.
				if (type == 1){
					listModels.clear();
				}
				listModels.addAll(lists);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	private void refreshPoints() {
		pointContain.removeAllViews();
		// With zero or one slide there is nothing to page between, so the red indicator and the
		// dot row are hidden.
		if (bannerModels.size() > 1) {
			redPoint.setVisibility(View.VISIBLE);
			pointContain.setVisibility(View.VISIBLE);
			for (int i = 0; i < bannerModels.size(); i++) {
				View point = new View(getActivity());
				point.setBackgroundResource(R.drawable.bg_white_circle);
				// Each dot is 10 dp square with a 10 dp gap before every dot but the first, so dot
				// i starts 20*i dp from the row's start; onPageScrolled moves the red indicator by
				// the same 20 dp per page.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DpPxUtils.Dp2Px(getActivity(), 10), DpPxUtils.Dp2Px(getActivity(), 10));
				if (i != 0) {
					params.leftMargin = DpPxUtils.Dp2Px(getActivity(), 10);
				}
				point.setLayoutParams(params);
				pointContain.addView(point);
			}
		} else {
			redPoint.setVisibility(View.GONE);
			pointContain.setVisibility(View.GONE);
		}
	}

	// advances the banner and reschedules itself; wraps to the first page without animation
	TimerTask bannerTask = new TimerTask() {
		@Override
		public void run() {
			// e.g. with 3 slides, positions 0 and 1 advance with animation to 1 and 2, and
			// position 2 jumps back to 0.
			if (bannerPosition < bannerModels.size() - 1) {
				bannerPosition++;
				bannerViewPager.setCurrentItem(bannerPosition);
			} else {
				bannerPosition = 0;
				bannerViewPager.setCurrentItem(bannerPosition, false);
			}
			// Reschedules every 3000 ms. The chain is cut by removeCallbacks in the refresh and
			// load-more listeners and when the view is destroyed.
			startBanner();
		}
	};
	/**
	 * Bound to the looper of the thread that constructs the fragment, so bannerTask runs on that
	 * thread when it touches the ViewPager.
	 */
	Handler bannerHandler = new Handler();

	private void startBanner() {
		bannerHandler.postDelayed(bannerTask, 3000);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Passing null removes every pending callback, which stops the banner chain once the views
		// it drives are gone.
		bannerHandler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		springView = (SpringView) rootView.findViewById(R.id.fragment_home_page_zixun_spring_view);
		listView = (MyListView) rootView.findViewById(R.id.fragment_home_page_zixun_list_view);
		bannerViewPager = (ViewPager) rootView.findViewById(R.id.fragment_home_page_zixun_viewpager);
		pointContain = (LinearLayout) rootView.findViewById(R.id.fragment_home_page_zixun_point_contain);
		redPoint = rootView.findViewById(R.id.fragment_home_page_zixun__red_point);

		springView.setHeader(new AliHeader(getActivity(), R.mipmap.s_logo, false));
		springView.setFooter(new AliFooter(getActivity(), false));
		springView.setType(SpringView.Type.FOLLOW);
		springView.setListener(new SpringView.OnFreshListener() {
			@Override
			public void onRefresh() {
				// Removes the pending banner step so that the startBanner call made when the reply
				// is handled resumes auto-scroll.
				bannerHandler.removeCallbacks(bannerTask);
				pageIndex = 1;
				getData(1);
			}

			@Override
			public void onLoadmore() {
				bannerHandler.removeCallbacks(bannerTask);
				pageIndex++;
				getData(2);
			}
		});

		bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// move the red indicator along with the pager scroll
				int pointMovePx = DpPxUtils.Dp2Px(MyApplication.getContext(), 20);
				// position plus the fraction scrolled gives a continuous page offset; e.g. halfway
				// from page 1 to 2 is 1.5, and times 20 dp that puts the indicator 30 dp in,
				// between dots 1 and 2.
				float leftMargin = pointMovePx * (position + positionOffset);
				RelativeLayout.LayoutParams redpointParams = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();
				redpointParams.leftMargin = Math.round(leftMargin);
				redPoint.setLayoutParams(redpointParams);
				// Keeps auto-scroll in step after a manual swipe, so the next step continues from
				// the page now shown.
				bannerPosition = position;
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			}
		});
	}
}
