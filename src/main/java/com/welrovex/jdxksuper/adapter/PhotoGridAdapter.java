/*
 * Backs a grid of square cells in which an optional text-insert cell and an optional camera cell
 * come before the photos. In select mode it also lets the user tick photos up to a limit. Callers
 * set the flags, limits and listener through setters; the grid then calls getCount,
 * getItemViewType and getView. getView maps each grid position back to a photo index by
 * subtracting the leading cells. Ticked photos are kept in selectedPaths, an ordered list of paths
 * whose order gives the number drawn on each badge, and every tap is reported through
 * OnPhotoActionListener as a count, an action code and an index.
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.bean.Photo;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    /**
     * Photos shown after the leading cells. The list is held as given, so later changes to it show
     * up once notifyDataSetChanged is called.
     */
    private List<Photo> photos;

    private int itemSpacing;

    //图片边长
    private int itemSize;

    //是否包含拍照
    private boolean hasCamera  = false;
    //是否包含插入文字
    private boolean hasText    = false;
    //可选择模式 0 只能看 1 可选择
    private int     selectMode = 0;
    //最多选中图片数量
    private int     maxCount   = 9;
    //选中图片自动增加的数量
    private int     extraCount = 0;

    /**
     * Ordered paths of ticked photos; a photo's badge number is its index here plus one. It stays
     * null in view-only mode unless setSelectedPaths supplies a list.
     */
    private ArrayList<String>  selectedPaths;
    /**
     * Receives every tap. Each call site checks for null, so leaving it unset just drops the
     * events.
     */
    private OnPhotoActionListener photoActionListener;
    private View.OnClickListener  onClickListener;

    private Context context;

    public PhotoGridAdapter(Context context,List<Photo> photos){
        this.photos=photos;
        this.context=context;
        // Cell size is derived from screen width: with a 1080-pixel width, itemSize is 270 and
        // itemSpacing is 135.
        int[] screenSize= com.welrovex.jdxksuper.util.CommonUtils.getScreenSize();
        int screenWidth=screenSize[0];
        itemSpacing=screenWidth/8;
        itemSize=screenWidth/4;
    }

    /**
     * Type 0 is the text cell, 1 the camera cell and 2 a photo. The text cell takes position 0
     * when present and pushes the camera cell to position 1. With both flags on, positions 0, 1
     * and 2 give types 0, 1 and 2; with only the camera flag, position 0 is type 1.
     */
    @Override
    
    public int getItemViewType(int position){
        if(hasText&&position==0){
            return 0;
        }else if(!hasText&&hasCamera&&position==0||hasText&&hasCamera&&position==1){
            return 1;
        }else{
            return 2;
        }
    }

    /**
     * Adds one slot for each leading cell, so 5 photos with both flags on give 7.
     */
    @Override
    public int getCount(){
        int count=photos.size();
        if(hasText){
            count++;
        }
        if(hasCamera){
            count++;
        }
        return count;
    }

    /**
     * Returns the position itself, not a Photo; a caller that wants the photo must map the
     * position the way getView does.
     */
    public Object getItem(int position){
        return position;
    }

    public long getItemId(int position){
        return position;
    }

    /**
     * 是否包含拍照按钮
     */
    public void setHasCamera(boolean hasCamera){
        this.hasCamera=hasCamera;
    }

    /**
     * 是否包含插入文字按钮
     */
    public void setHasText(boolean hasText){
        this.hasText=hasText;
    }

    /**
     * 最大图片选中数量
     */
    public void setMaxCount(int count){
        maxCount=count;
    }

    /**
     * 返回已经选中图片的路径
     */
    public ArrayList<String> getSelectedPaths(){
        return selectedPaths;
    }

    /**
     * 设置已经选中的图片
     */
    public void setSelectedPaths(ArrayList<String> paths){
        // Stores the caller's list itself, so later ticks change that same object, and the refresh
        // redraws every badge from it.
        selectedPaths=paths;
        notifyDataSetChanged();
    }

    /**
     * 可选择模式 0 只能看 1 可选择
     */
    public void setSelectMode(int mode){
        // Only mode 1 triggers setup, and that setup replaces selectedPaths with an empty list. To
        // restore a selection, call this before setSelectedPaths.
        this.selectMode=mode;
        switch(selectMode){
            case 1:initSelection();
        }
    }

    /**
     * 可选择模式 0 只能看 1 可选择
     */
    private void initSelection(){
        selectedPaths=new ArrayList<String>();
        // Reads the photo's path from the tag getView stores on the photo view under the
        // photo_select_bg key, and reports action 2 with the current selection size.
        onClickListener=new View.OnClickListener(){

            @Override
            @SensorsDataInstrumented
            public void onClick(View v){
                String path=v.findViewById(R.id.photo).getTag(R.drawable.photo_select_bg).toString();
                if(photoActionListener!=null){
                    photoActionListener.onPhotoAction(selectedPaths.size(),2,photos.indexOf(path));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }

    /**
     * 可选择模式 0 只能看 1 可选择
     * 设置自动增加的数量
     */
    public void setExtraCount(int count){
        // Counts toward maxCount together with ticked photos: with maxCount 9 and extraCount 2, at
        // most 7 photos can be ticked here.
        this.extraCount=count;
    }

    @Override
    
    public View getView(final int position,View convertView,ViewGroup parent){
        final int viewType=getItemViewType(position);
        PhotoViewHolder holder;
        // The holder is tagged under a key offset by view type. A recycled view inflated for
        // another type therefore finds no holder under this key and is inflated again, rather than
        // reused without the children this type needs.
        if(convertView==null||convertView.getTag(viewType+R.id.photo_last_id)==null){
            holder=new PhotoViewHolder();
            if(viewType==0||viewType==1){
                convertView= LayoutInflater.from(context).inflate(R.layout.item_photo_grid_other,null);
                // The layout is inflated with no parent, so its root layout params are lost; the
                // cell is sized square at itemSize here instead.
                AbsListView.LayoutParams params=new AbsListView.LayoutParams(itemSize,itemSize);
                convertView.setLayoutParams(params);

                holder.channelImage=(ImageView)convertView.findViewById(R.id.channel_image);
                holder.channelText=(TextView)convertView.findViewById(R.id.channel_text);
                holder.rootView=(FrameLayout)convertView.findViewById(R.id.root_view);
            }else{
                convertView= LayoutInflater.from(context).inflate(R.layout.item_photo_grid,null);

                AbsListView.LayoutParams params=new AbsListView.LayoutParams(itemSize,itemSize);
                convertView.setLayoutParams(params);

                holder.photo=(ImageView)convertView.findViewById(R.id.photo);
                holder.selectTag=(TextView)convertView.findViewById(R.id.select_tag);
                holder.rootView=(FrameLayout)convertView.findViewById(R.id.root_view);
                holder.layoutSelect=(FrameLayout)convertView.findViewById(R.id.layout_select);
            }
            convertView.setTag(viewType+R.id.photo_last_id,holder);
        }else{
            holder=(PhotoViewHolder)convertView.getTag(viewType+R.id.photo_last_id);
        }

        // Click handlers are attached again on every bind, so a recycled view always reports for
        // its current cell.
        if(viewType==0){
            holder.channelImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.photo_select_text_icon));
            holder.channelText.setText("文字");
            holder.rootView.setOnClickListener(new View.OnClickListener(){
                @Override
                @SensorsDataInstrumented
                public void onClick(View v){
                    if(photoActionListener!=null){
                        photoActionListener.onPhotoAction(0,0,0);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }else if(viewType==1){
            holder.channelImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.photo_select_camera_icon));
            holder.channelText.setText("拍照");
            holder.rootView.setOnClickListener(new View.OnClickListener(){
                @Override
                @SensorsDataInstrumented
                public void onClick(View v){
                    if(photoActionListener!=null){
                        // The camera cell always reports action 1 with position 1, even when it
                        // sits at grid position 0 because there is no text cell.
                        photoActionListener.onPhotoAction(0,1,1);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }else{
            //减去插入文字和拍照所占的位置
            int pos=position;
            // With both leading cells on, grid position 2 maps to photos index 0.
            if(hasText){
                pos=pos-1;
            }
            if(hasCamera){
                pos=pos-1;
            }

            final Photo photo=photos.get(pos);
            // Kept as a final local so the click handlers below report the photo index, not the
            // grid position.
            final int index=pos;
            if(selectMode==1){// 支持选择模式
                holder.rootView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v){
                        if(photoActionListener!=null){
                            photoActionListener.onPhotoAction(selectedPaths.size(),2,index);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                holder.layoutSelect.setVisibility(View.VISIBLE);
                // Path tag that the listener built in initSelection reads back.
                holder.photo.setTag(R.drawable.photo_select_bg,photo.getPath());
                // A ticked photo's badge shows its 1-based order, so the third path ticked shows
                // 3. Both branches set the background and the text because the view may be
                // recycled from a ticked cell.
                if(selectedPaths!=null&&selectedPaths.contains(photo.getPath())){
                    //如果图片已被选中
                    int order=0;
                    order=selectedPaths.indexOf(photo.getPath())+1;
                    // setBackground exists only from API 16; older versions use the deprecated
                    // setBackgroundDrawable.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                        holder.selectTag.setBackground(ContextCompat.getDrawable(context,R.drawable.photo_select_bg));
                    }else{
                        holder.selectTag.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.photo_select_bg));
                    }
                    holder.selectTag.setText(order+"");
                }else{
                    // 如果图片未被选中
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                        holder.selectTag.setBackground(ContextCompat.getDrawable(context,R.drawable.photo_disselect_bg));
                    }else{
                        holder.selectTag.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.photo_disselect_bg));
                    }
                    holder.selectTag.setText("");
                }

                holder.layoutSelect.setOnClickListener(new View.OnClickListener(){
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v){
                        // Unticking removes the path and redraws the whole grid, because every
                        // photo ticked after it now has an order number one lower.
                        if(selectedPaths.contains(photo.getPath())){
                            //如果图片已被选中,删除
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                                v.findViewById(R.id.select_tag)
                                 .setBackground(ContextCompat.getDrawable(context,R.drawable.photo_disselect_bg));
                            }else{
                                v.findViewById(R.id.select_tag)
                                 .setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.photo_disselect_bg));
                            }
                            selectedPaths.remove(photo.getPath());
                            if(photoActionListener!=null){
                                photoActionListener.onPhotoAction(selectedPaths.size(),3,index);
                            }
                            notifyDataSetChanged();
                        }else{
                            //如果图片未被选中,添加
                            if(selectedPaths.size()+extraCount>=maxCount){
                                T.showShort(context,"最多可选"+maxCount+"张照片");
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }

                            // Appended at the end, so its order equals the new list size. That
                            // number is written straight to this badge without a full refresh.
                            selectedPaths.add(photo.getPath());
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                                v.findViewById(R.id.select_tag)
                                 .setBackground(ContextCompat.getDrawable(context,R.drawable.photo_select_bg));
                            }else{
                                v.findViewById(R.id.select_tag)
                                 .setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.photo_select_bg));
                            }
                            ((TextView)v.findViewById(R.id.select_tag)).setText(selectedPaths.size()+"");
                            // Action 3 carries the selection size after the add.
                            if(photoActionListener!=null){
                                photoActionListener.onPhotoAction(selectedPaths.size(),3,index);
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }else{
                holder.layoutSelect.setVisibility(View.INVISIBLE);
            }
            try{
                // Loads the thumbnail file when one is known and otherwise the full image. Any
                // exception while starting the load is printed, and the cell is still returned.
                if(photo.getThumbPath()!=null){
                    Glide.with(context).load(new File(photo.getThumbPath())).centerCrop().into(holder.photo);
                }else{
                    Glide.with(context).load(new File(photo.getPath())).centerCrop().into(holder.photo);
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * 监听事件
     */
    public static interface OnPhotoActionListener{
        /**
         * @param selectCount 当前selectPaths中的数量
         * @param action      0:点击插入文字 1:点击拍照 2:点击图片壳 3:点击选中按钮
         * @param position    索引 0:插入文字 1拍照 2根据图片壳索引 3根据按钮索引
         */
        public void onPhotoAction(int selectCount,int action,int position);
    }

    /**
     * Only the fields for the cell's type are filled: channel image and text for the text and
     * camera cells, and photo, tag and select layout for photos. rootView is filled for both.
     */
    private class PhotoViewHolder{
        ImageView  photo;
        TextView   selectTag;
        FrameLayout     rootView;
        FrameLayout     layoutSelect;
        ImageView channelImage;
        TextView  channelText;
    }

    public void setOnPhotoActionListener(OnPhotoActionListener photoActionListener){
        this.photoActionListener=photoActionListener;
    }
}
