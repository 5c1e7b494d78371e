package com.tellerel.sdk.listener

/**
 * Told when the session has ended.
 */
interface LogoutListener {
    /**
     * Called after the token is cleared, by logout or a dead session.
     */
    fun success()

    fun error(msg: String)
}
