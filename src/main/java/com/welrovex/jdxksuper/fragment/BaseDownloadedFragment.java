package com.welrovex.jdxksuper.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.task.async.base.SimpleAsyncTask;
import com.welrovex.jdxksuper.activity.DownLoadedActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.callback.DataUpdateListener;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.widget.EmptyView;

/**
 * A tab of the downloads screen (DownLoadedActivity): a list of downloaded lessons loaded in the
 * background, with edit mode, selection and deletion driven by the screen.
 */
public abstract class BaseDownloadedFragment extends BaseFragment implements MessageCallback {

    /** Sent by loadTask once the list is read. */
    protected static final int MSG_LOADED = 1010;

    protected Activity activity;
    protected DownLoadedActivity downloadActivity;
    protected View rootView;
    protected ListView listView;
    public EmptyView emptyView;
    public DataUpdateListener listener;
    protected SimpleAsyncTask loadTask;
    protected GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    public void setCallback(DataUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_LOADED) {
            refreshList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /** Shows the list just loaded. */
    public abstract void refreshList();

    public abstract void toggleEditMode();

    public abstract void selectAll();

    public abstract void deselectAll();

    public abstract void deleteSelected();

    public abstract boolean hasCheckedItems();

    /** Deletes one item, confirmed in its long-press dialog. */
    public abstract void deleteItem(Object data);

    public abstract boolean isListEmpty();
}
