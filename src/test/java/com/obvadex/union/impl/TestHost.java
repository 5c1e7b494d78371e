/*
 * Builds a fresh setup for each test. It starts a ChannelServer on the port of the SDK's server
 * URL, runs the proxy application and the plug-in with the given SDK params, and creates a game
 * activity. Tests drive the SDK's dialogs by view names resolved through CPResourceUtil, advance
 * the main looper with waitFor, and read the plug-in's answers from heard.
 */
package com.obvadex.union.impl;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvadex.union.api.UnionSdkListener;
import com.obvadex.union.api.UserInfo;
import com.tellerel.sdk.beans.SmallBeanItem;
import com.tellerel.sdk.utils.CPResourceUtil;
import com.tellerel.server.ChannelServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the tests and the example: starts the channel server stand-in, runs
 * the proxy application and creates the plug-in and the game's activity as the union SDK does.
 */
public class TestHost implements UnionSdkListener {
    /**
     * These are the game keys and the player registered with the server in the constructor. params
     * builds the SDK params from the first three.
     */
    public static final String APPID = "1001";
    public static final String APPKEY = "app-key-1001";
    public static final String PAYKEY = "pay-key-1001";
    public static final String PLAYER = "player1";
    public static final String PASSWORD = "secret1";

    public final ChannelServer server;
    public final EGameXiaoBingApplication application;
    public final EGameXiaoBingSDKPlugin plugin;
    public final Activity activity;
    /** What the host heard, in order. */
    public final List<String> heard = new CopyOnWriteArrayList<>();

    public static String params(String appid, String appkey, String paykey) {
        // Values go in without escaping, so they must not hold quotes or backslashes.
        return "{\"appid\":\"" + appid + "\",\"appkey\":\"" + appkey + "\",\"paykey\":\"" + paykey + "\"}";
    }

    public TestHost(String sdkParams) throws Exception {
        Application host = RuntimeEnvironment.getApplication();
        URI url = URI.create(host.getString(host.getResources().getIdentifier("kyzh_server_url", "string", host.getPackageName())));
        // The server starts first, on the port of the same kyzh_server_url that UserRequest posts
        // to, so requests made during set-up reach it.
        server = new ChannelServer(url.getPort()).game(APPID, APPKEY, PAYKEY).account(PLAYER, PASSWORD).start();
        application = new EGameXiaoBingApplication();
        application.onProxyAttachBaseContext(host);
        application.onProxyCreate();
        plugin = new EGameXiaoBingSDKPlugin(host);
        plugin.setSDKParams(sdkParams);
        plugin.setUnionSdkListener(this);
        plugin.onApplicationCreate(host);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onCreate(activity);
    }

    /** Runs the main looper's posted work until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // There is a ten-second deadline. Each round idles the main looper so posted answers run,
        // then sleeps 5 ms to let request threads progress, so an answer taking 50 ms needs about
        // ten rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle runs any work posted by the step that met the condition.
        shadowOf(getMainLooper()).idle();
    }

    public static int id(String name) {
        return CPResourceUtil.getId(name);
    }

    /** The newest shown dialog that holds the named view. */
    public static Dialog dialogWith(String viewName) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches newest first and only among showing dialogs, so a dismissed earlier copy is
        // skipped. Returns null when no dialog holds the view.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.findViewById(id(viewName)) != null) {
                return dialog;
            }
        }
        return null;
    }

    public static void click(Dialog dialog, String viewName) {
        // Throws a NullPointerException if the dialog or the view is missing.
        dialog.findViewById(id(viewName)).performClick();
    }

    public static void type(Dialog dialog, String viewName, String text) {
        ((EditText) dialog.findViewById(id(viewName))).setText(text);
    }

    /** Waits for init, opens the login dialog, types the account and password and taps login. */
    public void startLogin(String account, String password) throws InterruptedException {
        // Times out after ten seconds if init never logged success.
        waitFor(TestHost::inited);
        plugin.login(activity);
        Dialog login = dialogWith("btLogin");
        type(login, "etAccount", account);
        type(login, "etPassword", password);
        click(login, "btLogin");
    }

    /** Signs the player in, adds a small account and chooses it; returns its uid. */
    public String loginWithSmallAccount() throws InterruptedException {
        startLogin(PLAYER, PASSWORD);
        waitFor(() -> dialogWith("bjkyzh_myList") != null);
        // The list is taken from the choose dialog so the same view is watched while it refreshes
        // after the add.
        ListView list = dialogWith("bjkyzh_myList").findViewById(id("bjkyzh_myList"));
        click(dialogWith("bjkyzh_myList"), "iv_add");
        type(dialogWith("et_userName"), "et_userName", "alt1");
        click(dialogWith("et_userName"), "btn_bc");
        // Waits until the refreshed list shows exactly one row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        String uid = ((SmallBeanItem) list.getAdapter().getItem(0)).getUid();
        // A fresh row built by the adapter gets the same click listener, so clicking it answers
        // the pending login without touching the visible list.
        list.getAdapter().getView(0, null, list).findViewById(id("btn_login_xiaohao")).performClick();
        waitFor(() -> !heard.isEmpty());
        return uid;
    }

    public static boolean inited() {
        // True once any egsdk log line is the init success message.
        return org.robolectric.shadows.ShadowLog.getLogsForTag("egsdk").stream().anyMatch(l -> l.msg.equals("初始化成功"));
    }

    public View floatView() {
        return activity.findViewById(android.R.id.content).findViewWithTag("kyzh_float_view");
    }

    public void stop() {
        server.stop();
    }

    @Override
    public void onLoginSuccess(UserInfo user) {
        // The tests compare these strings, for example "login success " followed by the uid.
        heard.add("login success " + user.getUid());
    }

    @Override
    public void onLoginFailed(String msg) {
        heard.add("login failed " + msg);
    }

    @Override
    public void onPaySuccess() {
        heard.add("pay success");
    }

    @Override
    public void onPayFailed(String msg) {
        heard.add("pay failed " + msg);
    }
}
