/*
 * Runs one whole session of the channel plug-in in a single Robolectric test, in the order a host
 * would drive it: proxy application callbacks and plug-in creation, splash, init, login, role
 * report, pay, destroy, and exit on a fresh activity. Nothing is asserted. Each step prints what
 * the host observed. Results that arrive on another thread are awaited with waitFor before they
 * are read. The order of host.heard matters: entry 0 is the login outcome and entry 1 the pay
 * outcome.
 */
package com.obvadex.union.impl;

import static com.obvadex.union.impl.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
        // The proxy application gets the plug-in's class name as a string, not an instance.
        host.application.onApplicationPluginCreate(EGameXiaoBingSDKPlugin.class.getName());
        System.out.println("[host] server stand-in started with game " + TestHost.APPID + " and account " + TestHost.PLAYER);
        System.out.println("[host] proxy application attached and created; plug-in created with " + host.plugin.getSDKParams());

        // setup() takes the activity through create, start and resume, so its content frame exists
        // before showSplash adds to it.
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        new EGameXiaoBingSplashPlugin(RuntimeEnvironment.getApplication()).showSplash(splash);
        FrameLayout content = splash.findViewById(android.R.id.content);
        // addContentView appends, so the splash image is expected as the content frame's last
        // child.
        ImageView image = (ImageView) content.getChildAt(content.getChildCount() - 1);
        // The drawable's source resource id, turned back into its entry name, shows which
        // orientation's image was chosen.
        System.out.println("[host] splash shown: " + splash.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId()));

        // Init finishes asynchronously, and the first egsdk log entry is read as its result, so at
        // least one entry must exist first.
        waitFor(() -> !ShadowLog.getLogsForTag("egsdk").isEmpty());
        System.out.println("[host] init: " + ShadowLog.getLogsForTag("egsdk").get(0).msg);

        // Makes host.activity the plug-in's current activity before login.
        host.plugin.onResume(host.activity);
        System.out.println("[player] types " + TestHost.PLAYER + " / " + TestHost.PASSWORD + ", adds small account alt1 and chooses it");
        host.loginWithSmallAccount();
        System.out.println("[host] heard: " + host.heard.get(0) + " (float view shown: " + (host.floatView() != null) + ")");
        host.plugin.onEnterGame(new RoleInfo("s1", "Server One", "r1001", "Hero", "12"));
        // server.role stays null until the role report reaches the server.
        waitFor(() -> host.server.role(TestHost.PLAYER) != null);
        System.out.println("[host] role reported; the server keeps " + host.server.role(TestHost.PLAYER));

        String order = "{\"amount\":\"6\",\"cpOrderId\":\"order-1\",\"serverId\":\"s1\"}";
        host.plugin.pay(host.activity, new PayInfo(order));
        System.out.println("[player] confirms: " + ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pay outcome arrives asynchronously as the second heard entry.
        waitFor(() -> host.heard.size() > 1);
        System.out.println("[host] heard: " + host.heard.get(1) + " (the server stand-in leaves orders unpaid)");

        host.plugin.onDestroy(host.activity);
        System.out.println("[host] activity destroyed (float view shown: " + (host.floatView() != null) + ")");

        // A new activity is needed because host.activity was destroyed, and onCreate registers it
        // so exit has one to finish.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        host.plugin.onCreate(game);
        host.plugin.exit(game, null, () -> System.out.println("[host] heard: onSdkExit"));
        System.out.println("[player] confirms exit");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // isFinishing turns true once finish() is called on the activity.
        waitFor(game::isFinishing);
        System.out.println("[host] game activity finished: " + game.isFinishing());
        host.stop();
    }
}
