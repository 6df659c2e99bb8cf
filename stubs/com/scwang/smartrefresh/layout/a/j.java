// Stand-in for SmartRefreshLayout's RefreshLayout interface under the obfuscated name
// com.scwang.smartrefresh.layout.a.j: the layout handed to the refresh listener.
package com.scwang.smartrefresh.layout.a;

public interface j {
}
