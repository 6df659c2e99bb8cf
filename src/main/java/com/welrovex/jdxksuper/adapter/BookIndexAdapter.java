/*
 * Lays out home-page modules on a grid whose rows getSpanSize2 counts as six spans. Each data item
 * becomes a title row, a bottom footer, or an image tile that is full-width, half-width or
 * third-width. getItemViewType maps each item to view type 1, 2 or 3, and as a side effect records
 * in rowPositions which column each tile takes in its row; toDataPosition reads that record back.
 * onCreateViewHolder and onBindViewHolder dispatch on the view type. onBindItemViewHolder sizes
 * tiles from the cover URL's w and h parameters. Tile clicks and the title's show-more click lead
 * to the login screen unless the user session is logged in.
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.BookListActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.net.data.GetColumnDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 首页，不同类型分区的适配器
 */

public class BookIndexAdapter extends BaseRecyclerAdapter<GetColumnDetailData.BookIndexModuleDtaItem> {

    /**
     * Values are 0-based columns. Only tile types other than SINGLE get entries. An entry is
     * written once per position and nothing in this class removes it, so a position keeps its
     * column even if the data changes later.
     */
    private final HashMap<Integer,Integer> rowPositions = new HashMap<>();//用于记录数据在某一行某一列的位置
    /**
     * The three widths are computed once in the constructor from the screen size and are not
     * recomputed afterwards.
     */
    private final int fullWidth;
    private final int doubleWidth;
    private final int tripleWidth;

    public BookIndexAdapter() {
        super(0);
        // SINGLE width is the screen width less a 20dp margin on each side, for example 1080 -
        // 2*60 = 960 at 3px per dp.
        fullWidth = CommonUtils.getScreenSize()[0]- CommonUtils.dp2px(20)*2;
        // DOUBLE width leaves one 10dp gap between two tiles: (960 - 30) / 2 = 465 in the same
        // example.
        doubleWidth = (fullWidth-CommonUtils.dp2px(10))/2;
        // TRIPLE width leaves two 10dp gaps: (960 - 60) / 3 = 300 in the same example, with
        // integer division dropping any remainder.
        tripleWidth = (fullWidth-CommonUtils.dp2px(10)*2)/3;
    }

    /**
     * TRIPLE takes 2 of the six spans, so three tiles share a row. DOUBLE takes 3, so two share a
     * row. Every other type, including TITLE, FOOTER and SINGLE, fills all 6. Matching here is
     * exact and case-sensitive.
     */
    @Override
    public int getSpanSize2(GridLayoutManager gridLayoutManager, int position) {
        GetColumnDetailData.BookIndexModuleDtaItem itemModel=getItem(position);
        if ("TRIPLE".equals(itemModel.type)) {
            return 2;//显示3个
        } else if ("DOUBLE".equals(itemModel.type)) {
            return 3;//显示2个
        }else {
            return 6;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 3 builds a footer, 1 a title, and any other positive type a tile. Zero and negative
        // types go to the base adapter.
        if(viewType > 0){
            if(viewType == 3){
                return createFooterViewHolder(parent,viewType);
            }else if(viewType == 1){
                return createTitleViewHolder(parent,viewType);
            }else{
                return onCreateItemViewHolder(parent,viewType);
            }
        }else{
            return super.onCreateViewHolder(parent,viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the holder's own view type, so the cast always matches the holder that
        // onCreateViewHolder built for that type.
        int viewType=holder.getItemViewType();
        if(viewType > 0){
            if(viewType == 3){
                bindFooterViewHolder((FooterViewHolder) holder,position);
            }else if(viewType == 1){
                bindTitleViewHolder((TitleViewHolder) holder,position);
            }else{
                onBindItemViewHolder(holder,position);
            }
        }else{
            super.onBindViewHolder(holder, position);
        }
    }

    protected RecyclerView.ViewHolder createTitleViewHolder(ViewGroup parent, int viewType){
        // The layout is inflated without a parent, so layout_ attributes on its root element are
        // not applied.
        View  itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_item1,null);
        TitleViewHolder viewHolder=new TitleViewHolder(itemView);
        return viewHolder;
    }

    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType){
        // The footer is inflated the same way and is a static layout with nothing bound to it.
        View  footerView= LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_dixian_footer,null);
        FooterViewHolder viewHolder=new FooterViewHolder(footerView);
        return viewHolder;
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public LinearLayout showMoreView;
        public LinearLayout rootView;
        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView= (TextView) itemView.findViewById(R.id.h1_tv_title);
            showMoreView= (LinearLayout) itemView.findViewById(R.id.h1_rv_show_more);
            rootView= (LinearLayout) itemView.findViewById(R.id.h1_ll_root);
            // The listener is attached once per holder. bindTitleViewHolder sets this view to GONE
            // on every bind.
            showMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Logged-in users get a tracking event and the book list. Others are sent to
                    // the login screen without a tracking event.
                    if(UserSession.getInstance().isLoggedIn()){
                        EventTracker.trackShowMore(true, false);
                        BookListActivity.startBookIndexActivity(v.getContext());
                    }else{
                        LoginFirstActivity.startLoginFirstActivity(v.getContext(),false,1);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    protected void bindTitleViewHolder(TitleViewHolder holder,int position){
        GetColumnDetailData.BookIndexModuleDtaItem indexModuleItem=getItem(position);
        // The view is hidden on every bind, so a recycled holder does not show it either.
        holder.showMoreView.setVisibility(View.GONE);
        // The cast requires rootView's parent in the layout to be a LinearLayout. The 20dp margins
        // are written into the existing params object on each bind.
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) holder.rootView.getLayoutParams();
        params.setMargins(CommonUtils.dp2px(20),CommonUtils.dp2px(20),
                CommonUtils.dp2px(20),CommonUtils.dp2px(20));
        holder.titleView.setText(indexModuleItem.title);
    }

    protected void bindFooterViewHolder(FooterViewHolder holder,int position){

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,int viewType) {
        // The tile is inflated without a parent and then given WRAP_CONTENT params. This gives
        // onBindItemViewHolder a params object whose width and height it can overwrite on every
        // bind.
        View shapeItemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_index_shapes,null);
        shapeItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        ShapeViewHolder shapeViewHolder=new ShapeViewHolder(shapeItemView);
        return shapeViewHolder;
    }

    public class ShapeViewHolder extends RecyclerView.ViewHolder{
        public int position;//数据位置，不是行列位置，方便对象复用和位置获取
        public FrameLayout ratioLayout;
        public ImageView coverView;
        public ShapeViewHolder(final View itemView) {
            super(itemView);
            ratioLayout= (FrameLayout) itemView.findViewById(R.id.hpi_fl_raito);
            coverView=(ImageView) itemView.findViewById(R.id.rl_image);
            ratioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // position is read when the click happens, so after a rebind the click acts on
                    // the newly bound item.
                    handleItemClick(itemView.getContext(), position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }


    /**
     * 获取数据列表中的Item类型
     * 对于DOUBLE-TRIPLE等类型的数据，它其实返回的是SHAPE Item，而rowPositions则记录了实际索引和Item行列位置的对应关系
     */
    @Override
    public int getItemViewType(int position) {
        // A nonzero type from the base adapter passes through unchanged. Only 0 marks a data item
        // that is classified here.
        int type = super.getItemViewType(position);
        if(type == 0){
            GetColumnDetailData.BookIndexModuleDtaItem indexModuleItem=getItem(position);
            // FOOTER matches ignoring case, while TITLE matches only in upper case.
            if("FOOTER".equalsIgnoreCase(indexModuleItem.type)){
                return 3;
            }else if("TITLE".equals(indexModuleItem.type)){
                return 1;
            }else{
                // A column is recorded once per position and only for non-SINGLE tiles. SINGLE
                // tiles fill their row alone and get no entry.
                if(rowPositions.get(position) == null && !"SINGLE".equalsIgnoreCase(indexModuleItem.type)){//需要绑定
                    // A tile continues a row only when the previous position already has a column
                    // and has the same type, ignoring case. Otherwise it starts a new row at
                    // column 0. Because of this, a position asked for before its predecessor has
                    // been recorded gets 0.
                    if(rowPositions.get(position - 1) != null && (position<= 0 || (indexModuleItem.type.equalsIgnoreCase(getItem(position - 1).type)))){
                        // DOUBLE columns run 0,1,0,1: after column 1 the next one wraps to 0, and
                        // otherwise it takes the previous column plus one. For example, DOUBLE
                        // items at 4, 5 and 6 after a TITLE at 3 get 0 (position 3 has no entry),
                        // then 1, then 0.
                        if("DOUBLE".equalsIgnoreCase(indexModuleItem.type)){
                            if(rowPositions.get(position - 1) == 1){
                                rowPositions.put(position,0);
                            }else{
                                rowPositions.put(position,rowPositions.get(position - 1) + 1);
                            }
                        }else if("TRIPLE".equalsIgnoreCase(indexModuleItem.type)){
                            if(rowPositions.get(position - 1) == 2){
                                rowPositions.put(position,0);
                            }else{
                                rowPositions.put(position,rowPositions.get(position - 1) + 1);
                            }
                        }else{
                            rowPositions.put(position,rowPositions.get(position - 1) + 1);
                        }
                    }else{
                        rowPositions.put(position,0);
                    }
                }
                // Every item that is not a title or a footer shares tile type 2, SINGLE included.
                return 2;
            }
        }else{
            return type;
        }
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShapeViewHolder shapeViewHolder=(ShapeViewHolder)holder;
        // The position is stored for handleItemClick, which reads it when the tile is clicked.
        shapeViewHolder.position=position;
        GetColumnDetailData.BookIndexModuleDtaItem indexModuleItem=getItem(position);
        String type=indexModuleItem.type;
        Uri uri=Uri.parse(indexModuleItem.cover);
        // The w and h query values give the cover image's aspect ratio.
        String w = uri.getQueryParameter("w");
        String h = uri.getQueryParameter("h");
        int width = 0;
        int height = 0;
        // If either value is missing or not an integer, parseInt throws and the exception is
        // caught. A failure on w leaves both values at 0, and a failure on h leaves height at 0;
        // in either case the fixed-ratio branch below is used.
        try {
            width = Integer.parseInt(w);
            height = Integer.parseInt(h);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each branch sets the tile and cover width to the column width and scales the height by
        // h/w. For example, a DOUBLE cover with w=224 and h=184 at width 465 gets 465*184/224 =
        // 381 after integer division. A type outside these three keeps whatever size its params
        // already hold.
        if("SINGLE".equalsIgnoreCase(type)){
            shapeViewHolder.itemView.getLayoutParams().width=fullWidth;
            shapeViewHolder.coverView.getLayoutParams().width=fullWidth;
            if (width > 0 && height > 0) {
                shapeViewHolder.itemView.getLayoutParams().height = (fullWidth * height / width);
                shapeViewHolder.coverView.getLayoutParams().height = (fullWidth * height / width);
            } else {
                // Without usable dimensions, only the tile height is set, from a fixed ratio:
                // 960*134/335 = 384 in the width example. The cover's own height is left as it
                // was.
                shapeViewHolder.itemView.getLayoutParams().height = (fullWidth * 134 / 335);
            }
        }else if("DOUBLE".equalsIgnoreCase(type)){
            shapeViewHolder.itemView.getLayoutParams().width=doubleWidth;
            shapeViewHolder.coverView.getLayoutParams().width=doubleWidth;
            if (width > 0 && height > 0) {
                shapeViewHolder.itemView.getLayoutParams().height = (doubleWidth * height / width);
                shapeViewHolder.coverView.getLayoutParams().height = (doubleWidth * height / width);
            } else {
                // The fixed ratio here gives 465*92/112 = 381 in the width example.
                shapeViewHolder.itemView.getLayoutParams().height = (doubleWidth * 92 / 112);
            }
        }else if("TRIPLE".equalsIgnoreCase(type)){
            shapeViewHolder.itemView.getLayoutParams().width=tripleWidth;
            shapeViewHolder.coverView.getLayoutParams().width=tripleWidth;
            if (width > 0 && height > 0) {
                shapeViewHolder.itemView.getLayoutParams().height = (tripleWidth * height / width);
                shapeViewHolder.coverView.getLayoutParams().height = (tripleWidth * height / width);
            } else {
                // This ratio gives a portrait tile: 300*149/104 = 429 in the width example.
                shapeViewHolder.itemView.getLayoutParams().height = (tripleWidth * 149 / 104);
            }
        }
        // The full cover URL is loaded, query parameters included.
        Glide.with(shapeViewHolder.itemView.getContext())
                .load(indexModuleItem.cover)
                .into(shapeViewHolder.coverView);
    }

    private void handleItemClick(Context context,int position){
        // When not logged in, the user is sent to the login screen and neither navigation nor
        // tracking runs. When logged in, the target page opens first and then a clickBookHome
        // event is sent. A failure while building or sending the event is caught and printed after
        // navigation has already happened.
        if(UserSession.getInstance().isLoggedIn()){
            GetColumnDetailData.BookIndexModuleDtaItem indexModuleItem=getItem(position);
            HashMap<String, Object> params=new HashMap<>();
            params.put("targetName", indexModuleItem.targetName);
            params.put("title",indexModuleItem.title);
            CommonUtils.openTargetPage(context,indexModuleItem.targetId,indexModuleItem.targetType, params);
            try {
                JSONObject properties=new JSONObject();
                properties.put("position", "运营方块");
                // op is added only when targetName is non-empty.
                if (EmptyUtils.isNotEmpty(indexModuleItem.targetName)) {
                    properties.put("op",indexModuleItem.targetName);
                }
                SensorsDataAPI.sharedInstance().track("clickBookHome",properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            LoginFirstActivity.startLoginFirstActivity(context, false, 1);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder{

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 将数据position转换为行列position
     */
    public int toDataPosition(int dataPosition){
        // The method returns -1 for any position without a record: titles, footers, SINGLE tiles,
        // positions typed by the base adapter, and positions whose type has not been asked for
        // yet.
        if(rowPositions.get(dataPosition) == null){
            return -1;
        }else{
            return rowPositions.get(dataPosition);
        }
    }
}
