/*
 * Shows the recommendations tab as a six-column grid. loadShapes fetches the shape modules and
 * flattens each into a TITLE row followed by its items, then adds one FOOTER row at the end. It
 * then sends handler message 105 on success or 102 on failure. handleLoadMessage first lets the
 * base class process the message, then passes items to the adapter. SpacingItemDecoration reads
 * the same list by layout position to choose margins, and getScrollableView exposes the
 * RecyclerView to the parent's scrollable layout.
 */
package com.welrovex.jdxksuper.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.BookIndexAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListFragment;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetBookShapesData;
import com.welrovex.jdxksuper.net.data.GetColumnDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;

import java.util.ArrayList;

public class BookRecommendsFragment extends BaseLoadListFragment implements ScrollableHelper.ScrollableContainer {

    private BookIndexAdapter shapeAdapter;

    /**
     * This flat row list is shared by the adapter and the decoration. The decoration assumes that
     * a layout position equals an index into this list.
     */
    private ArrayList<GetColumnDetailData.BookIndexModuleDtaItem> items = new ArrayList<>();

    /**
     * Kept so that a repeated loadShapes call can cancel the request still in flight.
     */
    private BaseRequest request;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_index, null);
        initViews();

        refreshLayout.c(false);

        recyclerView.addItemDecoration(new SpacingItemDecoration());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6, GridLayoutManager.VERTICAL, false));

        shapeAdapter = new BookIndexAdapter();

        recyclerView.setAdapter(shapeAdapter);

        loadShapes();

        return rootView;
    }

    /**
     * Passes items to the adapter for every message, including failure code 102, in which case
     * items keeps its previous rows.
     */
    @Override
    public void handleLoadMessage(Message msg) {
        super.handleLoadMessage(msg);
        shapeAdapter.setItems(items);
    }

    @Override
    public void trackPageStart() {
        super.trackPageStart();
        EventTracker.trackPageView("推荐内容",null,null);
    }

    /**
     * TITLE rows get only a 10dp top margin. Every other row gets a 10dp bottom margin. SINGLE
     * rows get 20dp on both sides. For other rows, the value from toDataPosition picks the sides.
     * Value 0 gives left 20dp. For DOUBLE rows, value 1 gives left 5dp and right 20dp. For any
     * other type, value 2 gives left 0 and right 20dp. Every other case keeps left 10dp and right
     * 0. A three-wide row therefore gets left margins 20, 10 and 0, and only its last cell gets a
     * right margin.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildLayoutPosition(view);
            if ("TITLE".equalsIgnoreCase(items.get(position).type)) {
                outRect.top = CommonUtils.dp2px(10);
            } else {
                int left = CommonUtils.dp2px(10);
                int right = 0;
                int bottom = 0;
                if("SINGLE".equalsIgnoreCase(items.get(position).type)){
                    left = CommonUtils.dp2px(20);
                    right = CommonUtils.dp2px(20);
                }else{
                    int spanIndex = shapeAdapter.toDataPosition(position);
                    if (spanIndex >=0) {
                        if (spanIndex == 0) {
                            left = CommonUtils.dp2px(20);
                        } else if ("DOUBLE".equalsIgnoreCase(items.get(position).type)) {
                            if (spanIndex == 1) {
                                left = CommonUtils.dp2px(5);
                                right = CommonUtils.dp2px(20);
                            }
                        } else {
                            if (spanIndex == 2) {
                                left = 0;
                                right = CommonUtils.dp2px(20);
                            }
                        }
                    }
                }

                bottom = CommonUtils.dp2px(10);

                outRect.left = left;
                outRect.right = right;
                outRect.bottom = bottom;
            }
        }
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    private void loadShapes(){
        if(request!=null){
            request.cancelRequest();
        }
        request = ApiClient.getInstance().getBookShapes(new GetBookShapesData(), new BaseRequest.BaseResponseListener<GetBookShapesData.GetBookShapesResponseData>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int errorCode, String errorMsg, BaseResponse<GetBookShapesData.GetBookShapesResponseData> baseResponse) {
                if(errorCode==0) {
                    GetBookShapesData.GetBookShapesResponseData responseData = baseResponse.data;
                    // Clears items before appending the new shapes.
                    items.clear();
                    // Each module adds a synthetic TITLE row and then its own items. Two modules
                    // holding 3 and 2 items give 2 titles, 5 items and 1 footer, which is 8 rows.
                    for (GetColumnDetailData.BookIndexModuleData moduleData : responseData.shapes) {
                        GetColumnDetailData.BookIndexModuleDtaItem title = new GetColumnDetailData.BookIndexModuleDtaItem();
                        title.title = moduleData.title;
                        title.type = "TITLE";
                        items.add(title);
                        for (GetColumnDetailData.BookIndexModuleDtaItem moduleDtaItem : moduleData.items) {
                            items.add(moduleDtaItem);
                        }
                    }
                    // The footer is always added, so an empty shapes list still leaves exactly one
                    // FOOTER row.
                    GetColumnDetailData.BookIndexModuleDtaItem footer = new GetColumnDetailData.BookIndexModuleDtaItem();
                    footer.type="FOOTER";
                    items.add(footer);

                   // The base class interprets 105 as a successful load and 102 as a failure, and
                   // handleLoadMessage receives both.
                   handler.sendEmptyMessage(105);
                }else{
                    handler.sendEmptyMessage(102);
                }
            }
        });
        addRequest(request);
    }
}
