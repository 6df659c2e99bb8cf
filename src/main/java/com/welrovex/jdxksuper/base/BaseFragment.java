/*
 * Gives fragments hosted in a BaseActivity a loading dialog, request lists that are torn down in
 * onDestroy, a one-shot lazy load hook and MusicStateListener callbacks that subclasses override.
 * onAttach captures the host, onCreate builds the dialog from it, and onActivityCreated adds the
 * fragment to the host's listener list, which onDestroy undoes. Both casts require the host to
 * extend BaseActivity.
 */
package com.welrovex.jdxksuper.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welrovex.jdxksuper.global.LoadingDialog;
import com.welrovex.jdxksuper.net.BaseJsonRequest;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.widget.audio.MusicStateListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseFragment extends Fragment implements MusicStateListener {
    /**
     * Captured in onAttach, which runs before onCreate builds the loading dialog from it.
     */
    public AppCompatActivity hostActivity;
    // pending requests, destroyed in onDestroy
    private ArrayList<BaseRequest> requests;
    private ArrayList<BaseJsonRequest> jsonRequests;
    private ArrayList<AsyncTask> requestTasks;

    public LoadingDialog commonPopUp;

    /**
     * This flag and userVisible must both be true for tryLazyLoad to fire; both are reset after a
     * load.
     */
    private boolean created;
    private boolean userVisible;


    /**
     * True between onActivityCreated and onDestroy; the listener callbacks below return early
     * outside that window.
     */
    public boolean activityReady;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requests = new ArrayList<>();
        jsonRequests = new ArrayList<>();
        requestTasks = new ArrayList<>();

        commonPopUp = new LoadingDialog(hostActivity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
        // Runs after created is set, so a fragment already marked visible loads at this point.
        tryLazyLoad();
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        activityReady = true;
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        tryLazyLoad();
    }

    public void onLazyLoad() {

    }

    /**
     * Calls onLazyLoad once both flags are set, in either order: a visible hint that arrives
     * before onActivityCreated waits for it, and the other way round. Clearing both means later
     * visibility changes cause no load until onActivityCreated sets created again.
     */
    private void tryLazyLoad() {
        if (created && userVisible) {
            onLazyLoad();
            created = false;
            userVisible = false;
        }
    }

    /**
     * Not called by any lifecycle method here; a subclass calls trackPageStart and trackPageEnd in
     * pairs, and both use the same class name.
     */
    public void trackPageStart() {
        MobclickAgent.onPageStart(getClass().getName());
    }

    public void trackPageEnd() {
        MobclickAgent.onPageEnd(getClass().getName());
    }

    /**
     * Dismisses the dialog, destroys or cancels every tracked request and task, then leaves the
     * host's listener list; getActivity() must still return the host at this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        commonPopUp.dismiss();
        destroyRequests();
        destroyJsonRequests();
        cancelRequestTasks();
        ((BaseActivity) getActivity()).removeMusicStateListenerListener(this);
        activityReady = false;
    }

    public void addRequest(BaseRequest request) {
        requests.add(request);
    }

    public void addJsonRequest(BaseJsonRequest request) {
        jsonRequests.add(request);
    }

    private void destroyRequests() {
        for (BaseRequest request : requests) {
            if (request != null) {
                request.destory();
            }
        }
        requests.clear();
    }

    private void destroyJsonRequests() {
        for (BaseJsonRequest request : jsonRequests) {
            if (request != null) {
                request.destory();
            }
        }
        jsonRequests.clear();
    }

    private void cancelRequestTasks() {
        for (AsyncTask task : requestTasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
        requestTasks.clear();
    }

    @Override
    public void onMetaChanged() {
        if (!activityReady){
            return;
        }
    }

    @Override
    public void onQueueChanged() {
        if (!activityReady){
            return;
        }
    }

    @Override
    public void onPlayStateChanged() {
        if (!activityReady){
            return;
        }
    }

    @Override
    public void onBookVerifySuccess(long courseId) {
        if (!activityReady){
            return;
        }
    }

    @Override
    public void onPreparing(boolean isPreparing) {
        if (!activityReady){
            return;
        }
    }

    @Override
    public void onLoading() {
        if (!activityReady){
            return;
        }
    }

    @Override
    public void onAudioCompletion() {
        if (!activityReady){
            return;
        }
    }

    @Override
    public void onOpenCurrentMusic() {
        if (!activityReady){
            return;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
