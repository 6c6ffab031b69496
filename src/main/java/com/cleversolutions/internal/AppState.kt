package com.cleversolutions.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.mediation.ContextSource
import com.cleversolutions.basement.Analytics
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.AdManagerImpl
import java.lang.ref.WeakReference

/**
 * The app as the SDK sees it: its context, its activities (tracked through lifecycle callbacks)
 * and the last manager created. Actions wait here until the app's context is known.
 */
internal object AppState : ContextSource, Application.ActivityLifecycleCallbacks {

    private var source: ContextSource? = null
    private var appContext: Context? = null
    private var activityRef: WeakReference<Activity>? = null
    private var paused = false
    private var managerRef: WeakReference<AdManagerImpl>? = null
    private val pendingActions = ArrayList<Runnable>()

    override val contextOrNull: Context?
        get() = appContext ?: source?.contextOrNull

    override val activityOrNull: Activity?
        get() = activityRef?.get() ?: source?.activityOrNull

    /** The last manager created. */
    val adManager: AdManager?
        get() = managerRef?.get()

    /** Starts with the app's activity; later activities are tracked by their lifecycle. */
    fun attach(activity: Activity) {
        activityRef = WeakReference(activity)
        attachContext(activity.applicationContext)
    }

    /** Starts with the context source that the app gave the builder. */
    fun attach(source: ContextSource) {
        this.source = source
        source.activityOrNull?.let { attach(it) }
            ?: source.contextOrNull?.let { attachContext(it.applicationContext ?: it) }
    }

    /** The first context starts the SDK; a new application context (a new process) replaces it. */
    @Synchronized
    private fun attachContext(context: Context) {
        if (appContext === context) return
        appContext = context
        paused = false
        (context as? Application)?.registerActivityLifecycleCallbacks(this)
        AdsInternal.init(context)
        ThreadDispatcher.init(context)
        if (Analytics.handler == null) Analytics.handler = Analytics.createFirebaseTracker(context)
        pendingActions.forEach { ThreadDispatcher.postOnWorker(it) }
        pendingActions.clear()
    }

    /** Pending until the app's context is known. */
    fun isPending() = contextOrNull == null

    @Synchronized
    fun schedule(action: Runnable) {
        if (isPending()) pendingActions.add(action)
        else ThreadDispatcher.postOnWorker(action)
    }

    /** The app is in the background: its last activity paused and none resumed since. */
    fun isPaused() = paused

    fun registerManager(managerId: String, ref: WeakReference<AdManagerImpl>) {
        managerRef = ref
        if (MediationManager.debugMode) Log.d("CAS", "Manager registered: $managerId")
    }

    override fun onActivityResumed(activity: Activity) {
        activityRef = WeakReference(activity)
        paused = false
    }

    override fun onActivityPaused(activity: Activity) {
        paused = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityRef = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activityRef?.get() == activity) activityRef = null
    }

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
