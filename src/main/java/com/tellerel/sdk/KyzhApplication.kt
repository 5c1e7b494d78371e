package com.tellerel.sdk

import android.app.Application
import android.content.Context

/**
 * The channel SDK's application: keeps the context that resource look-ups and requests use.
 */
open class KyzhApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs before any request or resource look-up; reading context before this throws, as it
        // is lateinit.
        context = this
    }

    companion object {
        @JvmStatic
        lateinit var context: Context
            private set
    }
}
