/*
 * Reports the progress, success or failure of one image load.
 */
package com.welrovex.jdxkcompoents.listener;

public interface OnLoadImageListener {
	public void onProgress(float max); //需要切到UI线程

	public void onLoadSuccess();//需要切到UI线程

	public void onLoadFailed();//需要切到UI线程
}
