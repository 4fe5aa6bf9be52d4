/*
 * Shared start-up helpers for the app's Robolectric tests. They provide one lazily started backend
 * for the whole JVM and prepare preferences and content providers before the launcher screen is
 * built. They also provide a poll that drives the main looper and a tap that first checks that a
 * finger could reach the view.
 */
package com.synotor.bluemango

import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import backend.BackendServer
import com.synotor.bluemango.data.db.model.LocalDevModeConfig
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's start as Android runs it, for StartApp and the tests that go through the start. */
object AppStart {
    /**
     * One backend stand-in for every start in this JVM: the app keeps what it learnt of its server
     * (the guest review config) for the life of the process, as on a device.
     */
    val backend: BackendServer by lazy { BackendServer.start(0) }

    /**
     * Points the app at the backend stand-in through its own setting (developer mode's custom API
     * URL, About / Debug), then creates the manifest's content providers (androidx.startup's,
     * which start WorkManager and the process lifecycle) as Android does before the first screen;
     * Robolectric leaves that out. Returns the launcher intent.
     */
    fun prepare(backendUrl: String = backend.baseUrl()): Intent {
        val app = RuntimeEnvironment.getApplication()
        val devMode = LocalDevModeConfig().apply {
            isCustomApiEnabled = true
            customApiUrl = backendUrl
        }
        // commit writes synchronously, so the setting is in place before any provider or activity
        // reads it.
        app.getSharedPreferences("lianqinba_pref", Context.MODE_PRIVATE).edit()
            .putString("PREF_KEY_LOCAL_DEV_MODE_CONFIG", devMode.data).commit()
        // GET_PROVIDERS fills in the manifest's providers, and GET_META_DATA loads their
        // meta-data. Each provider receives that meta-data through the ProviderInfo passed to
        // create.
        val manifest = app.packageManager.getPackageInfo(app.packageName,
            PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
        // A manifest without providers gives null, which orEmpty turns into an empty list.
        manifest.providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        // Throws when the manifest declares no launcher activity, because nothing could be
        // started.
        return app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no LAUNCHER activity in the manifest")
    }

    /** Runs the main looper until [get] gives a value (the backend answers on other threads). */
    fun <T> await(what: String, millis: Long = 10_000, get: () -> T?): T {
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            // Idling runs everything posted to the main thread, which is where results from other
            // threads arrive. get is checked after each pass.
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(20)
        }
        error("timed out waiting for $what")
    }

    /** A finger's tap: the view shows, has a size and is enabled. */
    fun tap(view: View) {
        // performClick alone would click a hidden or zero-size view, so these checks come first.
        assertTrue(view.isShown && view.width > 0 && view.height > 0 && view.isEnabled)
        view.performClick()
    }
}
