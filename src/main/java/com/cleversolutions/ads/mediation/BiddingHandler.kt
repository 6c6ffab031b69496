package com.cleversolutions.ads.mediation

/**
 * Marks an ad unit that can load a bid that its network won.
 */
interface BiddingHandler
