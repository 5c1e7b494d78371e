package com.tellerel.sdk.listener

/**
 * Answers KyzhLib.init once the server has checked the game's appid and appkey.
 */
interface initListener {
    fun success()

    /**
     * Called for any code but 1; no reason is passed.
     */
    fun error()
}
