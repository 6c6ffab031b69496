/*
 * Base for ad units displayed as a View. It makes a view part of readiness, picks the largest
 * candidate size that fits the configured AdSize, and builds centered layout params from adSize.
 * It also tracks a destroyed flag and an auto-start switch. Show failures become load failures,
 * and shown notifications and delayed disposal do nothing here.
 */
package com.cleversolutions.ads.mediation

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.internal.mediation.AdWaterfall
import java.util.concurrent.atomic.AtomicBoolean

abstract class ViewMediationAd @JvmOverloads constructor(
    private var autoStart: Boolean = true
) : BaseMediationAd() {

    /**
     * Exposed through getDestroyedFlag, so callers can read or set it atomically.
     */
    private val destroyedFlag = AtomicBoolean()

    private var visibleOnLoad = false
    /**
     * -1 until selectBestSize finds a fitting candidate; afterwards it keeps the last match.
     */
    private var bestSizeIndex = -1
    private var adSize = AdSize.DEFAULT

    override fun notifyShown() {
    }

    final override fun markLoading() {
        // Captured before super.markLoading, which may start the load. It is false when the manager
        // is not an AdWaterfall.
        visibleOnLoad = (manager as? AdWaterfall)?.canRetry() ?: false
        super.markLoading()
    }

    /**
     * A loaded unit without a view is not ready, which makes reset turn the load into a failure.
     */
    override fun isReadyToShow() = super.isReadyToShow() && getView() != null

    override fun onStart() {}

    override fun disposeLater() {}

    override fun onShow() {}

    abstract fun getView(): View?

    fun getAdSize() = adSize

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    open fun onRefreshHook() {
    }

    open fun onDisposeHook() {
    }

    /**
     * Sized from adSize for the current context and centered both ways in a RelativeLayout.
     */
    fun createLayoutParams() = RelativeLayout.LayoutParams(
        adSize.widthFor(getContext()), adSize.heightFor(getContext())
    ).apply {
        addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
    }

    fun hasSuitableSize(): Boolean {
        // A size chosen earlier short-circuits; otherwise the three candidates are tried and a
        // match is cached.
        if (bestSizeIndex > -1) return true
        return selectBestSize(Point(320, 50), Point(728, 90), Point(300, 250)) >= 0
    }

    /**
     * Returns the index of the largest-area candidate fitting within adSize, or -1. For adSize
     * 728x90 with (320,50), (728,90), (300,250): the first fits, the second fits with a larger
     * area of 65520 against 16000, and the third is too tall, so the result is 1. On equal areas
     * the later candidate wins.
     */
    fun selectBestSize(vararg list: Point): Int {
        val size = adSize
        var index = -1
        var bestIndex = -1
        var bestPoint: Point? = null
        for (point in list) {
            index++
            if (size.width < point.x) continue
            if (size.height < point.y) continue
            if (bestPoint != null && bestPoint.x * bestPoint.y > point.x * point.y) continue
            bestIndex = index
            bestPoint = point
        }
        // A miss leaves any earlier bestSizeIndex untouched.
        if (bestPoint != null) {
            bestSizeIndex = bestIndex
        }
        return bestIndex
    }

    /**
     * When the target is a View inside a ViewGroup, this unit's getView() is removed from that
     * parent.
     */
    override fun releaseTarget(target: Any) {
        (target as? View)?.let {
            (it.parent as? ViewGroup)?.also { group ->
                group.removeView(getView())
                logInfo("View removed from parent on Destroy")
            }
        }
    }

    open fun showView() {
        onShow()
    }

    fun getDestroyedFlag() = destroyedFlag

    fun setDestroyed(destroyed: Boolean) {
        destroyedFlag.set(destroyed)
    }

    fun getBestSizeIndex() = bestSizeIndex


    fun isVisibleOnLoad() = visibleOnLoad

    open fun destroyView() {
        onDisposeHook()
    }

    fun isAutoStart(): Boolean {
        return autoStart
    }

    fun setAutoStart(value: Boolean) {
        autoStart = value
    }

    override fun notifyShowFailed(error: String) {
        // Goes through failLoad, so in failWithCode this view ad skips disposal and reaches
        // onUnitFailed even when a content listener exists.
        failLoad(error)
    }

}
