/*
 * Shows the app's house ad content inside a banner view, reusing the full-page layout with its
 * close button hidden.
 */
package com.cleversolutions.lastpagead

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.R
import com.cleversolutions.ads.mediation.ViewMediationAd
import com.cleversolutions.internal.mediation.AdWaterfall

/**
 * The house ad as a banner, until a network's banner loads. A tap opens its destination.
 */
internal class LastPageAdController(
    context: Context,
    private val content: LastPageAdContent,
    waterfall: AdWaterfall,
    size: AdSize
) : ViewMediationAd() {

    /**
     * The view is inflated without a parent; a tap anywhere on it opens the destination URL and
     * counts as a click.
     */
    private var view: View? = LayoutInflater.from(context).inflate(R.layout.cas_last_page, null).apply {
        requireViewById<TextView>(R.id.cas_headline).text = content.headline
        requireViewById<TextView>(R.id.cas_text).text = content.adText
        requireViewById<View>(R.id.cas_close).visibility = View.GONE
        setOnClickListener { openDestination(it.context, content) }
    }

    init {
        // The ad type for setup is taken from the waterfall.
        setup(waterfall.getType(), waterfall, 0.0, null)
        setAdSize(size)
    }

    override fun getNetworkName() = "LastPage"

    override fun getView() = view

    override fun onDispose() {
        super.onDispose()
        // Dropping the view lets getView return null after disposal.
        view = null
    }
}
