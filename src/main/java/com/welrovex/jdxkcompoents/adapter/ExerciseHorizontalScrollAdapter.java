/*
 * Supplies course pages to a horizontal scroll container, each shown in a CompoentLayout. The
 * constructor stores the course, page list, version array, page map and several listeners.
 * bindViewData passes all of them into the layout for each position. After binding, it flags pages
 * whose declared version the local version array does not support.
 */
package com.welrovex.jdxkcompoents.adapter;

import android.content.Context;
import android.view.View;

import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxkcompoents.compoentview.CompoentLayout;
import com.welrovex.jdxkcompoents.listener.InputBlandListener;
import com.welrovex.jdxkcompoents.listener.OnChildHoldingListener;
import com.welrovex.jdxkcompoents.utils.CompoentUtils;
import com.welrovex.jdxkcompoents.widget.CustomScorollView;
import com.welrovex.jdxkcompoents.widget.answertext.FlipCardView;

import java.util.ArrayList;
import java.util.HashMap;

public class ExerciseHorizontalScrollAdapter extends BaseHroizontalScrollAdapter {
    /**
     * getEmptyView and bindViewData use this private field, not the inherited public one, which
     * this constructor does not set.
     */
    private Context context;
    private ArrayList<Course.CoursePage> coursePages;
    private Course course;
    private int mode;
    private boolean isMainPage;
    private int[] localVersion;
    private HashMap<Long, Course.CoursePage> pages;
    private InputBlandListener listener;
    private CustomScorollView.OnScrollOutTouchListener onScrollOutTouchListener;
    private FlipCardView.OnTagClickListener onTagClickListener;
    private CustomScorollView.OnScrollStateChangeListener onScrollStateChangeListener;

    public ExerciseHorizontalScrollAdapter(Context context, Course course, int mode, InputBlandListener inputBlandListener, ArrayList<Course.CoursePage> coursePages, int[] localVersion, CustomScorollView.OnScrollOutTouchListener onScrollOutTouchListener, boolean isMainPage, HashMap<Long, Course.CoursePage> pages, FlipCardView.OnTagClickListener onTagClickListener, CustomScorollView.OnScrollStateChangeListener onScrollStateChangeListener){
        this.context=context;
        this.course=course;
        this.coursePages=coursePages;
        this.localVersion=localVersion;
        this.mode=mode;
        this.isMainPage=isMainPage;
        this.pages=pages;
        this.listener=inputBlandListener;
        this.onScrollOutTouchListener=onScrollOutTouchListener;
        this.onTagClickListener=onTagClickListener;
        this.onScrollStateChangeListener=onScrollStateChangeListener;
    }
    @Override
    public int getCount() {
        return coursePages.size();
    }

    @Override
    public View getEmptyView() {
        return new View(context);
    }

    @Override
    public View bindViewData(View convertView, int position, OnChildHoldingListener holdingListener) {
        // An out-of-range position gets a fresh, unbound layout, so the container still receives a
        // view.
        if(position<0||position>=getCount()){
            return new CompoentLayout(context);
        }
        // Position is already in range here, so only a null convertView leads to a new layout
        // being created.
        if(convertView==null||position<0||position>=getCount()){
            convertView=new CompoentLayout(context);
        }
        Course.CoursePage page=coursePages.get(position);
        // The cast expects any recycled view to be a CompoentLayout built by this method; a view
        // of another type throws ClassCastException.
        final CompoentLayout compoentLayout=(CompoentLayout)convertView;
        compoentLayout.setPages(pages);
        compoentLayout.setIsMainPage(isMainPage);
        compoentLayout.updateViews(page,this.course.id,mode,listener,this.course,onScrollOutTouchListener,holdingListener,onTagClickListener,onScrollStateChangeListener);
        // A page with no attr skips the check. When its version is unsupported, both the layout
        // and the page object are marked. Nothing here clears the mark.
        if(page.attr!=null&&!CompoentUtils.isSupportVersion(localVersion, page.attr.version)){
            compoentLayout.setNeedUpdate();
            page.setNeedSupport(true);
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position makes the list throw, and the catch turns that into a null
        // item.
        try {
            return coursePages.get(position);
        } catch (Exception e) {
            return null;
        }
    }
}
