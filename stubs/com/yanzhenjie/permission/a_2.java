// Stand-in for AndPermission's Action under the obfuscated name com.yanzhenjie.permission.a
// (renamed a_2 by the decompiler): a(data) = onAction(data), the app's granted / denied callback.
package com.yanzhenjie.permission;

public interface a_2<T> {
    void a(T data);
}
