package com.welrovex.jdxksuper.net.data;


/**
 * Sent by bindPhone (POST /users/phone/bind).
 */
public class BindPhoneData extends BaseJsonRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return DoLoginData.LoginData.class;
    }
}
