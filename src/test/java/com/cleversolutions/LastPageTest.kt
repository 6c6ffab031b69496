/*
 * Exercises the house ad that a manager shows once it is given a LastPageAdContent: as its own
 * activity, as the show for an interstitial when nothing loaded, and as a banner view. It also
 * checks that content with an empty destination is refused. The managers use the house-ad-app id
 * without a server. The page is reached through Robolectric's record of started activities: the
 * test takes the intent, builds LastPageActivity from it and clicks its views.
 */
package com.cleversolutions

import android.content.Intent
import android.widget.TextView
import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.R
import com.cleversolutions.internal.CASBannerInternal
import com.cleversolutions.lastpagead.LastPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LastPageTest : SdkTest() {

    /**
     * The destination is non-empty, so applyLastPageAd accepts this content.
     */
    private val content = LastPageAdContent("Our app", "Try it", "https://example.com/house")

    @Test
    fun showLastPageOpensThePageWhoseTapOpensTheDestination() {
        val activity = TestSupport.activity()
        val manager = TestSupport.buildManager(activity, "house-ad-app", null)
        manager.applyLastPageAd(content)
        val events = TestSupport.Recorder()
        manager.showLastPage(events)

        val app = shadowOf(activity.application)
        var page: Intent? = null
        // nextStartedActivity removes the intent it returns, so the loop keeps it in page as soon
        // as it appears.
        await { app.nextStartedActivity?.also { page = it } != null }
        assertEquals(LastPageActivity::class.java.name, page!!.component!!.className)
        // The page is built from the recorded intent. Only then does its shown callback arrive and
        // its headline hold the content's headline.
        val controller = Robolectric.buildActivity(LastPageActivity::class.java, page).setup()
        val screen = controller.get()
        await { events.has("shown LastPage") }
        assertEquals("Our app", screen.requireViewById<TextView>(R.id.cas_headline).text)

        screen.requireViewById<android.view.View>(R.id.cas_last_page).performClick()
        // Tapping the page's root starts an ACTION_VIEW intent for the content's destination.
        val opened = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/house", opened.dataString)

        screen.requireViewById<android.view.View>(R.id.cas_close).performClick()
        // The close tap and the lifecycle end must produce closed after complete. The expected
        // order is shown, clicked, complete, closed.
        controller.pause().stop().destroy()
        await { events.has("closed") }
        assertEquals(listOf("shown LastPage", "clicked", "complete", "closed"), events.events)
    }

    @Test
    fun fullscreenWithNothingReadyShowsTheHouseAdAndLoadsAsLoaded() {
        val activity = TestSupport.activity()
        val manager = TestSupport.buildManager(activity, "house-ad-app", null)
        manager.applyLastPageAd(content)
        val events = TestSupport.Recorder()
        // Load results go to the same recorder that later hears the show, so one list records
        // both.
        manager.getLoadCallbacks().add(events)
        // The second request while nothing can load fails, which reads as loaded with a house ad.
        manager.loadInterstitial()
        manager.loadInterstitial()
        await { events.has("loaded Interstitial") }
        manager.showInterstitial(activity, events)
        // With nothing loaded, the interstitial show starts the house ad page, and the type still
        // reads as available.
        await { shadowOf(activity.application).nextStartedActivity != null }
        assertEquals(true, manager.isAvailable(AdType.Interstitial))
    }

    @Test
    fun bannerWithNothingToShowGetsTheHouseAdView() {
        val activity = TestSupport.activity()
        val manager = TestSupport.buildManager(activity, "house-ad-app", null)
        manager.applyLastPageAd(content)
        val banner = CASBannerInternal(activity, manager = manager, size = AdSize(320, 50))
        val events = TestSupport.Recorder()
        banner.adListener = events
        banner.loadNextAd()
        await { events.has("shown LastPage") }
        // The banner's child view is the house ad, showing the content's text "Try it".
        assertEquals("Try it", banner.getChildAt(0).requireViewById<TextView>(R.id.cas_text).text)
    }

    @Test
    fun contentWithoutDestinationIsRefused() {
        val manager = TestSupport.buildManager(TestSupport.activity(), "house-ad-app", null)
        // Content with an empty destination is refused: with nothing applied before, the content
        // stays null.
        manager.applyLastPageAd(LastPageAdContent("Headline", "Text", ""))
        assertNull(manager.lastPageAdContent)
        manager.applyLastPageAd(content)
        // A later refused content leaves the earlier accepted content in place, the same instance.
        manager.applyLastPageAd(LastPageAdContent("Other", "Text", ""))
        assertSame(content, manager.lastPageAdContent)
    }
}
