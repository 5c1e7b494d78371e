/*
 * Stand-in for the union SDK (the host that loads this plug-in): the proxy application callbacks
 * that the host forwards to a channel's application.
 */
package com.obvadex.union.link;

import android.content.Context;
import android.content.res.Configuration;

public interface ISdkApplication {
    void onProxyAttachBaseContext(Context base);

    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration newConfig);

    void onApplicationPluginCreate(String name);
}
