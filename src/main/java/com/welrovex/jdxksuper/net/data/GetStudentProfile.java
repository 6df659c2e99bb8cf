/*
 * Describes the request for the user's profile, which sends no parameters. It reuses
 * DoLoginData.LoginData as its response type, so profile and login results share one shape.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getProfile (GET /users/profile).
 */
public class GetStudentProfile extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return DoLoginData.LoginData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "";
    }
}
