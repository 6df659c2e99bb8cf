/*
 * Supplies a list that reports Integer.MAX_VALUE rows, so it can be scrolled practically without
 * end, inflating the same scrollimage_item layout for each position. Its holder keeps no views and
 * getView binds no data, so each row shows the layout as inflated.
 */
package com.welrovex.jdxksuper.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;

public class ScrollImageAdapter extends BaseListAdapter<String> {

    public ScrollImageAdapter(){
    }

    @Override
    public int getCount(){
        return Integer.MAX_VALUE;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent){
        final ScrollImageViewHolder holder;
        if(convertView!=null){
            holder=(ScrollImageViewHolder)convertView.getTag();
        }else{
            convertView=View.inflate(parent.getContext(),R.layout.scrollimage_item,null);
            holder=new ScrollImageViewHolder(convertView);
            convertView.setTag(holder);
        }

        return convertView;
    }

    private static class ScrollImageViewHolder{


        public ScrollImageViewHolder(View convertView){

        }
    }
}
