/*
 * Displays the ad held in LastPageRouter.shownAd and reports its shown and closed events back to
 * it.
 */
package com.cleversolutions.lastpagead

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cleversolutions.ads.R
import com.cleversolutions.internal.LastPageRouter

/**
 * The full-screen page of the house ad that LastPageRouter holds: a tap opens its destination,
 * the close button ends it.
 */
class LastPageActivity : Activity() {

    private var ad: LastPageAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a shown ad the page closes at once and ad stays null, so onDestroy reports
        // nothing.
        val ad = LastPageRouter.shownAd ?: return finish()
        this.ad = ad
        setContentView(R.layout.cas_last_page)
        requireViewById<TextView>(R.id.cas_headline).text = ad.content.headline
        requireViewById<TextView>(R.id.cas_text).text = ad.content.adText
        requireViewById<View>(R.id.cas_last_page).setOnClickListener { ad.openDestination(this, ad.content) }
        requireViewById<View>(R.id.cas_close).setOnClickListener { finish() }
        ad.onPageShown(this)
    }

    override fun onDestroy() {
        // onPageClosed clears the router's shownAd only if it still points to this ad, then
        // disposes the ad.
        ad?.onPageClosed()
        super.onDestroy()
    }
}
