package com.cleversolutions.internal

import android.content.Context
import android.util.AttributeSet
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdSize
import com.cleversolutions.internal.mediation.AdManagerImpl

/**
 * The banner view an app puts in its layout: give it the manager (and a size), then loadNextAd.
 */
open class CASBannerInternal @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    override var manager: AdManager? = null,
    override var size: AdSize = AdSize.DEFAULT
) : AdContainer(context, attrs) {

    /** True keeps the house ad out of this container. */
    var lastPageAdDisabled = false

    override fun isLastPageAdDisabled() = lastPageAdDisabled

    override fun loadNextAd() {
        val manager = manager as? AdManagerImpl ?: return
        markWaiting(true)
        manager.postBanner(this)
    }

    /** Detaches and disposes the banner; the container takes no more ads. */
    fun destroy() {
        markWaiting(false)
        manager = null
        destroyContent()
    }
}
