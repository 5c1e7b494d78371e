/*
 * Told whether a role report was accepted; error carries the answer's msg.
 */
package com.tellerel.sdk.listener

/**
 * Answers KyzhLib.pushRoleInfo.
 */
interface PushRoleListener {
    fun success()

    fun error(msg: String)
}
