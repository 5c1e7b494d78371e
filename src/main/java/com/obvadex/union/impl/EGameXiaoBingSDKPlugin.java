/*
 * Connects the union plugin interface to KyzhLib for init, login, payment, role reporting and
 * exit. onApplicationCreate reads appid, appkey and paykey from the SDK params JSON, and onCreate
 * then passes them to KyzhLib.init, so onApplicationCreate must run first or init gets nulls.
 * Login is allowed only after the init callback has set isInited. The uid from the login dialog is
 * then verified on a background thread through tokenVerify before the user is stored and reported.
 * Role data is cached in fields, where empty values fall back to earlier or default ones, and is
 * then pushed to KyzhLib.
 */
package com.obvadex.union.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.link.AbsSdkPlugin;
import com.tellerel.sdk.dialog.ChooseAccountDialogKt;
import com.tellerel.sdk.init.KyzhLib;
import com.tellerel.sdk.listener.AccountListener;
import com.tellerel.sdk.listener.LogoutListener;
import com.tellerel.sdk.listener.PayListener;
import com.tellerel.sdk.listener.PushRoleListener;
import com.tellerel.sdk.listener.initListener;

import java.util.Hashtable;

import org.json.JSONObject;

public class EGameXiaoBingSDKPlugin extends AbsSdkPlugin {
    /**
     * Filled only by onApplicationCreate; a missing JSON key leaves this and any later key null.
     */
    private String mAppKey;
    private String mPaykey;
    //默认值
    private String zoneId = "1";
    private String serverName = "1服";
    /**
     * The role fields keep the values from the last onSubmitGameInfo call.
     */
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String appid;
    /**
     * Set only by the init success callback and never cleared; it gates login and onResume.
     */
    private boolean isInited;


    public EGameXiaoBingSDKPlugin(Context context) {
        super(context);
    }


    @Override
    public void onApplicationCreate(Application application) {
        // Keys are read in order, so a missing "paykey" leaves appid and mAppKey set but mPaykey
        // null; the exception is only printed.
        try {
            String sdkParamsStr = getSDKParams();
            JSONObject job = new JSONObject(sdkParamsStr);
            appid = job.getString("appid");
            mAppKey = job.getString("appkey");
            mPaykey = job.getString("paykey");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(final Activity activity) {
        super.onCreate(activity);

        // On init error only a log is written, isInited stays false, and every later login fails
        // with "SDK未初始化".
        KyzhLib.init(activity, appid, mAppKey, mPaykey, true, new initListener() {
            @Override
            public void success() {
                Log.i("egsdk", "初始化成功");
                isInited = true;
            }

            @Override
            public void error() {
                Log.i("egsdk", "初始化失败");

            }
        });
    }


    /**
     * This only checks the flag and does not retry init.
     */
    private void doSDKInit(final Activity activity) {
        if (isInited) {
            doSDKLogin(activity);
        } else {
            notifyLoginFailed("SDK未初始化");
        }
    }

    @Override
    public void login(final Activity activity) {
        doSDKInit(activity);
    }

    private void doSDKLogin(final Activity activity) {
        // The error callback only logs, so a failed login dialog sends no login notification.
        KyzhLib.startLoginDialog(false, new AccountListener() {
            @Override
            public void error(String s) {
                Log.e("egsdk", s + "----");
            }

            @Override
            public void success(String account, String uid) {
                Log.e("egsdk", account + "----" + uid);
                // The float view is bound before verification and is removed again in onDestroy.
                KyzhLib.bindFloatView(activity);
                tokenCheck(uid);
            }
        });

    }

    /**
     * 验证用户信息
     *
     * @param uid
     */
    private void tokenCheck(final String uid) {
        // Verification runs on a new thread, so the login success and failure notifications come
        // from that thread, not the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String useridString = createUniqueKey(uid);
                try {

                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    // tokenVerify gets the key made from the uid, and the raw uid goes in the
                    // params.
                    params.put("uid", uid);

                    TokenVerifyResponse resp = tokenVerify(getCurrentActivity(), useridString, params);
                    // A null response and an exception both report "登录失败."; a rejected response
                    // shows the server's message and reports it.
                    if (resp != null) {

                        if (resp.isSuccess()) {
                            UserInfo ui = createUsdkUserInfo(resp);
                            setCurrentUser(ui);
                            notifyLoginSuccess(ui);
                        } else {
                            showMsg(resp.getRespMsg());
                            notifyLoginFailed(resp.getRespMsg());
                        }

                    } else {
                        notifyLoginFailed("登录失败.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败.");
                }
            }
        });

        thread.start();
    }


    @Override
    public void pay(final Activity activity, PayInfo payInfo) {
        final String serverPayData = payInfo.getServerPayData();
        // Without server-side order data no payment is started and the pay failure callback fires.
        if (TextUtils.isEmpty(serverPayData)) {
            notifyPayFailed("支付失败.");
            return;
        }
        try {

            JSONObject job = new JSONObject(serverPayData);
            String  amount = job.getString("amount");
            // extinfo is optional and defaults to an empty string; a missing amount, cpOrderId or
            // serverId throws, aborts the payment and fires the pay failure callback.
            String  extinfo = job.optString("extinfo","");
            String  cpOrderId = job.getString("cpOrderId");
            String  serverId = job.getString("serverId");
            // The success string is ignored, and the error string is passed on as the failure
            // message.
            KyzhLib.startPay(activity, cpOrderId, serverId, amount, extinfo, new PayListener() {
                @Override
                public void success(String s) {
                    notifyPaySuccess();

                }

                @Override
                public void error(String s) {
                    notifyPayFailed(s);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("egsdk", e.getMessage() + "");
            notifyPayFailed("支付失败.");
        }
    }

    @Override
    public void exit(final Activity activity, RoleInfo roleInfo, final OnExitListener exitListener) {
        // Exit waits for confirmation; cancelling only dismisses the dialog and never calls
        // exitListener.
        AlertDialog exitDialog = new AlertDialog.Builder(activity).create();
        exitDialog.setTitle("退出游戏");
        exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The process ends only after logout succeeds. On logout error nothing happens and
                // the app stays open.
                KyzhLib.logOut(new LogoutListener() {
                    @Override
                    public void success() {
                        if (exitListener != null) {
                            // The listener is told before the activities finish and the process is
                            // killed, while the app is still running.
                            exitListener.onSdkExit();
                        }
                        finishAllActivitys();
                        killProcess();
                    }

                    @Override
                    public void error(String s) {

                    }
                });

            }
        });
        exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        exitDialog.show();

    }




    @Override
    public void onEnterGame(RoleInfo roleInfo) {
        // Entering the game and changing the role both report through onSubmitGameInfo.
        onSubmitGameInfo(roleInfo);
    }

    @Override
    public void onRoleInfoChange(RoleInfo roleInfo) {
        onSubmitGameInfo(roleInfo);
    }



    public void onSubmitGameInfo(RoleInfo gameInfo) {
        // An empty serverId keeps the previous zoneId; on a first call with "" it stays "1".
        zoneId = TextUtils.isEmpty(gameInfo.getServerId()) ? zoneId : gameInfo.getServerId();
        try {
            // If this getter throws, the previous roleId is kept.
            roleId = gameInfo.getRoleId();
        }catch (Exception e){}
        // Fallbacks chain off the fields just set: with empty roleName, serverName and serverId,
        // roleName becomes roleId, and serverName becomes zoneId, for example "1".
        roleName = TextUtils.isEmpty(gameInfo.getRoleName()) ? roleId : gameInfo.getRoleName();
        roleLevel = TextUtils.isEmpty(gameInfo.getRoleLevel()) ? "1" : gameInfo.getRoleLevel();
         serverName = TextUtils.isEmpty(gameInfo.getServerName()) ? zoneId :gameInfo.getServerName();

        // The fourth argument is always an empty string, and both callbacks ignore the result.
        KyzhLib.pushRoleInfo(roleName, roleId, roleLevel, "", zoneId, serverName, new PushRoleListener() {
            @Override
            public void success() {
            }

            @Override
            public void error(String s) {
            }
        });
    }


    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Resume is forwarded to KyzhLib only after init has succeeded.
        if (isInited) {
            KyzhLib.onResume(activity, new LogoutListener() {
                @Override
                public void success() {

                }

                @Override
                public void error(String s) {

                }
            });
        }

    }



    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Removes the float view bound at login for this activity and closes the choose-account
        // dialog.
        KyzhLib.logOutFloatView(activity);
        ChooseAccountDialogKt.dismissChooseAccountDialog();
    }
}
