/*
 * Converts dp to pixels, rounded: 380 dp at density 2.0 gives 760.5, then 760.
 */
package com.tellerel.sdk.floatingview.update

import android.content.Context

object WindowUtil {
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
