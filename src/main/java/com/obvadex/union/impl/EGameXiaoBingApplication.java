/*
 * Forwards the host's proxy lifecycle calls for attaching the base context, creation and
 * configuration changes to the matching KyzhApplication callbacks, so the SDK application sees
 * them; plugin-create notices are ignored.
 */
package com.obvadex.union.impl;

import android.content.Context;
import android.content.res.Configuration;

import com.obvadex.union.link.ISdkApplication;
import com.tellerel.sdk.KyzhApplication;

public class EGameXiaoBingApplication extends KyzhApplication implements ISdkApplication {
    @Override
    public void onProxyAttachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onProxyCreate() {
        super.onCreate();
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onApplicationPluginCreate(String name) {
    }
}
