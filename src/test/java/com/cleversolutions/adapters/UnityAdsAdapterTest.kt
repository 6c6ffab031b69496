/*
 * Runs the shared waterfall tests for Unity Ads with a 320x50 banner. Its check reads the label
 * inside the SDK's BannerView, which says "Unity Ads" while the network name is "UnityAds". It
 * then destroys the banner and waits until the BannerView is empty.
 */
package com.cleversolutions.adapters

import android.view.View
import android.widget.TextView
import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.AdSize
import com.cleversolutions.internal.CASBannerInternal
import com.unity3d.services.banners.BannerView
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnityAdsAdapterTest : WaterfallNetworkTest("test-unityads", "UnityAds", AdSize(320, 50)) {

    override fun checkBanner(view: View, banner: CASBannerInternal) {
        assertEquals("Unity Ads", ((view as BannerView).getChildAt(0) as TextView).text)
        banner.destroy()
        await { view.childCount == 0 }
    }
}
