// Stand-in for SmartRefreshLayout's ScrollBoundaryDeciderAdapter under the obfuscated name
// com.scwang.smartrefresh.layout.impl.b (renamed b_2 by the decompiler): a(content) = canRefresh.
package com.scwang.smartrefresh.layout.impl;

import android.view.View;

public class b_2 {

    /** Whether a pull on {@code content} may start a refresh: by default, when it is scrolled to its top. */
    public boolean a(View content) {
        return !content.canScrollVertically(-1);
    }
}
