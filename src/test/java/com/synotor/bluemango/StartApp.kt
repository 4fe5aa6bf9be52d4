/*
 * A runnable walk through the app under Robolectric, driven by the walk system property. open
 * builds an activity and calls follow. follow runs the main looper until the app settles, prints
 * and screenshots the front screen, and opens any activity the app started, recursing through
 * chains of screens. Each walk step then acts on the front screen, or on its showing dialog or
 * popup, and calls follow again. front, opened and screens are the state these calls share.
 */
package com.synotor.bluemango

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.synotor.bluemango.ui.web.BridgedPage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import org.json.JSONObject
import java.io.FileOutputStream
import java.time.Duration
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The README's start command (no *Test name, so a plain `mvn test` skips it):
 *
 *     mvn -q test -Dtest=StartApp [-Dwalk="tap:<id name>;type:<id name>=<text>;back;restart;..."]
 *
 * Starts the backend stand-in, points the app's developer-mode API URL at it, then starts the app
 * under Robolectric as Android does: the manifest's Application and content providers, then its
 * launcher Activity. It follows every Activity the app starts, prints each screen (visible views
 * with an id or text, a showing dialog's and popup's too) and writes a PNG of it under target/. The walk steps run in order on the screen in front (a
 * showing dialog or popup first), as a finger does: `tap` touches a view's centre (`tap:android:button1` names a framework id,
 * `tap:tv_tab_text=Me` the one of that id showing that text), `type`
 * types its text key by key (`=@code` types the code the backend stand-in sent last); both refuse, and end the walk,
 * a view that is not shown, has no size, is off the screen, is disabled or is covered where it shows; `scroll` scrolls the screen until a view is on it.
 * `page:<handler>=<json>` is the showing web page's script calling a bridge handler (what only a page's own button does;
 * `@backend` in it is the backend stand-in's URL); `put:<path>=<file>` puts a local file into the stand-in's object store at /cos/<path>.
 * `back` sends the back key, `restart` starts the launcher
 * Activity again in the same process, with what the app has stored so far.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Numbers the screenshots in the order they are taken, so file names never collide.
     */
    private var shots = 0
    /**
     * Holds the simple names of every activity opened, printed as the route at the end.
     */
    private val screens = mutableListOf<String>()
    /**
     * The activity that steps act on; follow moves it when a screen finishes.
     */
    private var front: Activity? = null
    /**
     * Every activity opened, oldest first. follow picks the last unfinished one when the front
     * screen finishes.
     */
    private val opened = mutableListOf<Activity>()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // A bindService on one of the app's manifest services creates it and binds it then, as Android does
        // (Robolectric's own switch; without it the connection gets no service name and no binder).
        System.setProperty("robolectric.bindRealServices", "true")
        val launch = AppStart.prepare()
        println("application ${app.javaClass.name}, backend ${AppStart.backend.baseUrl()}")
        open(launch)
        // Steps are split on ';' and blank ones are dropped. With no walk set, no steps run and
        // only the start is shown.
        for (step in System.getProperty("walk").orEmpty().split(';').filter { it.isNotBlank() }) {
            // A person's next step comes a second later on the app's clock too (its repeat-tap rules read it).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (step.trim() == "restart") {
                println("restart")
                open(launch)
                continue
            }
            if (step.trim() == "back") {
                println("back")
                // The back key as the device sends it, down then up, to a showing dialog first.
                val target = shownDialog() ?: front!!
                for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                    val key = KeyEvent(action, KeyEvent.KEYCODE_BACK)
                    if (target is Dialog) target.dispatchKeyEvent(key) else (target as Activity).dispatchKeyEvent(key)
                }
                follow()
                continue
            }
            // Every other step needs a colon, for example "tap:login" gives kind tap and arg
            // login. A step without a colon yields one part, and destructuring throws.
            val (kind, arg) = step.trim().split(':', limit = 2)
            // name is the part before '='. For tap:tv_tab_text=Me, name is tv_tab_text.
            val name = arg.substringBefore('=')
            if (kind == "put") {
                // What another device uploaded: the local file goes into the backend stand-in's object store at /cos/<path>,
                // under a storage credential of the walk's signed-in user.
                val token = (RuntimeEnvironment.getApplication() as MainApplication).component.appRepository.getCurrentUser()!!.token
                // Accepts the credential either wrapped in a data object or at the top level of
                // the response.
                val credential = JSONObject(BridgedPage.request("GET", "/api/v1/credential/cos", null, token)).let { it.optJSONObject("data") ?: it }
                BridgedPage.request("PUT", "/cos/$name", File(arg.substringAfter('=')).readText(), null,
                    "x-cos-security-token" to credential.getString("session_token"))
                println(step)
                continue
            }
            if (kind == "page") {
                // The showing web page's script calls a bridge handler with its JSON data, as its own button would.
                // (Robolectric's WebView measures 0x0: the page is the one whose container is on the screen.)
                val page = pages(front!!.window.decorView).firstOrNull { it.isShown && (it.parent as View).getGlobalVisibleRect(Rect()) } ?: error("no web page shows on ${front?.javaClass?.simpleName}")
                // Every @backend in the JSON becomes the backend's base URL before the handler is
                // called.
                BridgedPage.send(page, name, arg.substringAfter('=').replace("@backend", AppStart.backend.baseUrl()))
                println(step)
                follow()
                continue
            }
            // tap:<id>=<text> picks, among the views with that id (the tabs), the one showing <text>.
            val text = arg.substringAfter('=', "").takeIf { kind == "tap" && it.isNotEmpty() }
            val view = findView(name, text) ?: error("no view @id/$name${text?.let { " \"$it\"" } ?: ""} on ${front?.javaClass?.simpleName}")
            if (kind == "scroll") {
                // A finger scrolls the screen until the view comes into it: its scrolling parents bring it in.
                view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
                println(step)
                follow()
                continue
            }
            // A finger reaches only a view that shows on the screen, has a size, is enabled and is
            // not covered where it shows (it touches the centre of that part).
            val seen = Rect()
            // The rules are checked in this order, so the first failing rule is the one reported.
            // The top view at the centre of the visible part counts as covering only when it is
            // not the view, not inside it (such as the label of a tapped tab) and not one of its
            // parents.
            val refused = when {
                !view.isShown -> "is not shown"
                view.width == 0 || view.height == 0 -> "has no size (${view.width}x${view.height})"
                !view.getGlobalVisibleRect(seen) -> "is off the screen"
                !view.isEnabled -> "is disabled"
                else -> topAt(view.rootView, seen.exactCenterX(), seen.exactCenterY())
                    ?.takeIf { it !== view && !within(it, view) && !within(view, it) }?.let { "is covered by $it" }
            }
            if (refused != null) error("$step refused: @id/$name $refused on ${front?.javaClass?.simpleName}")
            if (kind == "type") {
                // @code is replaced by the last code the backend sent. A walk that types it before
                // any code was sent fails.
                val typed = arg.substringAfter('=').let { if (it == "@code") AppStart.backend.lastCode() ?: error("no code sent yet") else it }
                // Typed over what the field held, one key at a time as a keyboard does.
                (view as TextView).text = ""
                view.requestFocus()
                typed.forEach { view.append(it.toString()) }
            } else touch(view, seen)
            println("$step")
            follow()
        }
        println("screens reached: " + screens.joinToString(" -> "))
    }

    /**
     * The activity class comes from the intent's explicit component, which must be set.
     */
    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        // setup runs create, start, post-create, resume and visible, so the screen is laid out
        // before follow prints it.
        front = Robolectric.buildActivity(cls, intent).setup().get().also { opened += it }
        screens += cls.simpleName
        follow()
    }

    /** Runs the main looper until the app settles, then shows the front screen or opens the next. */
    private fun follow() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val looper = shadowOf(Looper.getMainLooper())
        // Waits ten seconds at most per settle, however busy the app stays.
        val deadline = System.currentTimeMillis() + 10_000
        var busy = System.currentTimeMillis()
        var next: Intent? = null
        // A screen may start the next one and finish while it is being created. The app has settled
        // once its main thread has had nothing to run for a second (a person's next step comes then,
        // so a second back comes within MainActivity's two seconds).
        while (next == null && System.currentTimeMillis() < deadline && System.currentTimeMillis() - busy < 1000) {
            // isIdle is read before idle() runs the queue, so busy records the last pass that
            // found work.
            if (!looper.isIdle) busy = System.currentTimeMillis()
            looper.idle()
            next = app.nextStartedActivity
            // A system screen (the camera permission prompt) is none of the app's: the app stays in front.
            if (next != null && next.component == null) {
                println("system screen: ${next.action}")
                next = null
            }
            // A front screen that finishes without starting another ends the wait early, and the
            // screen under it is chosen below.
            if (next == null && front?.isFinishing == true) break
            if (next == null) Thread.sleep(50)
        }
        val activity = front!!
        // The front screen is printed and captured even when it is finishing or about to be
        // covered by the next screen.
        show(activity)
        if (next != null) open(next)
        else if (activity.isFinishing) {
            // The screen under it comes back to the front, as on a device; with none left the app has ended.
            front = opened.lastOrNull { !it.isFinishing } ?: activity
            if (front == activity) println("${activity.javaClass.simpleName} finished: the app has ended")
            else {
                println("${activity.javaClass.simpleName} finished: back to ${front!!.javaClass.simpleName}")
                // The recursion settles and prints the screen that came back. It stops once no
                // unfinished activity remains.
                follow()
            }
        }
    }

    private fun show(activity: Activity) {
        // Only the most recent dialog counts, and only while it shows.
        val dialog = shownDialog()
        println("== ${activity.javaClass.simpleName}" + (dialog?.let { " + ${it.javaClass.simpleName}" } ?: ""))
        dump(activity.window.decorView, "  ")
        dialog?.let { dump(it.window!!.decorView, "  [dialog] ") }
        val popup = shownPopup()
        popup?.let { dump(it, "  [popup] ") }
        val root = activity.window.decorView
        // A decor with no size yet cannot back a bitmap, so no screenshot is written.
        if (root.width == 0 || root.height == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        (popup?.layoutParams as? WindowManager.LayoutParams)?.let {
            canvas.save()
            canvas.translate(it.x.toFloat(), it.y.toFloat())
            popup.draw(canvas)
            canvas.restore()
        }
        dialog?.window?.decorView?.takeIf { it.width > 0 }?.let {
            // A dialog is drawn centred: a 900 x 600 dialog over a 1080 x 1920 screen is shifted
            // by 90 and 660.
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
        }
        // The file path is relative to the working directory, for example
        // target/start-1-<activity>.png for the first shot.
        val file = File("target/start-${++shots}-${activity.javaClass.simpleName}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
    }

    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Only the most recently created popup window is checked; its content's root view is the whole
     * popup.
     */
    private fun shownPopup(): View? =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.rootView

    private fun findView(name: String, text: String? = null): View? {
        val activity = front ?: return null
        // android:<name> is a framework id (a dialog's android:button1).
        val id = if (name.startsWith("android:")) activity.resources.getIdentifier(name.removePrefix("android:"), "id", "android")
            else activity.resources.getIdentifier(name, "id", activity.packageName)
        // An unknown id name resolves to 0, so the caller reports that no such view exists.
        if (id == 0) return null
        // A showing dialog is searched before a popup, and each only if it holds that id.
        // Otherwise the activity's own views are searched.
        val root = listOfNotNull(shownDialog()?.window?.decorView, shownPopup()).firstOrNull { it.findViewById<View>(id) != null }
            ?: activity.window.decorView
        // Without text, the first view with the id in findViewById's order is used. With text,
        // only TextViews whose whole text is equal count.
        return if (text == null) root.findViewById(id) else withId(root, id).firstOrNull { (it as? TextView)?.text?.toString() == text }
    }

    /**
     * Searches depth first; a web view's own children are not searched.
     */
    private fun pages(v: View): List<WVJBWebView> =
        (v as? WVJBWebView)?.let { listOf(it) } ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { pages(g.getChildAt(it)) } } ?: emptyList()

    /**
     * Pre-order: a view comes before its descendants, so outer views with the id come first.
     */
    private fun withId(v: View, id: Int): List<View> =
        (if (v.id == id) listOf(v) else emptyList()) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { withId(g.getChildAt(it), id) } } ?: emptyList())

    /** A finger's tap: down and up at the centre of the view's part on the screen, sent to its window as the screen sends them. */
    private fun touch(view: View, seen: Rect) {
        // Down and up share one down time and one event time, so the tap has no duration.
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, seen.exactCenterX(), seen.exactCenterY(), 0))
        }
    }

    /** The view drawn on top at a point of the window (the last child drawn that holds it). */
    private fun topAt(v: View, x: Float, y: Float): View? {
        // Coordinates are compared with the view's position in its window; points on the right and
        // bottom edges count as outside.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        if (v.visibility != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.width || y >= at[1] + v.height) return null
        // Children are tried last to first because later children draw over earlier ones. The
        // deepest child holding the point wins, and the view itself wins only if no child does.
        if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) topAt(v.getChildAt(i), x, y)?.let { return it }
        return v
    }

    /**
     * Walks the parent chain from v's parent up to the window root and returns true if group is on
     * it, so a view is not within itself.
     */
    private fun within(v: View, group: View): Boolean = generateSequence(v.parent) { it.parent }.any { it === group }

    private fun dump(v: View, indent: String) {
        // An invisible view hides its whole subtree from the dump.
        if (v.visibility != View.VISIBLE) return
        // Only ids with a non-zero top byte, the range resource tables assign, are looked up by
        // name. Ids from View.generateViewId are skipped, and a failed lookup prints no id.
        val id = if (v.id ushr 24 != 0) runCatching { " @id/" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        // Views with neither an id name nor text are not printed, though their children still are.
        if (id.isNotEmpty() || text.isNotEmpty()) println("$indent${v.javaClass.simpleName}$id$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), indent)
    }
}
