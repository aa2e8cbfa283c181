package com.renren.api.connect.android.users;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the Renren SDK's users.getInfo reply (the SDK is not served by any registry):
 * the users of the JSON array the service answered with.
 */
public class UsersGetInfoResponseBean {
    private final List<UserInfo> users = new ArrayList<UserInfo>();

    public UsersGetInfoResponseBean(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            users.add(new UserInfo(array.getJSONObject(i).getString("name")));
        }
    }

    public List<UserInfo> getUsersInfo() {
        return users;
    }
}
