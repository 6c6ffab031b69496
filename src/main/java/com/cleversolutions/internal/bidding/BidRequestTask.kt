package com.cleversolutions.internal.bidding

import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.ads.mediation.AdLifecycle
import com.cleversolutions.ads.mediation.NetworkAdapter
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.AppState
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.UnitTimer
import java.lang.ref.WeakReference

/**
 * Requests bidItems one unit at a time. unitIndex survives between runs, so each run resumes where
 * the last one stopped. The manager is held weakly; once it is collected, run does nothing.
 */
internal class BidRequestTask(manager: BidRequestManager) : AdLifecycle, Runnable {

	private val managerRef = WeakReference(manager)
	private val requestTimer = UnitTimer()
	private var bidFilled = false
	private var unitIndex: Int = 0

	override fun onInitFinished(wrapper: NetworkAdapter) {
		ThreadDispatcher.postOnWorker(this)
	}

	@JvmName("isBidFilled")
	internal fun isBidFilled() = bidFilled

	/**
	 * Marks the auction filled. It returns true and resumes the chain only for the unit whose
	 * timeout is running.
	 */
	fun requestUnit(unit: BidAgent): Boolean {
		bidFilled = true
		reportFloorPrice(unit.price)
		if(requestTimer.isTracking(unit)) {
			requestTimer.cancel()
			ThreadDispatcher.postOnWorker(this)
			return true
		}
		return false
	}

	override fun run() {
		var adapter: NetworkAdapter
		val manager = managerRef.get() ?: return
		// A repost while a unit's bid is in flight waits for that bid, its failure or its timeout
		if (requestTimer.isActive()) return
		while(unitIndex < manager.bidItems.size){
			// Cancel old timeout for request
			requestTimer.cancel()
			// Continue ad request if all ready.
			if (ThreadDispatcher.runWhenReady(this).not()) {
				// unitIndex is unchanged here, so the same unit is tried on the next run.
				manager.log("Request was postponed.", true)
				return
			}
			var unit: BidAgent? = null
			try {
				unit = manager.bidItems[unitIndex]
				// State 2 stops the chain without advancing or calling onRequestDone.
				if (unit.state == 2) return
				// Advanced before the checks, so every continue moves to the next unit.
				unitIndex++
				// Load next ad unit from priority list
				if (unit.canRetry().not()) {
					// Wait for the delay to pass before requesting the ad.
					manager.logEvent("The delay before request has not yet passed.", unit.networkName, true)
					continue
				}
				if (unit.isReady()) {
					// Filling the auction by a ad that is previously loaded and ready to show without reloading.
					manager.logEvent("Bid already filled", unit.networkName, true)
					reportFloorPrice(unit.price)
					bidFilled = true
					continue
				}
				val highestPrice = manager.floorPrice
				// Check possibility of losing bid
				// skip this bid if there is no chance to win based on floor price
				if (unitIndex > 1 && unit.lastPrice > 0 && unit.lastPrice * 1.2 < highestPrice) {
					manager.logEvent("Skipped with floor: $highestPrice", unit.networkName, true)
					continue
				}

				adapter = MediationManager.getMediation(unit.network) ?: continue
				val state = adapter.state
				if (state == 0) {
					manager.logEvent("Begin request", unit.networkName, true)
					unit.setManager(managerRef)
					// The timeout tracks this unit; requestUnit or cancelUnitRequest for it
					// cancels the timer and reposts the chain.
					requestTimer.schedule(unit, 10L)
					manager.detachUnit(unit)
					unit.loadAd(
						AppState.context,
						if (MediationManager.demoAdMode==true) 1 else 0,
						MobileAds.settings,
						String.format("%.2f", highestPrice))
				} else {
					// States 1 and 2 step unitIndex back, so onInitFinished reposts the same unit.
					if(state == 1 || state == 2) {
						// Wait for initialization and after try again to request unit
						unitIndex--
						adapter.subscribeOnInit(this)
						adapter.initialize()
					} else {
						manager.logEvent("Skipped. Not initialized: " + adapter.errorMessage, unit.networkName, true)
						continue
					}
				}
				// Only one unit is requested per run; the chain continues from a callback, the
				// timer or initialization.
				return
			} catch (t: Throwable) {
				if(unit == null) {
					manager.log(t.toString())
				} else {
					manager.logWarning(t.toString(), unit.networkName)
					// A failing unit is backed off for 6*60*1000 = 360000 ms.
					unit.calmDown(6*60*1000L, 3)
				}
			}
		}
		// End of request chain.
		manager.onRequestDone(this)
	}

	private fun reportFloorPrice(price: Double) {
		managerRef.get()?.controller?.updateMaxPrice(price, false)
	}

	/**
	 * The chain resumes only when this unit is the one being timed; otherwise nothing happens.
	 */
	fun cancelUnitRequest(unit: BidAgent) {
		if (requestTimer.isTracking(unit)) {
			requestTimer.cancel()
			ThreadDispatcher.postOnWorker(this)
		}
	}

}
