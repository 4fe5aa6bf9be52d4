/*
 * Serves as the shared Application base: it tracks resumed activities on a capped static stack,
 * reacts to whole-app foreground and background changes, and runs startup work. onCreate registers
 * the instance both as an activity lifecycle callback and as a ProcessLifecycleOwner observer,
 * then calls initApp, the subclass's setupDependencies and updateLocale, in that order. Activity
 * and app events are pushed to SubjectHolder subjects, while appContext, activityStack and dialogs
 * are held in the companion for static access. Logging, the TRTC log level, the background HTTP
 * and Rx setup and the event helper run only when the current process name equals a fixed name, so
 * other processes skip them.
 */
package com.synotor.bluemango.ui

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.os.StrictMode
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import cache.CacheFactory
import clientsetup.HttpClientRegistry
import com.synotor.bluemango.data.network.ApiLoggingInterceptor
import com.synotor.bluemango.util.AppInitializer
import com.synotor.bluemango.util.LocaleUtils
import com.synotor.bluemango.util.NotificationGuideManager
import com.synotor.bluemango.util.SubjectHolder
import com.synotor.bluemango.util.VolcEventHelper
import com.tencent.trtc.TRTCCloud
import dagger.hilt.android.EntryPointAccessors
import app.di.AppEntryPoint
import http.HttpClientProvider
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import java.util.Locale
import java.util.Stack
import java.util.concurrent.TimeUnit
import app.logging.Logger
import app.logging.LoggingInitializer
import validation.UrlValidator

abstract class BaseApplication : MultiDexApplication(), Application.ActivityLifecycleCallbacks,
    DefaultLifecycleObserver {

    /**
     * Subclasses supply this; onCreate calls it after initApp and before the saved locale is
     * applied.
     */
    abstract fun setupDependencies()

    /**
     * Looked up on first use, which in this class is onStart, so the service lookup happens once.
     */
    private val notificationManager by lazy { createNotificationManager(this) }
    /**
     * Built from the companion appContext, so reading it before onCreate assigns appContext
     * throws, since lateinit access fails when the property is unset.
     */
    val component: AppEntryPoint by lazy { createComponent() }

    /**
     * The as? cast yields null if the service is not a JobScheduler, and the call is then skipped.
     */
    fun cancelJobs() {
        (getSystemService(JOB_SCHEDULER_SERVICE) as? JobScheduler)?.cancelAll()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger.debug("application activity create = $activity")
    }

    override fun onActivityStarted(activity: Activity) {
        Logger.debug("application activity start = $activity")
    }

    /**
     * Resumes are published before the duplicate check, so subscribers see every resume, including
     * repeats of the current top activity.
     */
    override fun onActivityResumed(activity: Activity) {
        SubjectHolder.activityResumedSubject.onNext(activity)
        // Only the top entry is compared, so an activity lower down can be pushed again: with A,B
        // stacked, resuming A gives A,B,A.
        if (activity == topActivity) {
            Logger.info("application top activity is same as before = ${activity.componentName}")
            return
        }
        // Keep at most five activities, dropping the oldest first
        if (activityStack.size >= 5) {
            // With A,B,C,D,E stacked, resuming F removes A and leaves B,C,D,E,F.
            activityStack.removeAt(0)
        }
        activityStack.push(activity)
        Logger.info("application activity resume = $activity")
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.debug("application activity pause = $activity")
    }

    override fun onActivityStopped(activity: Activity) {
        Logger.info("application activity stop = $activity")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        SubjectHolder.activityDestroyedSubject.onNext(activity)
        // Removes every occurrence, so no copy of the destroyed activity remains.
        activityStack.removeAll { it == activity }
        Logger.info("application activity destroy = $activity")
        // Pending jobs are cancelled once no tracked activity remains, as they are on every move
        // to the background in onStop.
        if (activityStack.isEmpty()) {
            cancelJobs()
        }
    }

    /**
     * ProcessLifecycleOwner calls this when the app as a whole comes to the foreground, not once
     * per activity.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Logger.info("application entry foreground")
        if (isMainProcess) {
            component.resourceManager.onForeground()
        }
        // false means foreground to backgroundSubject subscribers; onStop emits true.
        SubjectHolder.backgroundSubject.onNext(false)
        // Coming to the foreground removes every notification this app has posted.
        notificationManager.cancelAll()
    }

    /**
     * Recomputed on every read by querying ActivityManager, and isMainProcess reads it each time.
     */
    private val currentProcessName: String
        get() = findProcessName(this)

    /**
     * Finds the running entry whose pid matches this process; a missing list, match or name yields
     * an empty string, which makes isMainProcess false.
     */
    private fun findProcessName(context: Context): String {
        val processes = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .runningAppProcesses ?: return ""
        val runningProcess = processes.find { it.pid == Process.myPid() } ?: return ""
        return runningProcess.processName ?: ""
    }

    /**
     * The WebView suffix is set first because the platform only accepts it before a WebView is
     * used in the process; outside the main process only AppInitializer runs after it.
     */
    private fun initApp() {
        setWebViewDataSuffix(isMainProcess, currentProcessName)
        if (isMainProcess) {
            LoggingInitializer.initLogging(this)
            setTrtcLogLevel()
            startBackgroundInit()
            VolcEventHelper.init(this)
        }
        // attachBaseContext also calls this, so it runs twice per process start.
        AppInitializer.initialize(this)
    }

    /**
     * ProcessLifecycleOwner calls this after the last activity stops, so it marks the whole app
     * going to the background.
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Logger.info("application entry background")
        if (isMainProcess) {
            component.resourceManager.markStart()
        }
        SubjectHolder.backgroundSubject.onNext(true)
        NotificationGuideManager.resetColdStart()
        // Tracked dialogs are dismissed and forgotten whenever the app leaves the foreground.
        clearDialogs()
        (getSystemService(JOB_SCHEDULER_SERVICE) as? JobScheduler)?.cancelAll()
    }

    // WebView data directories must differ between processes
    private fun setWebViewDataSuffix(isMainProcess: Boolean, processName: String) {
        // setDataDirectorySuffix exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The main process keeps the default directory; a process named p gets the suffix
            // "pothers".
            if (!isMainProcess) {
                WebView.setDataDirectorySuffix("${processName}others")
            }
        }
    }

    private fun setTrtcLogLevel() {
        TRTCCloud.setLogLevel(2)
    }

    private fun startBackgroundInit() {
        // Runs on a new thread so onCreate does not wait for the network and Rx setup; nothing
        // joins the thread.
        Thread { runBackgroundInit(this) }.start()
    }

    protected val isMainProcess: Boolean
        get() = currentProcessName == "com.synotor.bluemango.android"

    /**
     * Applies the saved locale to a copy of the current configuration and to the JVM default, then
     * replaces appContext with a context built from it; with no saved locale nothing changes and
     * appContext keeps its value.
     */
    private fun updateLocale() {
        val configuration = Configuration(applicationContext.resources.configuration)
        val locale = LocaleUtils.getSavedLocale()
        if (locale != null) {
            Locale.setDefault(locale)
            configuration.setLocale(locale)
            appContext = createConfigurationContext(configuration)
        }
    }

    fun refreshLocale() {
        updateLocale()
    }

    /**
     * Runs before onCreate, so appContext is not yet assigned when AppInitializer.initialize is
     * called here.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        AppInitializer.initialize(this)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super<MultiDexApplication>.onCreate()
        // Assigned before anything reads it, since component resolves through appContext;
        // updateLocale may later replace it with a localized context.
        appContext = applicationContext
        registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        initApp()
        setupDependencies()
        updateLocale()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Applies the saved locale again on top of the new configuration.
        refreshLocale()
    }

    companion object {

        lateinit var appContext: Context
        /**
         * Changed only through updateCurrentInstrument, which also publishes the new value.
         */
        var currentInstrument = "piano"
            private set
        /**
         * The most recently resumed activity is on top; the stack holds at most five entries.
         */
        val activityStack: Stack<Activity> = Stack()
        val dialogs: HashSet<AlertDialog> = HashSet(1)

        /**
         * null when no activity is tracked.
         */
        val topActivity: Activity?
            get() = if (activityStack.isEmpty()) null else activityStack.peek()

        /**
         * Dismisses each tracked dialog that still has a window and is showing; an
         * IllegalArgumentException from dismiss is logged, skips the clear and leaves the
         * remaining dialogs in the set.
         */
        fun clearDialogs() {
            try {
                // A fresh iterator on each pass yields some element while the set is non-empty,
                // and the remove below shrinks it, so the loop ends.
                while (dialogs.iterator().hasNext()) {
                    val dialog = dialogs.iterator().next()
                    if (dialog.window != null && dialog.isShowing) {
                        dialog.dismiss()
                    }
                    dialogs.remove(dialog)
                }
                dialogs.clear()
            } catch (e: IllegalArgumentException) {
                Logger.error("mainApplication clear dialog error = %s", e.message)
            }
        }

        fun updateCurrentInstrument(instrument: String) {
            // The equality check only adds a log line; the value is assigned and published either
            // way.
            if (currentInstrument == instrument) {
                Logger.info("update current instrument do no update, still = $instrument")
            }
            currentInstrument = instrument
            SubjectHolder.instrumentSubject.onNext(currentInstrument)
        }

        private fun createNotificationManager(application: BaseApplication): NotificationManager {
            return application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        private fun createComponent(): AppEntryPoint {
            return EntryPointAccessors.fromApplication(appContext, AppEntryPoint::class.java)
        }

        private fun runBackgroundInit(application: BaseApplication) {
            // The client gets 45-second connect, read and write timeouts, a 10,485,760-byte cache
            // (10 * 1024 * 1024) and a logging interceptor; the shared dispatcher is then limited
            // to 5 concurrent requests.
            HttpClientRegistry.register(
                application,
                UrlValidator.newClientBuilder(HttpClientProvider.getInstance().getClient())
                    .connectTimeout(45, TimeUnit.SECONDS)
                    .readTimeout(45, TimeUnit.SECONDS)
                    .writeTimeout(45, TimeUnit.SECONDS)
                    .cache(CacheFactory.create(application, 10 * 1024 * 1024, "cache_an"))
                    .addInterceptor(ApiLoggingInterceptor())
                    .build())
            with(HttpClientProvider.getInstance()) {
                getDispatcher().maxRequests = 5
            }
            // Global handler for errors that could not be delivered to a subscriber
            RxJavaPlugins.setErrorHandler {
                // UndeliverableException is unwrapped to its cause; IOException and
                // InterruptedException are dropped, NullPointerException, IllegalArgumentException
                // and IllegalStateException go to the thread's uncaught handler, and anything else
                // is only logged as a warning.
                invokeSafely({
                                 val throwable = if (it is UndeliverableException) it.cause!! else it
                                 if (throwable is IOException) return@invokeSafely
                                 if (throwable is InterruptedException) return@invokeSafely
                                 if (throwable is NullPointerException || throwable is IllegalArgumentException) {
                                     // The original throwable is passed, not the unwrapped one, so
                                     // the uncaught handler receives the UndeliverableException
                                     // wrapper when there is one.
                                     Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(
                                         Thread.currentThread(),
                                         it
                                     )
                                     return@invokeSafely
                                 }
                                 if (throwable is IllegalStateException) {
                                     Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(
                                         Thread.currentThread(),
                                         it
                                     )
                                     return@invokeSafely
                                 }
                                 Logger.warn(
                                     throwable,
                                     "Undeliverable exception received, not sure what to do"
                                 )
                             }, it)
            }

            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
        }

        /**
         * Calls the handler directly with no try/catch, so an exception thrown inside it
         * propagates to RxJavaPlugins.
         */
        private fun invokeSafely(handler: (Throwable) -> Unit, throwable: Throwable) {
            handler.invoke(throwable)
        }
    }
}
