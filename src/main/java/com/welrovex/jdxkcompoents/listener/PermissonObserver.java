/*
 * Receives a permission request result as a request code and a title.
 */
package com.welrovex.jdxkcompoents.listener;

public interface PermissonObserver {
    void onPermissonResult(int requestCode, String title);
}
