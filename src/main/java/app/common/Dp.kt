/*
 * Wraps a dp count so that density conversion is explicit. toPx multiplies by the display density
 * and truncates toward zero, so 5dp at density 1.5 gives 7.5, which becomes 7px.
 */
package app.common

import android.content.res.Resources

@JvmInline
value class Dp(val value: Int) {
    fun toPx(resources: Resources) = (value * resources.displayMetrics.density).toInt()
}

fun dp(value: Int) = Dp(value)
