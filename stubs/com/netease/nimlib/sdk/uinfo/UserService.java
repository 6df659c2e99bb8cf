// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): user profiles. No profile service
// exists here, so a fetched user is known under the name of its account.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService {

    private final Map<String, UserInfo> users = new HashMap<>();

    /** The profile fetched before for account, or null. */
    public UserInfo getUserInfo(String account) {
        return users.get(account);
    }

    public InvocationFuture<List<UserInfo>> fetchUserInfo(List<String> accounts) {
        List<UserInfo> fetched = new ArrayList<>();
        for (String account : accounts) {
            UserInfo info = users.get(account);
            if (info == null) {
                info = new UserInfo(account, account);
                users.put(account, info);
            }
            fetched.add(info);
        }
        return InvocationFuture.success(fetched);
    }
}
