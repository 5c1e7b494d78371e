/*
 * Wraps UserRequest for the game and draws the SDK's dialogs. init must run first, because it
 * keeps the activity that startLoginDialog uses. A successful login stores accountListener and
 * opens the choose-account dialog, where a small account's button answers it. The float view is a
 * tagged child of the activity's content view. bindFloatView adds it, and logOutFloatView removes
 * it, as does onResume when the server has ended the session.
 */
package com.tellerel.sdk.init

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.tellerel.sdk.dialog.showChooseAccountDialog
import com.tellerel.sdk.http.request.UserRequest
import com.tellerel.sdk.listener.AccountListener
import com.tellerel.sdk.listener.LogoutListener
import com.tellerel.sdk.listener.PayListener
import com.tellerel.sdk.listener.PushRoleListener
import com.tellerel.sdk.listener.initListener
import com.tellerel.sdk.utils.CPResourceUtil

/**
 * The channel SDK's entry points for the game: init, login, float view, pay, role report,
 * session check and logout.
 */
object KyzhLib {
    private const val TAG = "KyzhLib"
    private const val FLOAT_TAG = "kyzh_float_view"

    /** The activity that init was given; the login dialog shows on it. */
    private lateinit var activity: Activity

    /** The listener of the login in progress; the chosen small account answers it. */
    internal var accountListener: AccountListener? = null

    @JvmStatic
    fun init(activity: Activity, appid: String?, appkey: String?, paykey: String?, debug: Boolean, listener: initListener) {
        // The activity is kept before the request is sent, so even a failed init leaves an
        // activity for the login dialog.
        this.activity = activity
        UserRequest.init(appid, appkey, paykey) {
            if (debug) Log.i(TAG, "init: $it")
            if (it.optInt("code") == 1) listener.success() else listener.error()
        }
    }

    @JvmStatic
    fun startLoginDialog(cancelable: Boolean, listener: AccountListener) {
        // If init has not set this yet, reading the lateinit throws.
        val ac = activity
        val view = View.inflate(ac, CPResourceUtil.getLayoutId("kyzh_activity_login_dialog"), null)
        val etAccount = view.findViewById<EditText>(CPResourceUtil.getId("etAccount"))
        val etPassword = view.findViewById<EditText>(CPResourceUtil.getId("etPassword"))
        val dialog = AlertDialog.Builder(ac).setView(view).setCancelable(cancelable).show()
        view.findViewById<Button>(CPResourceUtil.getId("btLogin")).setOnClickListener {
            val account = etAccount.text.toString().trim()
            // The account is trimmed, but the password is sent exactly as typed.
            val password = etPassword.text.toString()
            if (account.isEmpty() || password.isEmpty()) {
                Toast.makeText(ac, "请输入账号和密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            UserRequest.login(ac, account, password) {
                if (it.optInt("code") == 1) {
                    // This is stored before the choose dialog opens, because its rows answer
                    // whichever listener is held here. A later login replaces it.
                    accountListener = listener
                    dialog.dismiss()
                    showChooseAccountDialog(ac, ac)
                } else {
                    // The login dialog stays open, and each tap sends a new login request.
                    listener.error(it.optString("msg"))
                }
            }
        }
    }

    @JvmStatic
    fun bindFloatView(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The tag makes repeat calls harmless: a second call finds the view and adds no copy.
        if (content.findViewWithTag<View>(FLOAT_TAG) != null) {
            return
        }
        // The view is inflated against content to get its layout params, but it is attached only
        // by addView.
        val view = LayoutInflater.from(activity).inflate(CPResourceUtil.getLayoutId("en_floating_view"), content, false)
        view.tag = FLOAT_TAG
        content.addView(view)
    }

    @JvmStatic
    fun logOutFloatView(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        content.findViewWithTag<View>(FLOAT_TAG)?.let { content.removeView(it) }
    }

    @JvmStatic
    fun startPay(activity: Activity, cpOrderId: String, serverId: String, amount: String, extinfo: String, listener: PayListener) {
        // The dialog cannot be cancelled, so the listener hears once per pay: from the request on
        // confirm, or as an error on cancel.
        AlertDialog.Builder(activity)
            .setTitle("支付")
            .setMessage("支付金额：${amount}元")
            .setCancelable(false)
            .setPositiveButton("确定") { _, _ ->
                UserRequest.pay(activity, cpOrderId, serverId, amount, extinfo) {
                    if (it.optInt("code") == 1) listener.success(it.optString("msg")) else listener.error(it.optString("msg"))
                }
            }
            .setNegativeButton("取消") { _, _ -> listener.error("取消支付") }
            .show()
    }

    @JvmStatic
    fun logOut(listener: LogoutListener) {
        // Only the token is cleared. The account stays, and the float view is left in place.
        UserRequest.token = null
        listener.success()
    }

    @JvmStatic
    fun pushRoleInfo(roleName: String, roleId: String, roleLevel: String, power: String, zoneId: String, serverName: String, listener: PushRoleListener) {
        val role = mapOf("roleName" to roleName, "roleId" to roleId, "roleLevel" to roleLevel,
            "power" to power, "zoneId" to zoneId, "serverName" to serverName)
        UserRequest.pushRole(role) {
            if (it.optInt("code") == 1) listener.success() else listener.error(it.optString("msg"))
        }
    }

    /** When signed in, asks the server whether the session still holds; if not, ends it here too. */
    @JvmStatic
    fun onResume(activity: Activity, listener: LogoutListener) {
        // When signed out, nothing is sent and the listener hears nothing.
        if (UserRequest.token == null) {
            return
        }
        UserRequest.checkSession {
            // Code 1 keeps the session. Code -1 means the request failed, so the session is kept
            // and error carries the reason. Any other code, such as 0, ends the session here as
            // well.
            when (it.optInt("code")) {
                1 -> {}
                -1 -> listener.error(it.optString("msg"))
                else -> {
                    UserRequest.token = null
                    logOutFloatView(activity)
                    listener.success()
                }
            }
        }
    }
}
