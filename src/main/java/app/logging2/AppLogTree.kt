/*
 * A Timber tree that prefixes each message with the current thread. It passes the message to an
 * overridable console hook and, for DEBUG and above, also queues it for file writing.
 * Stack-derived tags read like (Foo.kt:10)#bar.
 */
package app.logging2

import android.util.Log
import timber.log.Timber

abstract class AppLogTree : Timber.DebugTree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val safeTag = if (tag.isNullOrEmpty()) "UNKNOWN-TAG" else tag
        val fullMessage = threadPrefix(message)
        logToHandler(priority, safeTag, fullMessage, t)
        // VERBOSE never enters the file queue, and LogPaths.log also drops everything until init
        // has set a file.
        if (priority >= Log.DEBUG) {
            LogPaths.log(priority, safeTag, fullMessage)
        }
    }

    override fun createStackElementTag(element: StackTraceElement): String {
        return String.format("(%s:%s)#%s", element.fileName, element.lineNumber, element.methodName)
    }

    open fun logToHandler(priority: Int, tag: String?, message: String, t: Throwable?) {
        super.log(priority, tag, message, t)
    }

    private fun threadPrefix(message: String): String {
        return Thread.currentThread().toString() + " - " + message
    }

    companion object
}
