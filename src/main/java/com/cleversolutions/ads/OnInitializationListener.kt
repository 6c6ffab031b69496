package com.cleversolutions.ads

/**
 * Hears the result of the manager's initialization.
 */
interface OnInitializationListener {

    fun onInitialization(success: Boolean, error: String?)
}
