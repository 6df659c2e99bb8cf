/*
 * Feeds a ViewPager with a list of fragments and optional page titles, keeping fragment state
 * through FragmentStatePagerAdapter. Titles come from an array or a list the caller sets.
 * getItemPosition makes the pager rebuild all pages whenever the data is reported as changed.
 */
package com.welrovex.jdxksuper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class TitledFragmentPagerAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    private ArrayList<T>   fragments;
    private String[]       titles;
    private List<String>   titleList;
    private FragmentManager fragmentManager;

    public TitledFragmentPagerAdapter(FragmentManager fm, ArrayList<T> fragments){
        super(fm);
        fragmentManager=fm;
        // Copies the given fragments into its own list, so later changes to the caller's list
        // don't reach the pager; setFragments, by contrast, keeps the caller's list itself.
        this.fragments=new ArrayList<>();
        if(EmptyUtils.isNotEmpty(fragments)){
            this.fragments.addAll(fragments);
        }
    }

    public TitledFragmentPagerAdapter(FragmentManager fm){
        super(fm);
        fragmentManager=fm;
        this.fragments=new ArrayList<>();
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public Fragment getItem(int position){
        return fragments.get(position);
    }

    @Override
    
    public int getCount(){
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container,int position,Object object){
        // Any exception during removal is logged as a warning and swallowed, so the pager keeps
        // running.
        try{
            fragmentManager.beginTransaction().remove((Fragment)object);
            super.destroyItem(container,position,object);
        }catch(Exception e){
            Log.w("TitledFragmentPagerAdapter","destroyItem failed at position "+position,e);
        }

    }


    public void setFragments(ArrayList<T> fragments){
        this.fragments=fragments;
    }

    public CharSequence getPageTitle(int position){
        // The array wins over the list. With a two-entry array, position 2 falls through to
        // titleList and then to the base class, which returns null.
        if(titles!=null&&titles.length>=position+1){
            return titles[position];
        }
        if(titleList!=null&&titleList.size()>=position+1){
            return titleList.get(position);
        }
        return super.getPageTitle(position);
    }

    public void setTitles(String[] titles){
        this.titles=titles;
    }

    public void setTitleList(List<String> titleList){
        this.titleList=titleList;
    }

    @Override
    public int getItemPosition(Object object){
        // Returning POSITION_NONE for every fragment means a notifyDataSetChanged after
        // setFragments rebuilds every page.
        return POSITION_NONE;
    }
}
