package com.cleversolutions.example

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.ads.mediation.ContextSource
import com.cleversolutions.internal.CASBannerInternal

/**
 * What an app writes to use the SDK: a manager for its app id, a banner in its layout, then an
 * interstitial and a rewarded ad, printing every callback. The settings server's address comes in
 * the intent (the "server" extra).
 */
class ExampleActivity : Activity(), OnInitializationListener, AdLoadCallback {

    lateinit var manager: AdManager
    private lateinit var banner: CASBannerInternal

    /** 0 shows the interstitial once loaded, 1 the rewarded ad, 2 is done. */
    private var step = 0
    private var bannerShown = false

    /** Set once the banner has shown and the rewarded ad has closed. */
    val done get() = step == 2 && bannerShown

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val server = intent.getStringExtra("server") ?: ""
        val activity = this
        manager = MobileAds.createBuilder()
            .setAppId("example-app")
            .setCustomParam("settingsServer", server)
            .setCustomParam("bidServer", server)
            .setInitializationListener(this)
            .build(object : ContextSource {
                override val contextOrNull get() = activity
                override val activityOrNull get() = activity
            })
        manager.getLoadCallbacks().add(this)
        banner = CASBannerInternal(this, manager = manager, size = AdSize(320, 50))
        banner.adListener = Printer("Banner") { bannerShown = true }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(banner)
        })
    }

    override fun onInitialization(success: Boolean, error: String?) {
        println("Initialization: success $success" + (error?.let { ", $it" } ?: ""))
        banner.loadNextAd()
        manager.loadInterstitial()
    }

    override fun onAdLoaded(type: AdType) {
        println("$type loaded")
        if (type == AdType.Interstitial && step == 0) showInterstitial()
        if (type == AdType.Rewarded && step == 1) showRewarded()
    }

    private fun showInterstitial() {
        step = -1
        manager.showInterstitial(this, Printer("Interstitial") {
            step = 1
            if (manager.isAvailable(AdType.Rewarded)) showRewarded() else manager.loadRewarded()
        })
    }

    private fun showRewarded() {
        step = -1
        manager.showRewarded(this, Printer("Rewarded") { step = 2 })
    }

    override fun onAdFailedToLoad(type: AdType, error: String) {
        println("$type failed to load: $error")
    }

    /** Prints the events of one ad and runs [next] once it has closed (a banner: shown). */
    private inner class Printer(private val type: String, private val next: () -> Unit) : AdCallback {
        private var closed = false

        override fun onShown(ad: AdNetwork) {
            println("$type shown by ${ad.networkName}, price ${"%.2f".format(ad.price)}")
            if (type == "Banner") next()
        }

        override fun onShowFailed(message: String) = println("$type show failed: $message")

        override fun onClicked() = println("$type clicked")

        override fun onComplete() = println("$type complete")

        override fun onClosed() {
            println("$type closed")
            if (!closed) next()
            closed = true
        }
    }
}
