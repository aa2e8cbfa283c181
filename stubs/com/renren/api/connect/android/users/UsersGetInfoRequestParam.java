package com.renren.api.connect.android.users;

/**
 * Stand-in for the Renren SDK's users.getInfo parameters (the SDK is not served by any registry).
 * Null uids ask for the signed-in user.
 */
public class UsersGetInfoRequestParam {
    private final String[] uids;

    public UsersGetInfoRequestParam(String[] uids) {
        this.uids = uids;
    }

    public String[] getUids() {
        return uids;
    }
}
