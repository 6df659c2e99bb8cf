package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.view.ViewGroup;

import com.welrovex.jdxksuper.widget.EmptyView;

/**
 * Shows loading, error and content states of a whole screen through an EmptyView laid over the
 * activity's content. The error state's retry button is empty_ll_refresh_layout; taps go to the
 * listener given here.
 */
public class PageStateHelper {

    private Activity activity;
    private EmptyView emptyView;

    public PageStateHelper(Activity activity, EmptyView.EmptyViewClickListener listener) {
        this.activity = activity;
        this.emptyView = new EmptyView(activity);
        emptyView.setEmptyViewClickListener(listener);
    }

    /**
     * Lays the (still hidden) state view over the screen. The show methods do this themselves
     * when needed.
     */
    public void init() {
        if (emptyView != null && emptyView.getParent() == null && activity != null) {
            emptyView.attachTo(activity.findViewById(android.R.id.content));
        }
    }

    public void showLoading() {
        show(3);
    }

    /**
     * Hides the state view so the loaded page shows.
     */
    public void showContent() {
        show(2);
    }

    /**
     * The load failed: an error with a retry button.
     */
    public void showError() {
        show(4);
    }

    private void show(int state) {
        if (emptyView == null) {
            return;
        }
        init();
        emptyView.setState(state);
    }

    /**
     * Takes the state view off the screen.
     */
    public void dismiss() {
        if (emptyView != null && emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
    }

    /**
     * Lets go of the view, its listener and the activity. The helper does nothing afterwards.
     */
    public void release() {
        if (emptyView != null) {
            emptyView.setEmptyViewClickListener(null);
        }
        emptyView = null;
        activity = null;
    }
}
