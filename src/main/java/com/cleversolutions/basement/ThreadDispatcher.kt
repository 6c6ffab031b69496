/*
 * Routes Runnables onto three looper threads: the main thread, a worker thread and a
 * background-priority IO thread, each driven by a CallHandler. An immediate request runs inline
 * when the caller is already on the target looper and is posted otherwise. A delayed request
 * returns a Cancelable handle, and a TimedJob is queued again after each run while it stays
 * active. runWhenReady decides whether a caller may act now or must defer until app state,
 * fullscreen ads or the ad service allow it, and callSync blocks a background thread on a result
 * computed on the main thread.
 */
package com.cleversolutions.basement

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import android.os.SystemClock
import android.util.Log
import com.cleversolutions.internal.AdService
import com.cleversolutions.internal.AppState
import com.cleversolutions.internal.content.FullscreenContent
import com.cleversolutions.internal.mediation.MediationManager
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

object ThreadDispatcher {

    private val workerThread = HandlerThread("CASHandler")
    private val ioThread = HandlerThread("CASHandlerIO", Process.THREAD_PRIORITY_BACKGROUND)
    private val mainHandler = CallHandler(Looper.getMainLooper())
    private val workerHandler: CallHandler
    private val ioHandler: CallHandler
    /**
     * Created once by init with the IO handler; while it is null, isReady reports true.
     */
    private var service: AdService? = null

    init {
        // Threads must be started before their loopers are available
        workerThread.start()
        workerHandler = CallHandler(workerThread.looper)
        ioThread.start()
        ioHandler = CallHandler(ioThread.looper)
    }

    fun init(context: Context) {
        if (service == null)
            service = AdService.Builder().build(context, ioHandler)
    }

    fun isReady() = service?.isReady() != false

    fun runOnWorker(action: Runnable) {
        workerHandler.scheduleDelayed(0, action)
    }

    fun postOnWorker(action: Runnable) {
        workerHandler.post(action)
    }

    /**
     * Returns true only when the caller should run the action itself. On false the action has
     * already been handed on: to AppState while pending, to the fullscreen resume queue while an
     * ad shows, or to the worker after 2000 ms when the service is not ready.
     */
    fun runWhenReady(action: Runnable) : Boolean {
        if (AppState.isPending()) {
            AppState.schedule(action)
        } else {
            if (FullscreenContent.isAdShowing) {
                FullscreenContent.addResumeAction(action)
            } else if (isReady()) return true
            else scheduleOnWorker(2000, action)
        }
        return false
    }

    fun runOnMain(action: Runnable) {
        mainHandler.scheduleDelayed(0, action)
    }

    fun postOnIo(action: Runnable) {
        ioHandler.post(action)
    }

    /**
     * The Long delay is truncated to Int; a delay below 1 runs or posts at once and returns null
     * instead of a handle.
     */
    fun scheduleOnWorker(delay: Long, action: Runnable): Cancelable? {
        return workerHandler.scheduleDelayed(delay.toInt(), action)
    }

    fun scheduleOnMain(delay: Long, action: Runnable): Cancelable? {
        return mainHandler.scheduleDelayed(delay.toInt(), action)
    }

    fun scheduleOnIo(delay: Long, action: Runnable): Cancelable? {
        return ioHandler.scheduleDelayed(delay.toInt(), action)
    }

    /**
     * On the main thread the action runs directly, because blocking there on its own queue would
     * never finish. Elsewhere a FutureTask is posted and awaited, with timeout in seconds and 0
     * meaning wait without limit; FutureTask.get wraps action failures in ExecutionException.
     */
    @Throws(Exception::class)
    fun <T> callSync(timeout: Long, action: Callable<T>): T {
        return if (mainHandler.looper == android.os.Looper.myLooper()) {
            action.call()
        } else {
            val future = FutureTask(action)
            mainHandler.post(future)
            if (timeout == 0L) future.get()
            else future[timeout, TimeUnit.SECONDS]
        }
    }

    private class CallHandler(looper: Looper) : Handler(looper) {

        fun scheduleDelayed(delay: Int, action: Runnable): Cancelable? {
            if (delay < 1) {
                if (this.looper == android.os.Looper.myLooper()) {
                    runJob(action, 0)
                } else {
                    post(action)
                }
                return null
            }
            // Message.obtain sets action as the message callback, and obj later holds the job so
            // isActive and cancel can tell whether it is still queued.
            val msg = Message.obtain(this, action)
            val job: Cancelable =
                if (action is Cancelable) {
                    // A Cancelable action such as a TimedJob serves as its own handle and learns
                    // this handler so its cancel can remove it.
                    action.attach(this)
                    action
                } else {
                    MessageJob(msg)
                }
            msg.obj = job
            // arg1 carries the delay so dispatchMessage can reschedule a TimedJob with the same
            // period.
            msg.arg1 = delay
            try {
                val success =
                    sendMessageAtTime(msg, SystemClock.uptimeMillis() + delay)
                if (!success) Log.e("CAS", "CallHandler send job failed. See warnings for information.")
                else return job
            } catch (e: IllegalStateException) {
                Log.e("CAS", "Catch CallHandler send job failed:" + e.javaClass.name, e)
            }
            return null
        }

        override fun dispatchMessage(msg: Message) {
            msg.obj = null // Job is no longer pending
            runJob(msg.callback, msg.arg1)
        }

        /**
         * Example: a TimedJob scheduled with 1000 ms runs, stays active, and is queued again 1000
         * ms later; delays of 5 ms or less never repeat.
         */
        fun runJob(runnable: Runnable?, delay: Int) {
            try {
                runnable?.run()
                // Check Timed Task
                if (delay > 5 && runnable is TimedJob && runnable.isActive()) {
                    scheduleDelayed(delay, runnable)
                }
            } catch (e: Throwable) {
                // In demo ad mode the exception is rethrown; otherwise it is logged and dispatch
                // returns normally.
                if (MediationManager.demoAdMode == true) {
                    throw e
                }
                Log.e("CAS", "Catch CallHandler:" + e.javaClass.name, e)
            }
        }
    }

    /**
     * Handle for a plain Runnable, pending while the message's obj still points back to it;
     * dispatchMessage clears obj on delivery.
     */
    private class MessageJob(private var message: Message?) : Cancelable {

        override fun attach(handler: Handler?) {
            message?.target = handler
        }

        override fun isActive(): Boolean {
            return message?.obj == this
        }

        override fun cancel() {
            val msg = message ?: return
            message = null

            // Check if job in queue
            if (msg.obj == this) {
                // removeCallbacksAndMessages matches messages by their obj token, so this removes
                // exactly the messages carrying this job.
                msg.target?.removeCallbacksAndMessages(this)
            }
        }

        override fun run() {
            val msg = message ?: return

            // Check if job in queue
            if (msg.obj == this) {
                msg.target?.dispatchMessage(msg)
            }
        }

    }
}
