/*
 * Tracks one pending image load. The key and head flag identify it, and it gathers the ImageViews
 * and OnLoadImageListeners waiting on it, each added at most once by equals.
 */
package com.welrovex.jdxkcompoents.imageloader;

import android.widget.ImageView;

import com.welrovex.jdxkcompoents.listener.OnLoadImageListener;
import com.welrovex.jdxkcompoents.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ImageLoader {
	public boolean isHead;
	public String key;
	/*使用该图片的ImageView*/
	public ArrayList<ImageView> mViews;
	/*图片加载监听*/
	public ArrayList<OnLoadImageListener> mListeners;
	
	public ImageLoader(String key, boolean isHead) {
		mViews = new ArrayList<ImageView>();
		mListeners = new ArrayList<OnLoadImageListener>();
		this.key = key;
		this.isHead = isHead;
	}

	public String getKey() {
		// The head flag becomes a suffix, so key "a" gives "a1" for a head image and "a0"
		// otherwise.
		return key+getTypePostFix(isHead);
	}

	public boolean checkKey(String key, boolean isHead){
		// When Util.isEmpty reports either key, there is no match, even if both keys are equal.
		if (Util.isEmpty(this.key) || Util.isEmpty(key)) {
			return false;
		}else{
			return this.key.equals(key) && this.isHead == isHead;
		}
	}

	/**
	 * Returns the live list, so a caller's changes alter this loader.
	 */
	public List<ImageView> getViews() {
		return mViews;
	}
	
	public void clearViews() {
		mViews.clear();
	}

	public boolean cancelView(ImageView view) {
		// Returns true whenever no views remain, even if the given view was never in the list.
		int index = mViews.indexOf(view);
		if (index >= 0) {
			mViews.remove(index);
		}
		if (mViews.size() == 0){
			return true;
		}
		return false;
	}

	public void addView(ImageView view) {
		if (!mViews.contains(view)) {
			mViews.add(view);
		}
	}

	public void addListener(OnLoadImageListener l) {
		if (!mListeners.contains(l)) {
			mListeners.add(l);
		}
	}

	public ArrayList<OnLoadImageListener> getmListeners() {
		return mListeners;
	}

	public void clearListeners(){
		mListeners.clear();
	}
	
	private String getTypePostFix(boolean isHead) {
		return isHead ? "1" : "0";
	}
	
}
