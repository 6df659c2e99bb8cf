/*
 * Single no-argument callback fired when a link page finishes.
 */
package com.welrovex.jdxkcompoents.listener;

public interface OnLinkPageFinishListener {
    public void onLinkPageFinish();
}
