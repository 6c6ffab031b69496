package com.cleversolutions.ads.mediation

/**
 * Marks an app open ad of a network.
 */
interface AppOpenAdMediation
