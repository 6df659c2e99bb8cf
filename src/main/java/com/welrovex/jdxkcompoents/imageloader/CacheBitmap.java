/*
 * Holds a decoded bitmap with its width and head flag; the constructor leaves file null and ifGif
 * false.
 */
package com.welrovex.jdxkcompoents.imageloader;

import android.graphics.Bitmap;

import java.io.File;

public class CacheBitmap {
	public boolean isHead;
	public int width;
	public Bitmap bitmap;
	public File file;
	public boolean ifGif=false;
	public CacheBitmap(Bitmap bitmap, int width, boolean isHead) {
		this.bitmap = bitmap;
		this.width = width;
		this.isHead = isHead;
	}
}
