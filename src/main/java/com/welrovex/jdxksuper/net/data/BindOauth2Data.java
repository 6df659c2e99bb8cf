package com.welrovex.jdxksuper.net.data;


/**
 * Sent by bindOauth2 (POST /users/wechat/oauth2/bind), oauth2Login (POST /users/wechat/oauth2).
 */
public class BindOauth2Data extends BaseJsonRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return DoLoginData.LoginData.class;
    }
}
