/*
 * A ListView that scrolls itself slowly while attached. Attaching starts a single-thread scheduler
 * that, after 100 ms and then every 20 ms, has a static task send a message to a GlobalHandlers
 * handler; the handler scrolls the list by one pixel. Detaching cancels the schedule, shuts down
 * the executor and clears any queued messages.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;

import com.welrovex.jdxksuper.adapter.ScrollImageAdapter;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScrollableImageView extends ListView {
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> scrollFuture;
    private AutoScrollTask scrollTask;

    public ScrollableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdapter();
    }

    public ScrollableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    private void initAdapter(){
        setAdapter(new ScrollImageAdapter());
    }

    public void startAutoScroll(){
        // The null check makes repeated starts do nothing; stopAutoScroll nulls the field so a
        // later attach can start again.
        if(scheduler==null) {
            scheduler = Executors.newScheduledThreadPool(1);
            scrollTask=new AutoScrollTask(this);
            scrollFuture= scheduler.scheduleAtFixedRate(scrollTask, 100, 20, TimeUnit.MILLISECONDS);
        }
    }

    public void stopAutoScroll(){
        if(scrollFuture!=null) {
            // The future is cancelled and the executor shut down before queued messages are
            // removed, so no new message arrives after the queue is cleared.
            scrollFuture.cancel(true);
            scrollFuture=null;
        }
        if(scheduler!=null) {
            scheduler.shutdown();
            scheduler=null;
        }

        if(scrollTask!=null) {
            if(scrollTask.messageHandler!=null) {
                scrollTask.messageHandler.removeCallbacksAndMessages(null);
            }
            scrollTask = null;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    /**
     * A static class holding only the list, so the task keeps no hidden reference to the enclosing
     * view.
     */
    private static class AutoScrollTask implements MessageCallback,Runnable{
        private ListView listView;
        private int scrollStep = 1;
        public GlobalHandlers.ActivityHandler messageHandler = new GlobalHandlers.ActivityHandler(this);

        public AutoScrollTask(ListView listView){
            this.listView=listView;
        }

        @Override
        public void run() {
            // The pool thread only sends a message; the scroll itself happens in handleMessage
            // through the handler.
            messageHandler.sendEmptyMessage(1);
        }

        @Override
        public void handleMessage(Message msg) {
            // Scrolls by scrollStep (1 pixel) with zero duration, so the 20 ms tick rate sets the
            // speed: about 50 pixels a second.
            listView.smoothScrollBy(scrollStep, 0);
        }
    }
}
