/*
 * Runs the shared waterfall tests for Pangle under "test-pangle" with a 300x250 banner. Pangle's
 * check only asserts that the network's view is a TextView reading "Pangle".
 */
package com.cleversolutions.adapters

import android.view.View
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.internal.CASBannerInternal
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PangleAdapterTest : WaterfallNetworkTest("test-pangle", "Pangle", AdSize(300, 250)) {

    override fun checkBanner(view: View, banner: CASBannerInternal) {
        assertEquals("Pangle", (view as TextView).text)
    }
}
