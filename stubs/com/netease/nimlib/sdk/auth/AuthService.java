// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): login to the in-process chat service.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public class AuthService {

    private static volatile String account;

    /** Logs in with the given account; messages created afterwards come from it. */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        account = info.getAccount();
        return InvocationFuture.success(info);
    }

    /** The account of the last login, or null before any. */
    public static String loggedInAccount() {
        return account;
    }
}
