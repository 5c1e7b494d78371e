/*
 * Stand-in for the union SDK (the host that loads this plug-in): what the host hears from a
 * channel plug-in.
 */
package com.obvadex.union.api;

public interface UnionSdkListener {
    void onLoginSuccess(UserInfo user);

    void onLoginFailed(String msg);

    void onPaySuccess();

    void onPayFailed(String msg);
}
