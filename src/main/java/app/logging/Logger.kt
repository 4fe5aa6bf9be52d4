/*
 * Each call builds a one-shot Timber tag from the first stack frame outside Logger, then logs at
 * the chosen level. Every alias funnels into verbose, debug, info, warn or error.
 */
package app.logging

import timber.log.Timber

/**
 * The app's logging facade. Every line goes through Timber, so the trees LoggingInitializer plants
 * (CrashlyticsTree, and through AppLogTree the day's log files) receive it. A format with args is
 * filled in by Timber; the tag names the caller's "(File:line)#method", as AppLogTree does.
 */
object Logger {

    /**
     * Returns the object itself, so Java code that holds a Logger instance reaches the same
     * methods.
     */
    @JvmStatic
    val instance: Logger get() = this

    @JvmStatic
    val logger: Logger get() = this

    private fun tree(): Timber.Tree {
        // A new Throwable captures the current stack. Frames of Logger itself, including the
        // aliases, the static bridges and the default-argument bridges, are skipped, so the tag
        // names the outside caller.
        val caller = Throwable().stackTrace.first { it.className != Logger::class.java.name }
        return Timber.tag(String.format("(%s:%s)#%s", caller.fileName, caller.lineNumber, caller.methodName))
    }

    @JvmStatic
    fun verbose(message: String?, vararg args: Any?) = tree().v(message, *args)

    @JvmStatic
    fun debug(message: String?, vararg args: Any?) = tree().d(message, *args)

    @JvmStatic
    fun info(message: String?, vararg args: Any?) = tree().i(message, *args)

    @JvmStatic
    fun warn(message: String?, vararg args: Any?) = tree().w(message, *args)

    /**
     * With a null message, Timber logs the throwable's stack trace alone.
     */
    @JvmStatic
    fun warn(t: Throwable?, message: String? = null, vararg args: Any?) = tree().w(t, message, *args)

    @JvmStatic
    fun error(message: String?, vararg args: Any?) = tree().e(message, *args)

    @JvmStatic
    fun error(t: Throwable?, message: String? = null, vararg args: Any?) = tree().e(t, message, *args)

    /**
     * The short and alternative names from here on only forward to the five level methods and add
     * no behaviour.
     */
    @JvmStatic
    fun v(message: String?, vararg args: Any?) = verbose(message, *args)

    @JvmStatic
    fun d(message: String?, vararg args: Any?) = debug(message, *args)

    @JvmStatic
    fun i(message: String?, vararg args: Any?) = info(message, *args)

    @JvmStatic
    fun w(message: String?, vararg args: Any?) = warn(message, *args)

    @JvmStatic
    fun e(message: String?, vararg args: Any?) = error(message, *args)

    @JvmStatic
    fun e(t: Throwable?, message: String? = null, vararg args: Any?) = error(t, message, *args)

    @JvmStatic
    fun log(message: String?, vararg args: Any?) = info(message, *args)

    @JvmStatic
    fun logFormat(message: String?, vararg args: Any?) = info(message, *args)

    @JvmStatic
    fun debugf(message: String?, vararg args: Any?) = debug(message, *args)

    @JvmStatic
    fun warning(message: String?, vararg args: Any?) = warn(message, *args)

    @JvmStatic
    fun logError(message: String?, vararg args: Any?) = error(message, *args)

    @JvmStatic
    fun logError(t: Throwable?, message: String? = null, vararg args: Any?) = error(t, message, *args)

    @JvmStatic
    fun exception(t: Throwable?, message: String? = null, vararg args: Any?) = error(t, message, *args)

    @JvmStatic
    fun logException(t: Throwable?, message: String? = null, vararg args: Any?) = error(t, message, *args)

    @JvmStatic
    fun errorWithCause(t: Throwable?, message: String? = null, vararg args: Any?) = error(t, message, *args)
}
