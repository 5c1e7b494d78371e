package com.tellerel.sdk.listener

/**
 * Answers the login dialog: the signed-in account and the uid of the small account chosen.
 */
interface AccountListener {
    /**
     * Gets the server's refusal message, or the exception text when the request failed.
     */
    fun error(msg: String)

    /**
     * account is the login name; uid is the chosen small account's.
     */
    fun success(account: String, uid: String)
}
