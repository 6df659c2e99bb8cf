// Stand-in for SmartRefreshLayout's OnRefreshListener under the obfuscated name
// com.scwang.smartrefresh.layout.c.d: a_(layout) = onRefresh(layout).
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.j;

public interface d {
    void a_(j refreshLayout);
}
