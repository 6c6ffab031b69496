package com.cleversolutions.internal

import android.content.Context
import android.os.Bundle
import com.cleversolutions.basement.Analytics

/**
 * Sends the SDK's analytics events to Firebase Analytics when the app has it; reached by
 * reflection, since Firebase is an optional dependency of the app.
 */
internal class FirebaseTracker(context: Context) : Analytics.EventListener {

    private val analytics: Any
    private val logEvent: java.lang.reflect.Method

    init {
        val clazz = Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
        analytics = clazz.getMethod("getInstance", Context::class.java).invoke(null, context)!!
        logEvent = clazz.getMethod("logEvent", String::class.java, Bundle::class.java)
    }

    override fun onEvent(eventName: String, content: Bundle) {
        logEvent.invoke(analytics, eventName, content)
    }
}
