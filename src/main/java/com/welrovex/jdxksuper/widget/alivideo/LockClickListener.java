package com.welrovex.jdxksuper.widget.alivideo;

import android.view.View;

/**
 * The lock button of a full screen player was tapped; isLocked is the new state.
 */
public interface LockClickListener {

    void onLockClick(View view, boolean isLocked);
}
