/*
 * Lets the host app receive SDK events through one settable listener, and creates a Firebase
 * Analytics tracker only when that library is on the classpath. sendEvent forwards each event to
 * the current handler, or drops it with a debug log when none is set.
 */
package com.cleversolutions.basement

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.cleversolutions.internal.FirebaseTracker
import com.cleversolutions.internal.mediation.MediationManager

/**
 * CAS utility for tracking events.
 */
object Analytics {

    /**
     * Target to receiving events.
     */
    var handler: EventListener? = null

    /**
     * Checks for the Firebase Analytics class by reflection first. A missing class yields null
     * with a debug-only log, and any other failure is logged as an error and also yields null.
     */
    internal fun createFirebaseTracker(context: Context) : FirebaseTracker? {
        return try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
            FirebaseTracker(context)
        } catch (ignored: NoClassDefFoundError) {
            if (MediationManager.debugMode)
                Log.d("CAS", "Firebase Analytics Not Found.")
            null
        } catch (ignored: ClassNotFoundException) {
            if (MediationManager.debugMode)
                Log.d("CAS", "Firebase Analytics Not Found.")
            null
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Initialize Firebase Analytics error:" + e.javaClass.name, e)
            null
        }
    }

    interface EventListener {

        /**
         * Called when an event raised.
         * @param eventName Name of the event
         * @param content Details of the event
         */
        fun onEvent(eventName: String, content: Bundle)
    }

    internal fun sendEvent(eventName: String, content: Bundle) {
        // Reading the property once into a local keeps the null check and the call on the same
        // listener.
        val handler = handler
        if (handler == null) {
            if (MediationManager.debugMode)
                Log.d("CAS", "Analytics message [$eventName] was not sent. CASAnalytics.handler not specified.")
            return
        }
        handler.onEvent(eventName, content)
    }
}
