package com.cleversolutions.ads.bidding

import com.cleversolutions.internal.bidding.BidUtils
import org.json.JSONObject

class BidResponse(
    val json: JSONObject?,
    val seatId: String,
    val bidId: String,
    val currency: String,
    val price: Double,
    val adm: String
) {

    /** Cleared once a win or loss URL has been built, so only one of them is ever returned */
    private var consumed = true

    /**
     * This is a price-only bid with no JSON, so its id is empty and every notify URL is null.
     */
    constructor(price: Double) : this(null, "", "", "USD", price, "")

    constructor(json: JSONObject, seatId: String, bidId: String, currency: String) : this(
        json,
        seatId,
        bidId,
        currency,
        json.optDouble("price", 0.0),
        json.optString("adm")
    )

    fun getId(): String {
        return json?.optString("id") ?: ""
    }

    /** Return URL for notification win with filled macros */
    fun notifyWin(finalPrice: Double): String? {
        // Any call after the first win or loss returns null, even if that first call returned
        // null.
        if (!consumed) return null
        // The flag is cleared before the JSON check, so a bid without JSON also uses up its single
        // notification.
        consumed = false
        val json = json ?: return null
        val nurl = json.optString("nurl")
        return if (nurl.isNullOrEmpty()) null
        else BidUtils.applyAuctionMacros(nurl, finalPrice, 0, this)
    }

    /** Return URL for notification loss with filled macros */
    fun notifyLoss(loseReason: Int, finalPrice: Double): String? {
        // This follows the same one-shot rule as notifyWin, so a loss after a win, or a second
        // loss, returns null.
        if (!consumed) return null
        consumed = false
        val json = json ?: return null
        val lurl = json.optString("lurl")
        return if (lurl.isNullOrEmpty()) null
        else BidUtils.applyAuctionMacros(lurl, finalPrice, loseReason, this)
    }

    /** Return URL for billing notification with filled macros */
    fun notifyBilled(finalPrice: Double): String? {
        // Billing is not one-shot, and every call builds the URL again.
        val json = json ?: return null
        val burl = json.optString("burl")
        return if (burl.isNullOrEmpty()) null
        else BidUtils.applyAuctionMacros(burl, finalPrice, 0, this)
    }

}
