/*
 * Stand-in for the union SDK (the host that loads this plug-in): the signed-in player as the host
 * knows it.
 */
package com.obvadex.union.api;

public class UserInfo {
    private final String userId;
    private final String uid;

    public UserInfo(String userId, String uid) {
        this.userId = userId;
        this.uid = uid;
    }

    /** The channel's uid. */
    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + ", uid=" + uid + "}";
    }
}
