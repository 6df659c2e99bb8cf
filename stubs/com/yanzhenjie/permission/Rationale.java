// Stand-in for AndPermission's Rationale (com.yanzhenjie.permission; the app's PermissionRationale is
// one): explains to the user why permissions are asked again, then goes on or gives up.
package com.yanzhenjie.permission;

import android.content.Context;

public interface Rationale<T> {

    /** Shows the explanation for {@code data}; then calls {@code executor.execute()} or {@code cancel()}. */
    void showRationale(Context context, T data, RequestExecutor executor);
}
