/*
 * Stand-in for the union SDK (the host that loads this plug-in): the base class of a channel's
 * plug-in. It keeps the activities the host hands on, relays the plug-in's results to the one
 * listener that the host sets, and stands in for the union's sign-in server in tokenVerify.
 */
package com.obvadex.union.link;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UnionSdkListener;
import com.obvadex.union.api.UserInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class AbsSdkPlugin {
    private final Context context;
    private final List<Activity> activities = new ArrayList<>();
    private Activity currentActivity;
    private String sdkParams = "{}";
    private UnionSdkListener listener;
    private UserInfo currentUser;

    public AbsSdkPlugin(Context context) {
        this.context = context;
    }

    /** The channel parameters JSON, as the host read it from the game's configuration. */
    public void setSDKParams(String sdkParams) {
        this.sdkParams = sdkParams;
    }

    public String getSDKParams() {
        return sdkParams;
    }

    public void setUnionSdkListener(UnionSdkListener listener) {
        this.listener = listener;
    }

    public void onApplicationCreate(Application application) {
    }

    public void onCreate(Activity activity) {
        activities.add(activity);
        currentActivity = activity;
    }

    public void onResume(Activity activity) {
        currentActivity = activity;
    }

    public void onDestroy(Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener exitListener);

    public abstract void onEnterGame(RoleInfo roleInfo);

    public abstract void onRoleInfoChange(RoleInfo roleInfo);

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Plain stand-in for the union's sign-in server: a non-empty "uid" is accepted. */
    public TokenVerifyResponse tokenVerify(Activity activity, String uniqueKey, Hashtable<String, Object> params) {
        Object uid = params.get("uid");
        if (uid == null || uid.toString().isEmpty()) {
            return new TokenVerifyResponse(false, "uid is empty", uniqueKey, null);
        }
        return new TokenVerifyResponse(true, "ok", uniqueKey, uid.toString());
    }

    public String createUniqueKey(String uid) {
        return context.getPackageName() + "_" + uid;
    }

    public UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
        return new UserInfo(resp.uniqueKey, resp.uid);
    }

    public void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    public void notifyLoginSuccess(UserInfo user) {
        if (listener != null) {
            listener.onLoginSuccess(user);
        }
    }

    public void notifyLoginFailed(String msg) {
        if (listener != null) {
            listener.onLoginFailed(msg);
        }
    }

    public void notifyPaySuccess() {
        if (listener != null) {
            listener.onPaySuccess();
        }
    }

    public void notifyPayFailed(String msg) {
        if (listener != null) {
            listener.onPayFailed(msg);
        }
    }

    public void showMsg(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void finishAllActivitys() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        currentActivity = null;
    }

    public void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static class TokenVerifyResponse {
        private final boolean success;
        private final String respMsg;
        private final String uniqueKey;
        private final String uid;

        public TokenVerifyResponse(boolean success, String respMsg, String uniqueKey, String uid) {
            this.success = success;
            this.respMsg = respMsg;
            this.uniqueKey = uniqueKey;
            this.uid = uid;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getRespMsg() {
            return respMsg;
        }
    }
}
