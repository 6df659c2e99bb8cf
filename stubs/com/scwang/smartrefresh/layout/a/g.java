// Stand-in for SmartRefreshLayout's RefreshHeader interface under the obfuscated name
// com.scwang.smartrefresh.layout.a.g: the header handed to the header-moving listener.
package com.scwang.smartrefresh.layout.a;

public interface g {
}
