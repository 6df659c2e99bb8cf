/*
 * Animates the bar toward a target value: a worker thread steps the progress one unit every 10 ms
 * and posts each step to a Handler, which applies it. A generation counter lets a newer
 * setMyProgress call cancel older animations.
 */
package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AnimProgressBar extends ProgressBar {

    /**
     * Bumped by each setMyProgress call; steps tagged with an older value are ignored.
     */
    private volatile int generation;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == generation) {
                setProgress(msg.what);
            }
        }
    };

    public AnimProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyProgress(float progress) {
        final int change = ((int) progress) - getProgress();
        final int gen = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int base = getProgress();
                // For progress 30 and target 33.9, change is 3, so three steps post 31, 32 and 33.
                for (int i = 0; i < Math.abs(change) && gen == generation; i++) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                    base += change > 0 ? 1 : -1;
                    handler.sendMessage(handler.obtainMessage(base, gen, 0));
                }
            }
        }).start();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }
}
