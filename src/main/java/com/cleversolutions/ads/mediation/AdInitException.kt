package com.cleversolutions.ads.mediation

/**
 * An ad unit could not be created from its settings.
 */
class AdInitException(message: String?) : Exception(message)
