/*
 * Sends form-encoded POSTs to the server URL taken from the app's string resources and hands each
 * JSON answer to its callback. login sends the appid that init kept, and each later request sends
 * the token that login kept. Each call runs on a new thread, and its callback and optional loading
 * dialog are handled through a main-looper Handler.
 */
package com.tellerel.sdk.http.request

import android.app.Activity
import android.app.ProgressDialog
import android.os.Handler
import android.os.Looper
import com.tellerel.sdk.KyzhApplication
import com.tellerel.sdk.beans.SmallBeanItem
import com.tellerel.sdk.utils.CPResourceUtil
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest

/**
 * The SDK's requests to its server. Each runs on its own thread and answers on the main thread
 * with the server's JSON: code 1 is accepted, 0 refused, and -1 means the request itself failed.
 */
object UserRequest {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Both are kept by init. appid goes with login and into the pay sign, while paykey goes only
     * into the pay sign.
     */
    private var appid: String? = null
    private var paykey: String? = null

    /** The signed-in account and its session, kept from login until the session ends. */
    var account: String? = null
        private set
    /**
     * KyzhLib clears this on logout and when the server ends the session. Null means signed out,
     * and requests then send an empty token.
     */
    var token: String? = null

    fun init(appid: String?, appkey: String?, paykey: String?, callback: (JSONObject) -> Unit) {
        this.appid = appid
        this.paykey = paykey
        post("init", mapOf("appid" to appid, "appkey" to appkey), null, callback)
    }

    fun login(activity: Activity, account: String, password: String, callback: (JSONObject) -> Unit) {
        post("login", mapOf("appid" to appid, "user_name" to account, "password" to password), activity) {
            if (it.optInt("code") == 1) {
                this.account = account
                // These are stored only on code 1, and that answer must then carry data.token.
                token = it.getJSONObject("data").getString("token")
            }
            callback(it)
        }
    }

    fun getSmallList(activity: Activity, showLoading: Boolean, callback: (ArrayList<SmallBeanItem>) -> Unit) {
        post("small/list", mapOf("token" to token), if (showLoading) activity else null) {
            val list = ArrayList<SmallBeanItem>()
            val data = it.optJSONArray("data")
            // A missing data array gives zero rows, so a failed request (code -1) also answers
            // with an empty list. changer defaults to 0.
            for (i in 0 until (data?.length() ?: 0)) {
                val item = data!!.getJSONObject(i)
                list.add(SmallBeanItem(item.getString("pid"), item.getString("uid"), item.getString("user_name"), item.optInt("changer")))
            }
            callback(list)
        }
    }

    fun addSmall(activity: Activity, name: String, callback: (JSONObject) -> Unit) =
        post("small/add", mapOf("token" to token, "user_name" to name), activity, callback)

    fun checkSession(callback: (JSONObject) -> Unit) = post("session", mapOf("token" to token), null, callback)

    /**
     * The token is added last, so it overrides any token key in role.
     */
    fun pushRole(role: Map<String, String?>, callback: (JSONObject) -> Unit) =
        post("role", role + ("token" to token), null, callback)

    fun pay(activity: Activity, cpOrderId: String, serverId: String, amount: String, extinfo: String, callback: (JSONObject) -> Unit) {
        // The parts are joined with no separators: appid A, order o-1, amount 6 and paykey K sign
        // the text Ao-16K.
        val sign = md5("$appid$cpOrderId$amount$paykey")
        val params = mapOf("token" to token, "cpOrderId" to cpOrderId, "serverId" to serverId,
            "amount" to amount, "extinfo" to extinfo, "sign" to sign)
        post("pay", params, activity, callback)
    }

    /**
     * Each byte becomes two lowercase hex digits, so the sign is 32 characters long.
     */
    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun post(path: String, params: Map<String, String?>, loading: Activity?, callback: (JSONObject) -> Unit) {
        // The loading dialog is shown on the caller's thread, so callers that pass an activity
        // must be on the main thread.
        val dialog = loading?.let { ProgressDialog.show(it, null, "加载中...") }
        val context = KyzhApplication.context
        val url = context.getString(CPResourceUtil.getStringId("kyzh_server_url")) + path
        // Only values are URL-encoded. A null value is sent empty, so a missing token becomes
        // token=.
        val body = params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value ?: "", "UTF-8")}" }
        Thread {
            // Any exception, from connecting, an error status or JSON that won't parse, becomes
            // code -1 with the exception text as msg. The callback therefore runs for every call.
            val answer = try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                conn.outputStream.use { it.write(body.toByteArray()) }
                JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            } catch (e: Exception) {
                JSONObject().put("code", -1).put("msg", e.toString())
            }
            // Back on the main thread, the loading dialog closes before the callback runs.
            mainHandler.post {
                dialog?.dismiss()
                callback(answer)
            }
        }.start()
    }
}
