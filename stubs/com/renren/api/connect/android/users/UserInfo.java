package com.renren.api.connect.android.users;

/**
 * Stand-in for the Renren SDK's user record (the SDK is not served by any registry).
 */
public class UserInfo {
    private final String name;

    public UserInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
