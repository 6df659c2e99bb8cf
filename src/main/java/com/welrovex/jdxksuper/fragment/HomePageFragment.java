/*
 * Builds the home screen's tab pager from a JSON tab list cached in preferences, falling back to a
 * built-in default list, and maps each tab type to a page fragment. onViewCreated creates the
 * pages, sizes the tab strip's padding and links the strip to the pager. It then requests the
 * current tab list from the server, whose reply is only cached and shapes the tabs the next time
 * the view is created. A property animator scrolls the collapsible header, and analytics page
 * start and end events are passed on to whichever page is showing, with currentPage holding the
 * last selected index.
 */
package com.welrovex.jdxksuper.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableLayout;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.activity.SearchActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.base.BaseLoadListFragment;
import com.welrovex.jdxksuper.util.JsonUtils;
import com.welrovex.jdxksuper.util.Logger;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetIndexTabV4;
import com.welrovex.jdxksuper.widget.tabscroll.PagerSlidingTabStrip;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePageFragment extends BaseLoadListFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ObjectAnimator scrollAnimator;
    private ScrollableLayout scrollableLayout;
    /**
     * Page fragments in the same order as the tab titles; the pager adapter reads this list, and
     * the page-tracking methods index it by pager position.
     */
    private final ArrayList<Fragment> pageFragments = new ArrayList<>();

    /**
     * Index of the page last reported as started; it starts at 0, matching the pager's first page,
     * and only onPageSelected changes it.
     */
    private int currentPage;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(hostActivity, R.layout.fragment_homepage, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout ll_search = view.findViewById(R.id.home_header_ll_search);
        ll_search.setBackgroundDrawable(new RoundCornerDrawable(Color.parseColor("#FFF5F5F5")));
        ll_search.setOnClickListener(this);
        tabStrip = view.findViewById(R.id.fh_tab);
        scrollableLayout = view.findViewById(R.id.home_page_root);
        scrollableLayout.setEnabled(false);
        // The animator is created 200 ms later and captures getMaxY at that moment; until then
        // scrollAnimator is null and the start and reverse methods return early.
        scrollableLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Drives setScrollData through the "ScrollData" property from getMaxY down to 0,
                // so start brings the header back into view and reverse scrolls it away again.
                scrollAnimator = ObjectAnimator.ofInt(HomePageFragment.this, "ScrollData", new int[]{scrollableLayout.getMaxY(), 0});
                scrollAnimator.setDuration(250);
                scrollAnimator.setInterpolator(new AccelerateInterpolator());
            }
        },200);


        viewPager = view.findViewById(R.id.fh_vp);
        // The cached list is read from key "tab_string" in the "last_login" preferences; when
        // nothing is cached, the built-in default of seven tabs is parsed instead.
        String tabStringCaChe = PreferenceHelper.getInstance().getString("last_login", "tab_string", "[{\"name\":\"推荐\",\"type\":\"INDEX\",\"url\":\"\"},{\"name\":\"听好书\",\"type\":\"BOOK\",\"url\":\"\"},{\"name\":\"人文\",\"type\":\"SCIENCE\",\"url\":\"\"},{\"name\":\"历史\",\"type\":\"HISTORY\",\"url\":\"\"},{\"name\":\"哲学\",\"type\":\"PHILOSOPHY\",\"url\":\"\"},{\"name\":\"大咖直播\",\"type\":\"LIVE\",\"url\":\"\"},{\"name\":\"全部\",\"type\":\"ALL\",\"url\":\"\"}]");
        List<GetIndexTabV4.IndexTabV3Data.ListBean> list = JsonUtils.parseList(tabStringCaChe, GetIndexTabV4.IndexTabV3Data.ListBean.class);
        Logger.log(list.toString());
        // An empty parse result leaves the pager without an adapter, but the server request below
        // still runs.
        if (EmptyUtils.isNotEmpty(list)) {
            // Measures titles at 15dp text size so the padding step below can tell whether every
            // tab fits within the screen width.
            Paint paint = new Paint();
            paint.setTextSize(CommonUtils.dp2px(15));
            int length = 0;
            ArrayList<String> titles = new ArrayList<>();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                GetIndexTabV4.IndexTabV3Data.ListBean listBean = list.get(i);
                length += paint.measureText(listBean.name);
                titles.add(listBean.name);
                // The whole tab entry goes to most pages under "listBean"; the column page below
                // receives only the type string.
                Bundle bundle = new Bundle();
                bundle.putSerializable("listBean", listBean);
                if ("INDEX".equalsIgnoreCase(listBean.type)) {
                    RecommendFragment recommendFragment = new RecommendFragment();
                    recommendFragment.setArguments(bundle);
                    pageFragments.add(recommendFragment);
                } else if ("SCIENCE".equalsIgnoreCase(listBean.type) || "HISTORY".equalsIgnoreCase(listBean.type) || "PHILOSOPHY".equalsIgnoreCase(listBean.type) || "ALL".equalsIgnoreCase(listBean.type)) {
                    CommonColumnDetailFragment fragment = CommonColumnDetailFragment.newInstance(listBean.type);
                    pageFragments.add(fragment);
                } else if ("BOOK".equalsIgnoreCase(listBean.type)) {
                    BookIndexFragment bookIndexFragment = new BookIndexFragment();
                    bookIndexFragment.setArguments(bundle);
                    pageFragments.add(bookIndexFragment);
                } else if ("WEB_VIEW".equalsIgnoreCase(listBean.type)) {
                    HomeWebFragment homeWebFragment = new HomeWebFragment();
                    homeWebFragment.setArguments(bundle);
                    pageFragments.add(homeWebFragment);
                } else if ("LIVE".equalsIgnoreCase(listBean.type)) {
                    DaKaLiveFragment daKaLiveFragment = new DaKaLiveFragment();
                    daKaLiveFragment.setArguments(bundle);
                    pageFragments.add(daKaLiveFragment);
                } else {
                    // A type with no matching page takes back the title just added and its
                    // measured width, so titles and pageFragments stay aligned by index.
                    titles.remove(titles.size() - 1);
                    length -= paint.measureText(listBean.name);
                }
            }
            size = titles.size();

            // If all tabs fit on screen, spread the leftover width evenly as padding
            int textWidth = size * CommonUtils.dp2px(20) + length;
            // textWidth allows 20dp per tab on top of the measured text; the test succeeds only
            // when that total is no wider than the screen.
            if (textWidth <= CommonUtils.getScreenSize()[0]) {
                length = textWidth - size * CommonUtils.dp2px(20);
                // The leftover width is split into 2 × (tabs + 1) equal parts, one on each side of
                // every tab plus one at each end of the strip. Example: screen 1080 px, 4 tabs
                // with 400 px of text, giving (1080 − 400) / 10 = 68 px; 4 × 136 + 136 = 680 px of
                // padding fills the row exactly.
                int edgeLength = (CommonUtils.getScreenSize()[0] - length) / ((size + 1) * 2);
                tabStrip.setTabPaddingLeftRight(edgeLength);
                tabStrip.getTabsContainer().setPadding(edgeLength, 0, edgeLength, 0);
            } else {
                // When the tabs do not fit, the strip keeps its own tab padding and gets a fixed
                // 10dp inset at each end.
                tabStrip.getTabsContainer().setPadding(CommonUtils.dp2px(10), 0, CommonUtils.dp2px(10), 0);
            }
            TitledFragmentPagerAdapter pagerAdapter = new TitledFragmentPagerAdapter(getChildFragmentManager(), pageFragments);
            pagerAdapter.setTitleList(titles);
            // A limit equal to the page count keeps every page alive once created, so switching
            // tabs does not rebuild them.
            viewPager.setOffscreenPageLimit(pageFragments.size());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setShouldExpand(false);
            tabStrip.setViewPager(viewPager);
            viewPager.addOnPageChangeListener(this);
        }
        // The reply is only stored in preferences; the tabs built above stay unchanged until the
        // view is created again.
        requestIndexTabs();
    }

    /**
     * The "ScrollData" property that scrollAnimator animates: how far the header is scrolled away.
     */
    public void setScrollData(int scrollY) {
        // Only the vertical scroll of the layout changes; x stays at 0.
        scrollableLayout.scrollTo(0, scrollY);
    }

    public void startScrollAnimation() {
        // Returns early if the animator is not built yet, is already running, or the layout's
        // isHeadTop reports true.
        if (EmptyUtils.isEmpty(scrollAnimator) ||  scrollAnimator.isRunning() || scrollableLayout.isHeadTop()) {
            return;
        }
        scrollAnimator.start();
    }

    public void reverseScrollAnimation() {
        // Same guards as startScrollAnimation, except that isSticked is checked before reversing.
        if (EmptyUtils.isEmpty(scrollAnimator) || scrollAnimator.isRunning() || scrollableLayout.isSticked()) {
            return;
        }
        scrollAnimator.reverse();
    }



    private void requestIndexTabs(){
        addRequest(ApiClient.getInstance().getIndexTabs(new GetIndexTabV4(), new BaseRequest.BaseResponseListener<GetIndexTabV4.IndexTabV3Data>() {

            @Override
            public void onResponse(BaseRequestData requestData, int errCode, String msg, BaseResponse<GetIndexTabV4.IndexTabV3Data> response) {
                // Only a zero error code replaces the cache; on failure the previous cache, or the
                // built-in default, stays in use.
                if (errCode == 0) {
                    String json = JsonUtils.toJson(response.data.list);
                    PreferenceHelper.getInstance().putString("last_login", "tab_string", json);
                }
            }
        }));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.home_header_ll_search){
            startActivity(new Intent(hostActivity, SearchActivity.class));
            // The search screen slides in from the right while this screen stays in place.
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.anim_no_anim);
            // A failure while building or sending the analytics event is only printed, so the
            // click still opens the search screen.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("position","搜索");
                SensorsDataAPI.sharedInstance().track("clickHome",jsonObject);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Every click is reported to the auto-track helper, not only clicks on the search box.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void trackPageStart(){
        super.trackPageStart();
        // Checks for null and for a valid index so the cast below runs only on an existing page;
        // the cast requires every page to be a BaseFragment.
        if (viewPager == null || pageFragments == null || pageFragments.size() <= viewPager.getCurrentItem()
                || pageFragments.get(viewPager.getCurrentItem()) == null) return;
        ((BaseFragment)pageFragments.get(viewPager.getCurrentItem())).trackPageStart();
    }

    @Override
    public void trackPageEnd(){
        super.trackPageEnd();
        if (viewPager == null || pageFragments == null || pageFragments.size() <= viewPager.getCurrentItem()
                || pageFragments.get(viewPager.getCurrentItem()) == null) return;
        ((BaseFragment)pageFragments.get(viewPager.getCurrentItem())).trackPageEnd();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager's listener is this fragment, so scroll progress has to be passed on for the
        // tab indicator to follow.
        tabStrip.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        tabStrip.onPageSelected(position);
        // For a different, existing page, the new page's start is reported before the old page's
        // end, and then currentPage moves; selecting the current index again reports nothing.
        if (pageFragments != null && pageFragments.size() > position && pageFragments.get(position) != null
                && currentPage != position){
            ((BaseFragment)pageFragments.get(position)).trackPageStart();
            ((BaseFragment)pageFragments.get(currentPage)).trackPageEnd();
            currentPage = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scroll state changes are passed on to the strip as well, so it knows when a drag or
        // settle has ended.
        tabStrip.onPageScrollStateChanged(state);
    }
}
