/*
 * Resolves a network name into an AdapterResult by reflectively creating the matching adapter
 * class and, for some networks, checking that their ad activity class is present. create is the
 * only public entry point. It calls createAdapter, and calls isActivityAvailable only when the
 * adapter reports a network class.
 */
package com.cleversolutions.internal.mediation

import android.util.Log
import com.cleversolutions.ads.mediation.NetworkAdapter
import java.util.Locale

class AdapterResult private constructor(
    val isEmpty: Boolean,
    val isSupported: Boolean,
    val adapter: NetworkAdapter?
) {

    companion object {
        /**
         * Networks not listed here return true with no check. A listed network counts as available
         * only if Class.forName finds its class.
         */
        private fun isActivityAvailable(net: String): Boolean {
            val clazzName = when (net) {
                "IronSource" -> "com.ironsource.sdk.controller.InterstitialActivity"
                "Yandex" -> "com.yandex.mobile.ads.common.AdActivity"
                "Kidoz" -> "com.kidoz.sdk.api.ui_views.interstitial.KidozAdActivity"
                "Facebook" -> "com.facebook.ads.AudienceNetworkActivity"
                "myTarget" -> "com.my.target.common.MyTargetActivity"
                "AdMob" -> "com.google.android.gms.ads.AdActivity"
                "Tapjoy" -> "com.tapjoy.TJAdUnitActivity"
                "SuperAwesome" -> "tv.superawesome.sdk.publisher.SAInterstitialAd"
                else -> return true
            }
            return try {
                Class.forName(clazzName)
                true
            } catch (t: Throwable) {
                false
            }
        }

        private fun createAdapter(net: String): NetworkAdapter? {
            // The class name is built from the capitalized network name, so "myTarget" becomes
            // com.cleversolutions.adapters.MyTargetAdapter. A class that is not a NetworkAdapter
            // yields null.
            val adapterClass = Class.forName("com.cleversolutions.adapters."
                    + net.capitalize(Locale.ENGLISH) + "Adapter")
            return adapterClass.newInstance() as? NetworkAdapter
        }

        fun create(net: String): AdapterResult {
            // An empty name gives an empty result that still counts as supported.
            if (net.isEmpty()) return AdapterResult(true, true, null)
            var supported = true
            var adapter: NetworkAdapter? = null
            try {
                adapter = createAdapter(net)
                if (adapter?.getNetworkClass() != null) {
                    supported = isActivityAvailable(net)
                } else {
                    supported = false
                }
            } catch (skipped: NoClassDefFoundError) {
                adapter = null
            } catch (skipped: ClassNotFoundException) {
                adapter = null
            } catch (t: Throwable) {
                supported = false
                adapter = null
                if (MediationManager.debugMode) {
                    Log.d("CAS", "Create [$net]: $t")
                }
            }
            return AdapterResult(false, supported, adapter)
        }

    }

}
