package com.synotor.bluemango

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command (no *Test name, so a plain `mvn test` skips it):
 *
 *     mvn -q test -Dtest=StartApp [-Dwalk="tap:<id name>;type:<id name>=<text>;back;restart;..."]
 *
 * Starts the backend stand-in, points the app's developer-mode API URL at it, then starts the app
 * under Robolectric as Android does: the manifest's Application and content providers, then its
 * launcher Activity. It follows every Activity the app starts, prints each screen (visible views
 * with an id or text) and writes a PNG of it under target/. The walk steps run in order on the screen in front (a
 * showing dialog first): `tap` clicks a view, `type` sets its text, `back` presses back, `restart` starts the launcher
 * Activity again in the same process, with what the app has stored so far.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private var shots = 0
    private val screens = mutableListOf<String>()
    private var front: Activity? = null

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = AppStart.prepare()
        println("application ${app.javaClass.name}, backend ${AppStart.backend.baseUrl()}")
        open(launch)
        for (step in System.getProperty("walk").orEmpty().split(';').filter { it.isNotBlank() }) {
            if (step.trim() == "restart") {
                println("restart")
                open(launch)
                continue
            }
            if (step.trim() == "back") {
                println("back")
                front!!.onBackPressed()
                follow()
                continue
            }
            val (kind, arg) = step.trim().split(':', limit = 2)
            val name = arg.substringBefore('=')
            val view = findView(name) ?: error("no view @id/$name on ${front?.javaClass?.simpleName}")
            if (kind == "type") (view as TextView).text = arg.substringAfter('=') else view.performClick()
            println("$step")
            follow()
        }
        println("screens reached: " + screens.joinToString(" -> "))
    }

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        front = Robolectric.buildActivity(cls, intent).setup().get()
        screens += cls.simpleName
        follow()
    }

    /** Runs the main looper until the app settles, then shows the front screen or opens the next. */
    private fun follow() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val deadline = System.currentTimeMillis() + 10_000
        var next: Intent? = null
        // A screen may start the next one and finish while it is being created.
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            next = app.nextStartedActivity
            if (next == null && front?.isFinishing == true) break
            if (next == null) Thread.sleep(50)
        }
        val activity = front!!
        show(activity)
        if (next != null) open(next)
        else if (activity.isFinishing) println("${activity.javaClass.simpleName} finished: the app has ended")
    }

    private fun show(activity: Activity) {
        val dialog = shownDialog()
        println("== ${activity.javaClass.simpleName}" + (dialog?.let { " + ${it.javaClass.simpleName}" } ?: ""))
        dump(activity.window.decorView, "  ")
        dialog?.let { dump(it.window!!.decorView, "  [dialog] ") }
        val root = activity.window.decorView
        if (root.width == 0 || root.height == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.takeIf { it.width > 0 }?.let {
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
        }
        val file = File("target/start-${++shots}-${activity.javaClass.simpleName}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
    }

    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun findView(name: String): View? {
        val activity = front ?: return null
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        if (id == 0) return null
        return shownDialog()?.findViewById(id) ?: activity.findViewById(id)
    }

    private fun dump(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id ushr 24 != 0) runCatching { " @id/" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        if (id.isNotEmpty() || text.isNotEmpty()) println("$indent${v.javaClass.simpleName}$id$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), indent)
    }
}
