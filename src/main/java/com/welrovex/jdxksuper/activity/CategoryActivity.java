/*
 * Shows one home-page category's items in a two-column grid. onCreate reads the extras written by
 * startCategoryActivity, sets up the grid, the item taps and the empty view, then calls
 * loadCategory. The response is not applied to the views directly: the listener stores the data in
 * category and posts MSG_LOADED or MSG_FAILED, and handleMessage then fills the adapter and the
 * empty view. Tapping the empty view runs the same load again.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.CategoryItemAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetAllCategoryData;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.recyclerview.decoration.SpaceItemDecoration;

import java.util.HashMap;

/**
 * All items of one home-page category ("查看更多" on a category header), two to a row; a tap opens
 * the item's page. columnType (squares or rectangles) gives the covers' shape, categoryName is
 * the name the taps are tracked under.
 */
public class CategoryActivity extends BaseActivity implements MessageCallback {

    private static final int MSG_LOADED = 1, MSG_FAILED = 2;

    /**
     * Passes messages to this activity's handleMessage; both load outcomes come back through it.
     */
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);
    private long categoryId;
    private String categoryName;
    private TextView titleText;
    private CategoryItemAdapter adapter;
    private EmptyView emptyView;
    /**
     * Set by the response listener just before MSG_LOADED is sent, and read only in handleMessage.
     */
    private GetHomePageData.HomePageData.CategoriesBean category;

    /**
     * onCreate reads every extra back under the same key. The title may be empty; the server's
     * title then replaces it after loading.
     */
    public static void startCategoryActivity(Context context, long categoryId, String title, String categoryName,
                                             String columnType) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("title", title);
        intent.putExtra("categoryName", categoryName);
        intent.putExtra("columnType", columnType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Intent intent = getIntent();
        // A missing extra gives 0, and that 0 is still sent as the category id.
        categoryId = intent.getLongExtra("categoryId", 0);
        categoryName = intent.getStringExtra("categoryName");
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(intent.getStringExtra("title"));
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ac_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new SpaceItemDecoration.Builder().setOrientation(1)
                .setHorizontalSpacing(CommonUtils.dp2px(10)).setVerticalSpacing(CommonUtils.dp2px(15)).build());
        // LOAD_MORE_NONE because the whole category arrives in one response; columnType is handed
        // to the adapter for the cover shape.
        adapter = new CategoryItemAdapter(BaseRecyclerAdapter.LOAD_MORE_NONE, intent.getStringExtra("columnType"));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(int position, long itemId) {
                GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem item = adapter.getItem(position);
                HashMap<String, Object> params = new HashMap<>();
                // targetName and title travel to the opened page as extra parameters.
                params.put("targetName", item.targetName);
                params.put("title", item.title);
                CommonUtils.openTargetPage(CategoryActivity.this, item.targetId, item.targetType, params);
                // The tap is tracked under the category name that was passed in, or under the
                // item's title when none was given.
                EventTracker.trackCategoryClick(CategoryActivity.this, TextUtils.isEmpty(categoryName) ? item.title : categoryName, false);
            }
        });
        recyclerView.setAdapter(adapter);

        emptyView = new EmptyView(this);
        emptyView.attachTo(findViewById(R.id.ac_fl_empty));
        emptyView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                loadCategory();
            }
        });
        loadCategory();
    }

    private void loadCategory() {
        // The empty view is set to state 3 before every request, retries included.
        emptyView.setState(3);
        GetAllCategoryData data = new GetAllCategoryData();
        data.categoryId = categoryId;
        addRequest(ApiClient.getInstance().getCategories(data,
                new BaseRequest.BaseResponseListener<GetHomePageData.HomePageData.CategoriesBean>() {
                    @Override
                    public void onResponse(BaseRequestData request, int code, String msg,
                                           BaseResponse<GetHomePageData.HomePageData.CategoriesBean> response) {
                        // Only code 0 with non-null data counts as loaded.
                        if (code == 0 && response.data != null) {
                            category = response.data;
                            handler.sendEmptyMessage(MSG_LOADED);
                        } else {
                            handler.sendEmptyMessage(MSG_FAILED);
                        }
                    }
                }));
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_LOADED) {
            // The server's title fills the title bar only when the caller gave none.
            if (TextUtils.isEmpty(titleText.getText()) && EmptyUtils.isNotEmpty(category.title)) {
                titleText.setText(category.title);
            }
            adapter.setItems(category.items);
            // An empty or missing item list selects state 5; otherwise state 2.
            emptyView.setState(EmptyUtils.isEmpty(category.items) ? 5 : 2);
        } else if (msg.what == MSG_FAILED) {
            // A failed load selects state 4 when the network is available and 1 when it is not;
            // the empty view's click then retries.
            emptyView.setState(CommonUtils.isNetworkAvailable(this) ? 4 : 1);
        }
    }
}
