/*
 * Hosts a component page layout built from course page items and hands its inner scroll view to
 * ScrollableHelper as the scrollable view. Items must be set before onCreateView, which passes
 * them to the layout; video playback is paused on pause, and all videos and component media are
 * stopped on destroy.
 */
package com.welrovex.jdxksuper.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovex.jdxkcompoents.CompoentMediaManager;
import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxksuper.widget.SimpleCompoentLayoutWithoutScrollFullImageWidth;
import com.welrovex.jdxkcompoents.widget.CustomScorollView;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxkcompoents.widget.video.JdxkVideoView;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseFragment;

public class CompoentsFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer{
    private Course.PageItem[] pageItems;
    private boolean showTrySpaceFooter;//是否添加TrySpaceFooter

    private CustomScorollView scrollView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_compoents,null);

        SimpleCompoentLayoutWithoutScrollFullImageWidth layout= (SimpleCompoentLayoutWithoutScrollFullImageWidth) view.findViewById(R.id.compoent);
        // Items must be set through setPageItems before the view is created; later calls no longer
        // reach the layout.
        layout.setPageItems(pageItems);
        scrollView=layout.getScrollView();
        if(showTrySpaceFooter){
            layout.addTrySpaceFooter();
        }

        return view;
    }

    @Override
    public View getScrollableView() {
        // Null before onCreateView; afterwards the layout's own scroll view, so scrolling follows
        // the component content.
        return scrollView;
    }

    public void setPageItems(Course.PageItem[] pageItems) {
        this.pageItems = pageItems;
    }

    @Override
    public void onPause() {
        super.onPause();
        JdxkVideoView.autoPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //页面退出的时候销毁
        JdxkVideoView.releaseAllVideos();
        // Runs after all videos are released, so component media still playing is stopped as well.
        CompoentMediaManager.getInstance().stop();
    }
}
