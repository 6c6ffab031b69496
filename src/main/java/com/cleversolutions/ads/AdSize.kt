package com.cleversolutions.ads

import android.content.Context
import android.util.TypedValue

/**
 * Size of a banner in density-independent pixels.
 */
data class AdSize(val width: Int, val height: Int) {

    /** Width in pixels of the context's display. */
    fun widthFor(context: Context): Int = toPixels(context, width)

    /** Height in pixels of the context's display. */
    fun heightFor(context: Context): Int = toPixels(context, height)

    private fun toPixels(context: Context, dp: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics
    ).toInt()

    companion object {
        /** The standard 320x50 banner. */
        @JvmField
        val DEFAULT = AdSize(320, 50)
    }
}
