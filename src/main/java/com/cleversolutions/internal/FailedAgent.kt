package com.cleversolutions.internal

import com.cleversolutions.ads.mediation.BaseMediationAd

/**
 * Holds a waterfall slot whose agent could not be created. Its state (4 or above) stops retries,
 * so it is never requested.
 */
internal class FailedAgent(index: Int, state: Int, message: String?) : BaseMediationAd() {

    init {
        setIndex(index)
        setState(state)
        setLastError(message)
    }

    override fun onStart() {
        failLoad(getLastError())
    }

    override fun onShow() {
        notifyShowFailed(getLastError())
    }
}
