/*
 * Shows all books in a three-column grid, loaded once at creation with refresh and load-more
 * disabled. loadBooks replaces the books list with the response items plus one trailing entry
 * typed "FOOTER", and rebuilds bookIds so that index i matches books position i. The click handler
 * requires a logged-in user and reads bookIds to open the detail screen. markLatestBook moves the
 * latest-marked flag between books in place and hands the list to the adapter again.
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

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.BookDetailV2Activity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.adapter.BookAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListFragment;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.bean.BookBean;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetAllBooksData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;

import java.util.ArrayList;

public class BooksFragment extends BaseLoadListFragment implements ScrollableHelper.ScrollableContainer {
    private BaseRequest request;
    /**
     * Passed to the adapter in onCreateView and mutated in place by loadBooks, so the adapter and
     * this fragment refer to the same list.
     */
    private final ArrayList<BookBean> books = new ArrayList<>();
    private BookAdapter adapter;
    /**
     * Parallel array to books, rebuilt only on a successful load; null until then.
     */
    private long[] bookIds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_index, null);
        initRecyclerView();
        refreshLayout.setLoadMoreEnabled(false);
        refreshLayout.setRefreshEnabled(false);

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        adapter = new BookAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(int position, long itemId) {
                UserSession.getInstance();
                // A logged-out user is sent to the login screen and the tap is dropped regardless
                // of position.
                if (!UserSession.isLoggedIn()) {
                    LoginFirstActivity.startLoginFirstActivity(getActivity(), false, 1);
                    return;
                }
                // Excludes the trailing footer entry; after a load bookIds has the same length as
                // books, so a valid books index is also valid for bookIds.
                if(position>=0&&position<books.size()&&!"FOOTER".equals(books.get(position).type)){
                    BookDetailV2Activity.actionToBookDetailActivity(getActivity(), bookIds[position]);
                }
            }
        });
        recyclerView.addItemDecoration(new BookItemDecoration());
        recyclerView.setAdapter(adapter);
        adapter.setItems(books);
        loadBooks();
        return rootView;
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        EventTracker.trackPageView("全部书籍",null,null);
    }

    @Override
    public void onLoadEmpty(Message msg) {
        super.onLoadEmpty(msg);
        adapter.setItems(books);
    }

    private void loadBooks() {
        // request always refers to the latest getAllBooks call, and the previous one is cancelled
        // before a new one is sent.
        if (request != null) {
            request.cancelRequest();
        }
        request = ApiClient.getInstance().getAllBooks(new GetAllBooksData(),
                new BaseRequest.BaseResponseListener<GetAllBooksData.GetAllBookResponseData>() {
                    @Override
                    public void onResponse(BaseRequestData baseRequestData, int errorCode, String errorMsg, BaseResponse<GetAllBooksData.GetAllBookResponseData> response) {
                        // A non-zero errorCode leaves books and bookIds as they were and sends no
                        // message.
                        if(errorCode==0){
                            books.clear();
                            books.addAll(response.data.items);
                            BookBean footer = new BookBean();
                            footer.type = "FOOTER";
                            books.add(footer);
                            bookIds = new long[books.size()];
                            for(int i=0;i<books.size();i++){
                                bookIds[i] = books.get(i).id;
                            }
                            // Message 105 is posted on every successful load, whether or not any
                            // items came back.
                            handler.sendEmptyMessage(105);
                        }
                    }
                });
        addRequest(request);
    }

    /**
     * The first loop flags the first book whose id equals bookId, replacing markedUrl and markedId
     * only when markedUrl is non-empty. When that book is found, the second loop clears the flag
     * on the first other flagged book. With A flagged and B not, markLatestBook(B.id, ...) leaves
     * B flagged and A cleared. An unknown bookId changes nothing, but the list is still passed to
     * the adapter.
     */
    public void markLatestBook(long bookId,long markedId,String markedUrl){
        boolean containsBook = false;
        for(int i=0;i<books.size();i++){
            BookBean bookBean = books.get(i);
            if(bookBean.id==bookId){
                containsBook = true;
                bookBean.isLatestMarked = true;
                if(EmptyUtils.isNotEmpty(markedUrl)){
                    bookBean.markedUrl = markedUrl;
                    bookBean.markedId = markedId;
                }
                break;
            }
        }
        if(containsBook){
            for(int i=0;i<books.size();i++){
                BookBean bookBean = books.get(i);
                if(bookBean.id!=bookId&&bookBean.isLatestMarked){
                    bookBean.isLatestMarked = false;
                    break;
                }
            }
        }
        // adapter is null until onCreateView runs.
        if(adapter!=null){
            adapter.setItems(books);
        }
    }

    private class BookItemDecoration extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildLayoutPosition(view);
            // Column index is position % 3 and row index is position / 3. The first column gets a
            // 7.5dp left inset; the first row gets a 10dp top gap and later rows 15dp. Position 4
            // is in column 1, row 1, so it gets no left inset and a 15dp top gap.
            if(position%3==0){
                outRect.left = CommonUtils.dp2px(7.5f);
            }
            if(position/3==0){
                outRect.top = CommonUtils.dp2px(10);
            }else {
                outRect.top = CommonUtils.dp2px(15);
            }
        }

    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }
}
