/*
 * Shows adapter pages as a deck of four card views held in a ring array: a front card, two smaller
 * cards stacked below it, and the previous card parked off-screen to the left at an angle.
 * initPages binds the four slots and has to run before any drag or paging call, because those
 * paths read the adapter and the array. A horizontal drag is caught by onInterceptTouchEvent and
 * handled in onTouchEvent. It moves the front card out to the left or swings the parked card in.
 * performMoveUp, nextPage and lastPage then turn the ring, rebind one slot through the adapter and
 * notify the listener. All of them update the shared currentShow, mCurrentLoad and moveState.
 */
package com.welrovex.jdxkcompoents.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welrovex.jdxkcompoents.adapter.BaseCardScrollAdapter;
import com.welrovex.jdxkcompoents.listener.OnCompoentPageChangeListener;
import com.welrovex.jdxkcompoents.utils.Util;

public class JDXKSlideCardView extends FrameLayout {
    /**
     * Index into childs of the card in the front slot; it only moves through getLastIndex and
     * getNextIndex, so it stays in 0..3.
     */
    private int currentShow = 0;
    /**
     * Tilt in degrees of the parked previous card, and the largest tilt reached during a drag or
     * page animation; it is converted to radians with PI/180 wherever it enters cos.
     */
    private int maxMoveDegree = 25;
    private int moveState = 0;//0表示可拖动，-1表示向左滑动，1表示向右滑动
    private BaseCardScrollAdapter mAdapter;
    /**
     * Pixels by which the cards behind the front card are shifted down; together with their 0.95
     * scale this draws the stack.
     */
    private int verticalOffset = 80;
    private int mWidth, mHeight;
    /**
     * Size of the padded card area, mWidth or mHeight minus both paddings; it is recomputed only
     * in onMeasure, when the measured size changes and an adapter is set, and is 0 until then.
     */
    private int contentWidth, contentHeight;
    /**
     * Card insets in pixels, 80 each from the constructor; the left and top values are the front
     * card's left and top edge.
     */
    private int childLeftPadding;
    private int childRightPadding;
    private int childTopPadding;
    private int childBottomPadding;
    private boolean dragable = true;
    /**
     * Adapter position shown on the front card; the parked card holds mCurrentLoad - 1 and the
     * stacked cards hold mCurrentLoad + 1 and + 2.
     */
    private int mCurrentLoad;
    /**
     * Ring of the four card slots: childs[currentShow] is in front,
     * childs[getLastIndex(currentShow)] is the parked previous card, and the next two indexes are
     * stacked behind.
     */
    private View[] childs = new View[4];
    /**
     * Touch start point, written on ACTION_DOWN both in onInterceptTouchEvent and onTouchEvent;
     * drag fractions and the swipe threshold are measured from startX.
     */
    float startX = 0, startY = 0, baseValue ;
    private OnCompoentPageChangeListener listener;

    public JDXKSlideCardView(Context context) {
        this(context, null);
    }

    public JDXKSlideCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);
        // Being clickable makes View.onTouchEvent return true, so this view keeps receiving the
        // MOVE and UP events of a gesture that reaches it.
        this.setClickable(true);
        childLeftPadding = 80;
        childRightPadding = 80;
        childTopPadding = 80;
        childBottomPadding = 80;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions go through measureWidth, so each is the exact size, at most 200, or 200
        // when unspecified.
        int width = measureWidth(widthMeasureSpec);
        int height = measureWidth(heightMeasureSpec);
        // Returning when the size is unchanged keeps the child params from being rewritten on
        // every pass. The return without an adapter leaves mWidth unchanged, so the first pass
        // after initPages still sees a new size and recomputes.
        if (width == mWidth && height == mHeight) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        mWidth = width;
        mHeight = height;
        contentWidth = mWidth - childLeftPadding - childRightPadding;
        contentHeight = mHeight - childTopPadding - childBottomPadding;
        int count = getChildCount();
        // Resizes the card views in childs to the new content area; the loop bound comes from
        // getChildCount, which equals 4 after initPages adds its four views.
        for (int i = count - 1; i >= 0; i--) {
            View view = childs[i];
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.width = contentWidth;
            params.height = contentHeight;
            view.setLayoutParams(params);
            this.updateViewLayout(view, params);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // While a drag is in progress the cards keep the positions set by performMoveLeft or
        // performMoveRight; a layout pass here would put them back in their resting places.
        if (moveState != 0) {
            return;
        }
        // Before initPages the slots in childs are null, and the exception from dereferencing them
        // is caught and printed here.
        try {
            for (int i = 0; i < childs.length; i++) {
                childs[i].requestLayout();
                childs[i].postInvalidate();
                childs[i].invalidate();
                if (i == currentShow) {
                    childs[i].layout(childLeftPadding, childTopPadding, childLeftPadding + contentWidth, childTopPadding + contentHeight);
                } else if (i == getLastIndex(currentShow)) {
                    //由三角函数构件的等式为a*cos(x)+b*cos(90-x)
                    double offset = contentHeight * Math.cos(maxMoveDegree * Math.PI / 180) + contentWidth * Math.cos((90 - maxMoveDegree) * Math.PI / 180);
                    //为了向左偏移，故需要加上负号
                    childs[i].layout(-(int) offset + childLeftPadding, childTopPadding, -(int) offset + contentWidth + childLeftPadding, childTopPadding + contentHeight);
                    // With a 1080x1920 view and the default 80 px paddings the card is 920x1760.
                    // At 25 degrees the offset is 1760*0.906 + 920*0.423, about 1983, so the
                    // parked card spans left -1903 to right -983, off-screen, before this tilt.
                    childs[i].setRotation(maxMoveDegree);
                } else {
                    // Every other slot is drawn behind the front card, lowered by verticalOffset
                    // and scaled to 95 percent.
                    childs[i].layout(childLeftPadding, childTopPadding + verticalOffset, childLeftPadding + contentWidth, childTopPadding + contentHeight + verticalOffset);
                    childs[i].setScaleY(0.95f);
                    childs[i].setScaleX(0.95f);
                }
                this.updateViewLayout(childs[i], childs[i].getLayoutParams());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Drops all four cards; getCurrentView then returns null, and initPages has to run again
     * before dragging or paging because the array slots are null.
     */
    public void cleaerCache() {
        childs = new View[4];
        removeAllViews();
    }

    /**
     * Resolves one MeasureSpec: EXACTLY gives its size, AT_MOST gives the smaller of 200 and the
     * size, and UNSPECIFIED keeps 200.
     */
    private int measureWidth(int widthMeasureSpcec) {
        int w = 200;
        int wMode = MeasureSpec.getMode(widthMeasureSpcec);
        int wSize = MeasureSpec.getSize(widthMeasureSpcec);
        switch (wMode) {
            case MeasureSpec.EXACTLY:
                w = wSize;
                break;
            case MeasureSpec.AT_MOST:
                w = Math.min(w, wSize);
                break;
        }

        return w;

    }

    /**
     * initViews adds four new views without removing existing ones, so a second call without
     * cleaerCache leaves the earlier views attached.
     */
    public void initPages(BaseCardScrollAdapter adapter, int index) {
        mAdapter = adapter;
        initViews(index);
    }

    /**
     * Binds four slots around index with currentShow reset to 0: slot 0 shows index, slots 1 and 2
     * show index + 1 and + 2, and slot 3 is the parked index - 1. For index 0, slot 3 is bound to
     * -1 and hidden, and near the end of the adapter the trailing slots are hidden the same way.
     */
    private void initViews(final int index) {
        //重置当前显示的游标
        currentShow = 0;
        mCurrentLoad = index;
        // Counting down adds slot 3 first and slot 0 last, so in the FrameLayout drawing order
        // slot 0 is on top.
        for (int i = 3; i >= 0; i--) {
            // Uses the current content size, which is 0 before the first measurement with an
            // adapter; onMeasure later resizes these views.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(contentWidth, contentHeight);
            final View w;
            // Slot 3 is the parked previous card and is bound to index - 1; the others to index + i.
            final int load = i == 3 ? mCurrentLoad - 1 : mCurrentLoad + i;
            if (i == 0) {
                // Only slot 0 passes false.
                w = mAdapter.bindViewData(null, load, false);
            } else {
                w = mAdapter.bindViewData(null, load, true);
            }
            w.setTag(i);
            childs[i] = w;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                w.setElevation(Util.dip2px(5));
            }
            w.setLayoutParams(params);
            addView(w, params);
            final int pos = i;
            // After 50 ms, places slot 0 in front and puts slots 1 to 3 on the lowered, scaled
            // stack. onLayout, whenever it runs with moveState 0, moves slot 3 to the parked spot
            // instead.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pos == 2 || pos == 1 || pos == 3) {
                        w.layout(childLeftPadding, childTopPadding + verticalOffset, childLeftPadding + contentWidth, childTopPadding + contentHeight + verticalOffset);
                        w.setScaleX(0.95f);
                        w.setScaleY(0.95f);
                    } else {
                        w.layout(childLeftPadding, childTopPadding, childLeftPadding + contentWidth, childTopPadding + contentHeight);
                    }
                }
            }, 50);

            // Hides a slot whose bound adapter position is outside the adapter range.
            if (load < 0 || load >= mAdapter.getCount()) {
                w.setVisibility(View.INVISIBLE);
            }

        }
        // After 100 ms, later than the 50 ms placement above, reports the front card and its
        // adapter position.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPageChanageListener(childs[currentShow], mCurrentLoad);
                }
            }
        }, 100);
    }


    public int getCurrentItem() {
        return mCurrentLoad;
    }

    public View getCurrentView() {
        // Guards against an empty deck: before initPages or after cleaerCache the child count is 0
        // and null is returned.
        if (getChildCount() > currentShow && currentShow >= 0) {
            return childs[currentShow];
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With dragging off, touches go straight to View.onTouchEvent; onInterceptTouchEvent still
        // intercepts horizontal moves.
        if (dragable) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //以起始值为基准，当手机滑动时，以此值为基准计算是否发生大幅度的拖动。
                startX = event.getX();
                startY = event.getY();
                baseValue = 0;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Direction is judged against startX on every move, so moving back past the start
                // point switches between the two drag methods. moveState ends up as the last
                // direction that was allowed.
                if (event.getX() < startX) {
                    performMoveLeft(event.getX());
                } else if (event.getX() > startX) {
                    performMoveRight(event.getX());
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                     /*松手时需要判断本次滑动是否超过预设的距离。
                      * 如果未超过则回归到原始位置。
                      * */
                //防止手机无触发的ACTION_MOVE事件而导致出错
                if (moveState != 0) {
                    performMoveUp(event.getX());
                }
            }
        }
        // The return value comes from View.onTouchEvent, which is true for this clickable view.
        return super.onTouchEvent(event);
    }

    /**
     * Ends a drag. A right drag either shows the previous page or returns it to the parked spot;
     * a left drag either shows the next page or puts the current card back.
     * moveState is reset to 0 in every case.
     */
    private void performMoveUp(float x) {
        // A swipe counts once it covers mWidth / 6 in integer pixels, which is 180 for a 1080 px
        // view; shorter drags snap back.
        if (moveState == 1) {
            final View between = childs[getLastIndex(currentShow)];
            double offset = contentHeight * Math.cos(maxMoveDegree * Math.PI / 180) + contentWidth * Math.cos((90 - maxMoveDegree) * Math.PI / 180);
            if (x - startX >= mWidth / 6) {
                // Example with currentShow 0 and mCurrentLoad 5: slot 3 holds 4 parked, slot 0
                // holds 5, and slots 1 and 2 hold 6 and 7. Success makes mCurrentLoad 4, brings
                // slot 3 forward, pushes slot 0 back, sets currentShow to 3, then rebinds slot 2
                // from 7 to 3 and parks it.
                mCurrentLoad--;
                between.layout(childLeftPadding, childTopPadding, childLeftPadding + contentWidth, childTopPadding + contentHeight);
                between.setRotation(0);
                final View currentChild = childs[currentShow];
                currentChild.layout(childLeftPadding, childTopPadding + verticalOffset, childLeftPadding + contentWidth, childTopPadding + contentHeight + verticalOffset);
                currentChild.setScaleY(0.95f);
                currentChild.setScaleX(0.95f);
                // The cursor moves before the removal below, so getLastIndex now names the
                // rearmost card, two steps behind the old front card.
                currentShow = getLastIndex(currentShow);
                //移除最后一个的子view
                removeView(childs[getLastIndex(currentShow)]);
                //初始化最后一个子view
                View child = mAdapter.bindViewData(null, mCurrentLoad - 1, false);
                // The new card for mCurrentLoad - 1 takes the removed card's slot, so the ring
                // again holds four views with the new previous card parked.
                childs[getLastIndex(currentShow)] = child;
                LayoutParams params = new LayoutParams(contentWidth, contentHeight);
                child.setLayoutParams(params);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    child.setElevation(Util.dip2px(5));
                }
                addView(child, params);
                child.layout(-(int) offset + childLeftPadding, childTopPadding, -(int) offset + contentWidth + childLeftPadding, childTopPadding + contentHeight);
                child.setRotation(maxMoveDegree);
                child.setScaleX(1);
                child.setScaleY(1);
                child.setVisibility(VISIBLE);
                if (listener != null) {
                    // The listener receives the card now in front and its adapter position.
                    listener.onPageChanageListener(between, mCurrentLoad);
                }
            } else {
                // A short right drag puts the previous card's left edge back at the parked spot.
                between.layout(-(int) offset + childLeftPadding, childTopPadding, -(int) offset + contentWidth + childLeftPadding, childTopPadding + contentHeight);
            }
        } else if (moveState == -1) {
            final View currentChild = childs[currentShow];
            double offset = contentHeight * Math.cos(maxMoveDegree * Math.PI / 180) + contentWidth * Math.cos((90 - maxMoveDegree) * Math.PI / 180);
            // Example with slots 3, 0, 1, 2 holding 4, 5, 6, 7 and currentShow 0: success sets
            // mCurrentLoad to 6 and removes slot 3, rebinding it to 8 at the back of the stack. It
            // then brings slot 1 forward and makes it current, and leaves slot 0 parked.
            if (startX - x >= mWidth / 6) {
                currentChild.layout(-(int) offset + childLeftPadding, childTopPadding, -(int) offset + contentWidth + childLeftPadding, childTopPadding + contentHeight);
                mCurrentLoad++;
                // The card leaving is the old parked previous card, two positions behind the new
                // front card.
                removeView(childs[getLastIndex(currentShow)]);
                View child = mAdapter.bindViewData(null, mCurrentLoad + 2, false);
                childs[getLastIndex(currentShow)] = child;
                LayoutParams params = new LayoutParams(contentWidth, contentHeight);
                child.setLayoutParams(params);
                addView(child, params);
                child.layout(childLeftPadding, childTopPadding + verticalOffset, childLeftPadding + contentWidth, childTopPadding + contentHeight + verticalOffset);
                child.setScaleX(0.95f);
                child.setScaleY(0.95f);
                child.setRotation(0);
                // The new mCurrentLoad is compared with count - 1, so when the front card is the
                // last page the cards after it are hidden.
                if (mCurrentLoad == mAdapter.getCount() - 1) {
                    child.setVisibility(INVISIBLE);
                } else {
                    child.setVisibility(VISIBLE);
                }
                //记录中间view，防止游标更改后找不到中间view
                View mediumView = childs[getNextIndex(currentShow)];
                mediumView.setRotation(0);
                mediumView.layout(childLeftPadding, childTopPadding, childLeftPadding + contentWidth, childTopPadding + contentHeight);
                mediumView.setScaleX(1);
                mediumView.setScaleY(1);
                // Offsets by zero pixels, leaving the layout set just above unchanged.
                mediumView.offsetTopAndBottom(0);
                //游标后移到新显示的view
                currentShow = getNextIndex(currentShow);
                // With the cursor advanced, the next slot holds mCurrentLoad + 1 and is pushed
                // onto the stack.
                final View last = childs[getNextIndex(currentShow)];
                last.layout(childLeftPadding, childTopPadding + verticalOffset, childLeftPadding + contentWidth, childTopPadding + contentHeight + verticalOffset);
                last.setScaleX(0.95f);
                last.setScaleY(0.95f);
                last.setRotation(0);
                // Each bringToFront puts its view on top. After the three calls the draw order
                // from the top is the parked card, the front card, the next card, then the new
                // rearmost card.
                last.bringToFront();
                childs[currentShow].bringToFront();
                childs[getLastIndex(currentShow)].bringToFront();
                if (mCurrentLoad == mAdapter.getCount() - 1) {
                    last.setVisibility(INVISIBLE);
                } else {
                    last.setVisibility(VISIBLE);
                }
                if (listener != null) {
                    listener.onPageChanageListener(mediumView, mCurrentLoad);
                }
            } else {
                currentChild.layout(childLeftPadding, childTopPadding, childLeftPadding + contentWidth, childTopPadding + contentHeight);
                currentChild.setRotation(0);
            }
        }
        moveState = 0;
    }

    /**
     * Animates the same result as a successful left swipe, without touch input; it does nothing
     * when the front card is the last page.
     */
    public void nextPage() {
        if (mCurrentLoad + 1 < mAdapter.getCount()) {
            //记录当前显示的游标。
            final int current = currentShow;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    // Works by side effect: the Transformation is left untouched, while the
                    // captured front card follows getLeftBottomPos and tilts from 0 to
                    // -maxMoveDegree as interpolatedTime goes from 0 to 1.
                    final View childView = childs[current];
                    //基于左侧固定点来计算其顶端与底边的顶点坐标位置。
                    int leftPost = (int) getLeftBottomPos(interpolatedTime);
                    childView.layout(leftPost, childTopPadding, leftPost + contentWidth, childTopPadding + contentHeight);
                    childView.setRotation(-maxMoveDegree * interpolatedTime);
                }
            };
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // From here the steps match the successful left-swipe branch of performMoveUp,
                    // rebinding the old parked card's slot to mCurrentLoad + 2.
                    final View currentChild = childs[currentShow];
                    mCurrentLoad++;
                    View lastChild = childs[getLastIndex(currentShow)];
                    //移除最后一个子view
                    removeView(lastChild);
                    //初始化最后一个子view
                    View child = mAdapter.bindViewData(null, mCurrentLoad + 2, false);
                    childs[getLastIndex(currentShow)] = child;
                    LayoutParams params = new LayoutParams(contentWidth, contentHeight);
                    child.setLayoutParams(params);
                    addView(child, params);
                    child.layout(childLeftPadding, childTopPadding + verticalOffset, childLeftPadding + contentWidth, childTopPadding + contentHeight + verticalOffset);
                    child.setScaleX(0.95f);
                    child.setScaleY(0.95f);
                    child.setRotation(0);
                    if (mCurrentLoad == mAdapter.getCount() - 1) {
                        child.setVisibility(INVISIBLE);
                    } else {
                        child.setVisibility(VISIBLE);
                    }
                    //记录中间view，防止游标更改后找不到中间view
                    View mediumView = childs[getNextIndex(currentShow)];
                    mediumView.setRotation(0);
                    mediumView.layout(childLeftPadding, childTopPadding, childLeftPadding + contentWidth, childTopPadding + contentHeight);
                    mediumView.setScaleX(1);
                    mediumView.setScaleY(1);
                    mediumView.offsetTopAndBottom(0);
                    //更新游标数值
                    currentShow = getNextIndex(currentShow);
                    final View last = childs[getNextIndex(currentShow)];
                    last.layout(childLeftPadding, childTopPadding + verticalOffset, childLeftPadding + contentWidth, childTopPadding + contentHeight + verticalOffset);
                    last.setScaleX(0.95f);
                    last.setScaleY(0.95f);
                    last.setRotation(0);
                    last.bringToFront();
                    childs[currentShow].bringToFront();
                    childs[getLastIndex(currentShow)].bringToFront();
                    if (mCurrentLoad == mAdapter.getCount() - 1) {
                        last.setVisibility(INVISIBLE);
                    } else {
                        last.setVisibility(VISIBLE);
                    }
                    if (listener != null) {
                        listener.onPageChanageListener(mediumView, mCurrentLoad);
                    }
                    moveState = 0;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setDuration(300);
            // startAnimation on this view drives applyTransformation on every frame for the 300 ms
            // duration.
            startAnimation(animation);
        }

    }

    /**
     * Animated form of a successful right swipe; it does nothing when the front card is adapter
     * position 0.
     */
    public void lastPage() {
        if (mCurrentLoad - 1 >= 0) {
            final int current = currentShow;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    // Moves the parked previous card so that its right edge follows
                    // getRightBottomPos and its tilt goes from -maxMoveDegree to 0, reaching the
                    // front slot at interpolatedTime 1.
                    View last = childs[getLastIndex(current)];
                    double rightOffset = getRightBottomPos(interpolatedTime);
                    last.layout((int) (rightOffset - contentWidth), childTopPadding, (int) rightOffset, childTopPadding + contentHeight);
                    last.setRotation(-maxMoveDegree * (1 - interpolatedTime));
                }
            };
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    View between = childs[getLastIndex(currentShow)];
                    double offset = contentHeight * Math.cos(maxMoveDegree * Math.PI / 180) + contentWidth * Math.cos((90 - maxMoveDegree) * Math.PI / 180);
                    mCurrentLoad--;
                    between.layout(childLeftPadding, childTopPadding, childLeftPadding + contentWidth, childTopPadding + contentHeight);
                    between.setRotation(0);
                    View currentChild = childs[currentShow];
                    currentChild.layout(childLeftPadding, childTopPadding + verticalOffset, childLeftPadding + contentWidth, childTopPadding + contentHeight + verticalOffset);
                    currentChild.setScaleY(0.95f);
                    currentChild.setScaleX(0.95f);

                    // As in performMoveUp, the cursor moves first, so the rearmost card is the one
                    // removed and rebound to mCurrentLoad - 1.
                    currentShow = getLastIndex(currentShow);
                    removeView(childs[getLastIndex(currentShow)]);
                    View child = mAdapter.bindViewData(null, mCurrentLoad - 1, false);
                    childs[getLastIndex(currentShow)] = child;

                    LayoutParams params = new LayoutParams(contentWidth, contentHeight);
                    child.setLayoutParams(params);
                    addView(child, params);
                    // Unlike the drag path, this path raises the new parked card to the top of the
                    // draw order.
                    child.bringToFront();
                    child.layout(-(int) offset + childLeftPadding, childTopPadding, -(int) offset + contentWidth + childLeftPadding, childTopPadding + contentHeight);
                    child.setRotation(maxMoveDegree);
                    child.setScaleX(1);
                    child.setScaleY(1);
                    child.setVisibility(VISIBLE);
                    if (listener != null) {
                        listener.onPageChanageListener(between, mCurrentLoad);
                    }
                    moveState = 0;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setDuration(300);
            startAnimation(animation);
        }
    }

    /**
     * A left drag has an effect only when a next page exists; otherwise moveState stays 0 and the
     * release does nothing.
     */
    private void performMoveLeft(float x) {
        if (mCurrentLoad + 1 < mAdapter.getCount()) {
            moveState = -1;
            View child = childs[currentShow];
            //向左移动的百分比。
            double leftMoveX = (startX - x) / child.getWidth();
            // Example on a 920x1760 card at 25 degrees: a 230 px drag gives 0.25, a left edge near
            // -241 and a tilt of -6.25 degrees; at 0 the edge stays at childLeftPadding.
            int leftPost = (int) getLeftBottomPos(leftMoveX);
            child.layout(leftPost, childTopPadding, leftPost + contentWidth, childTopPadding + contentHeight);
            child.setRotation((float) (-maxMoveDegree * leftMoveX));
        }
    }

    private void performMoveRight(float x) {
        // A right drag has an effect only when a previous page exists, and it moves the parked
        // card rather than the front one.
        if (mCurrentLoad - 1 >= 0) {
            if (moveState != 1) {
                moveState = 1;
            }
            View child = childs[getLastIndex(currentShow)];
            //向右移动的百分比
            double rightMoveX = (x - startX) / child.getWidth();
            double rightOffset = getRightBottomPos(rightMoveX);
            child.layout((int) (rightOffset - contentWidth), childTopPadding, (int) rightOffset, childTopPadding + contentHeight);
            // The tilt goes from -maxMoveDegree with no drag to 0 once the drag equals the card
            // width.
            child.setRotation((float) (-maxMoveDegree * (1 - rightMoveX)));
        }
    }

    /**
     * 根据移动的百分比计算当前view旋转移出时的左侧位置。
     *
     * @param moveX 当前view即将移动的百分比
     * @return 左侧位置
     */
    private double getLeftBottomPos(double moveX) {
        // leftLinePos is the width of the card's box rotated by maxMoveDegree (height times sine
        // plus width times cosine) plus the left padding; the card travels that far left per unit
        // of moveX.
        double leftLinePos = contentHeight * Math.cos((90 - maxMoveDegree) * Math.PI / 180)
                + contentWidth * Math.cos(maxMoveDegree * Math.PI / 180) + childLeftPadding;
        // The last term adds half the growth of the rotated box at the current tilt; at moveX 0
        // that term is 0 and the result is childLeftPadding.
        double leftPost = childLeftPadding - leftLinePos * moveX
                + ((contentHeight * Math.cos((90 - maxMoveDegree * (moveX)) * Math.PI / 180) + contentWidth * Math.cos(maxMoveDegree * (moveX) * Math.PI / 180)) - contentWidth) / 2;
        return leftPost;
    }

    /**
     * Right edge of the previous card for a drag fraction. The card slides toward contentWidth +
     * childLeftPadding, less half the extra width of its box tilted by maxMoveDegree*(1 - moveX).
     * At moveX 1 the tilt is 0 and the edge matches the front slot; at 0, on a 920x1760 card at 25
     * degrees, it is about -329.
     */
    private double getRightBottomPos(double moveX) {
        double width = contentWidth + childLeftPadding;
        return width * (moveX) - ((contentHeight * Math.cos((90 - maxMoveDegree * (1 - moveX)) * Math.PI / 180)
                + contentWidth * Math.cos((maxMoveDegree * (1 - moveX)) * Math.PI / 180)) - contentWidth) / 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The start is recorded here as well because, when a child took the ACTION_DOWN and a move
        // is intercepted, onTouchEvent never sees that gesture's ACTION_DOWN.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startX = ev.getX();
            startY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            //水平距离大于竖直距离且超过触摸阈值时拦截
            if (Math.abs(startX - ev.getX()) > Math.abs(startY - ev.getY()) * 1.0f && Math.abs(startX - ev.getX()) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setListener(OnCompoentPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The new tilt is used on the next layout, drag or animation; cards already placed keep their
     * current rotation.
     */
    public void setMaxMoveDegree(int value) {
        this.maxMoveDegree = value;
    }

    /**
     * Only stores the insets; contentWidth and contentHeight change only when onMeasure next sees
     * a different view size.
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        this.childLeftPadding = left;
        this.childRightPadding = right;
        this.childTopPadding = top;
        this.childBottomPadding = bottom;
    }

    public void setVerticalOffset(int value) {
        this.verticalOffset = value;
    }

    public void setDragable(boolean b) {
        this.dragable = b;
    }

    /**
     * Previous slot in the ring of four: 0 wraps to 3.
     */
    private int getLastIndex(int current) {
        if (current - 1 < 0) {
            return 3;
        } else {
            return current - 1;
        }
    }

    /**
     * Next slot in the ring of four: 3 wraps to 0.
     */
    private int getNextIndex(int current) {
        if (current + 1 > 3) {
            return 0;
        } else {
            return current + 1;
        }
    }
}
