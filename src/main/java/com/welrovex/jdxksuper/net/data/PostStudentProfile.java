package com.welrovex.jdxksuper.net.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sent by postProfile (POST /users/profile).
 */
public class PostStudentProfile extends BaseJsonRequestData {
    public String avatar;

    @Override
    public Class<?> getResponseDataClass() {
        return DoLoginData.LoginData.class;
    }

    /**
     * Builds the JSON body (jsonObject) from the fields; call it after setting them.
     */
    public void toParams() {
        jsonObject = new JSONObject();
        try {
            jsonObject.put("avatar", avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
