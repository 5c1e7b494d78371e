package com.tellerel.sdk.utils

import com.tellerel.sdk.KyzhApplication

/**
 * Finds the SDK's resources by name in the app's package, so the SDK needs no R class of its own.
 */
object CPResourceUtil {
    @JvmStatic
    fun getLayoutId(name: String): Int = getResId(name, "layout")

    @JvmStatic
    fun getId(name: String): Int = getResId(name, "id")

    @JvmStatic
    fun getStyleId(name: String): Int = getResId(name, "style")

    @JvmStatic
    fun getStringId(name: String): Int = getResId(name, "string")

    /**
     * Returns 0 when no resource has that name and type; KyzhApplication.context must already be
     * set.
     */
    private fun getResId(name: String, type: String): Int {
        val context = KyzhApplication.context
        return context.resources.getIdentifier(name, type, context.packageName)
    }
}
