package com.cleversolutions.ads.mediation

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context

/**
 * Provides Android runtime components with support of nullable state in some cases.
 */
interface ContextSource {
    /**
     * Android Context passed to **SDK Initialize** method.
     * May be different from [Activity] and [Application] contexts.
     *
     * If value not provided then `null` value returned.
     */
    val contextOrNull: Context?

    /**
     * Current resumed Activity or any last resumed Activity in stack.
     * The returned Activity may be current top or in background.
     *
     * If value not provided then `null` value returned.
     */
    val activityOrNull: Activity?

    /**
     * Current resumed Activity or any last resumed Activity in stack.
     * The returned Activity may be current top or in background.
     *
     * If value not provided then [ActivityNotFoundException]
     */
    val activity: Activity
        get() = activityOrNull ?: throw ActivityNotFoundException()

    /**
     * Android Context that can be safety retained globally.
     * If value not provided then [ActivityNotFoundException]
     */
    val context: Context
        get() = contextOrNull ?: throw ActivityNotFoundException()

    /**
     * Android Application.
     * The application of [contextOrNull] when it has one, otherwise the application of [activity].
     */
    val application: Application
        get() = contextOrNull?.applicationContext as? Application ?: activity.application
}
