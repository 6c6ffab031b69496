/*
 * Receives a bid request's outcome: a JSON response or a BidError.
 */
package com.cleversolutions.ads.bidding

import org.json.JSONObject

interface BidListener {

    fun onResponse(response: JSONObject)
    fun onFailure(error: BidError)

}
