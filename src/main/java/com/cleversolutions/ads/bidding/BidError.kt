/*
 * Describes a bid failure; the message-only constructor sets code 0 and no JSON.
 */
package com.cleversolutions.ads.bidding

import org.json.JSONObject

class BidError(val code: Int, val message: String, val json: JSONObject?) {

    constructor(message: String) : this(0, message, null)

}
