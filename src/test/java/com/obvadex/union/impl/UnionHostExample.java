package com.obvadex.union.impl;

import static com.obvadex.union.impl.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the union host's part with the plug-in against the channel server stand-in,
 * typing the player's input where a dialog waits for it, and prints what the host hears.
 * Run it with: mvn -B test -Dtest=UnionHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnionHostExample {

    @Test
    public void run() throws Exception {
        TestHost host = new TestHost(TestHost.params(TestHost.APPID, TestHost.APPKEY, TestHost.PAYKEY));
        host.application.onProxyConfigurationChanged(host.activity.getResources().getConfiguration());
        host.application.onApplicationPluginCreate(EGameXiaoBingSDKPlugin.class.getName());
        System.out.println("[host] server stand-in started with game " + TestHost.APPID + " and account " + TestHost.PLAYER);
        System.out.println("[host] proxy application attached and created; plug-in created with " + host.plugin.getSDKParams());

        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        new EGameXiaoBingSplashPlugin(RuntimeEnvironment.getApplication()).showSplash(splash);
        FrameLayout content = splash.findViewById(android.R.id.content);
        ImageView image = (ImageView) content.getChildAt(content.getChildCount() - 1);
        System.out.println("[host] splash shown: " + splash.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId()));

        waitFor(() -> !ShadowLog.getLogsForTag("egsdk").isEmpty());
        System.out.println("[host] init: " + ShadowLog.getLogsForTag("egsdk").get(0).msg);

        host.plugin.onResume(host.activity);
        System.out.println("[player] types " + TestHost.PLAYER + " / " + TestHost.PASSWORD + ", adds small account alt1 and chooses it");
        host.loginWithSmallAccount();
        System.out.println("[host] heard: " + host.heard.get(0) + " (float view shown: " + (host.floatView() != null) + ")");
        host.plugin.onDestroy(host.activity);
        System.out.println("[host] activity destroyed (float view shown: " + (host.floatView() != null) + ")");
        host.stop();
    }
}
