/*
 * Carries the login credentials as a JSON body built by toParams, and maps the reply to LoginData,
 * which holds the user id, token and profile fields.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sent by login (POST /users/login).
 */
public class DoLoginData extends BaseJsonRequestData {
    public String phone;
    public String password;

    @Override
    public Class<?> getResponseDataClass() {
        return LoginData.class;
    }

    /**
     * Builds the JSON body (jsonObject) from the fields; call it after setting them.
     */
    public void toParams() {
        // A fresh JSONObject on each call, so calling toParams twice rebuilds the body rather than
        // adding to it.
        jsonObject = new JSONObject();
        try {
            // org.json removes a key whose value is null, so a null phone or password is left out
            // of the body.
            jsonObject.put("phone", phone);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class LoginData extends BaseResponseData {
        public long uid;
        public String token;
        public String phoneNumber;
        public String unionId;
        public String uno;
        public String nick;
        public String avatar;
        public String gender;
        public long latestStudyTime;
        public double totalStudyHours;
    }
}
