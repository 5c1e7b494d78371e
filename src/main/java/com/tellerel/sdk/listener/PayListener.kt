package com.tellerel.sdk.listener

/**
 * Answers KyzhLib.startPay with the server's message.
 */
interface PayListener {
    fun success(msg: String)

    /**
     * Also called when the player cancels the confirm dialog.
     */
    fun error(msg: String)
}
