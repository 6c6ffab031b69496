package com.cleversolutions.internal

import android.app.Activity

/**
 * Starts the SDK with the app's activity: AppState, the stored values and the dispatcher's
 * network service.
 */
internal class InitializationTask(private val activity: Activity) : Runnable {

    override fun run() {
        AppState.attach(activity)
    }
}
