/*
 * Provides overridable hooks that attach a suppressed exception through reflection and supply a
 * Random, defaulting to Random.Default.
 */
package app.util

import kotlin.random.Random

internal abstract class SuppressionHelper {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When no matching addSuppressed method was found, the ?. call does nothing.
        suppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createLogger(): Random {
        return Random.Default
    }

    // Throwable's suppression methods, looked up by reflection
    private object suppressedMethods {

        @JvmField
        val addSuppressedMethod =
            Throwable::class.java.methods.firstOrNull {
                it.name == "addSuppressed" &&
                        it.parameterTypes.singleOrNull() == Throwable::class.java
            }

        @JvmField
        val getSuppressedMethod =
            Throwable::class.java.methods.firstOrNull { it.name == "getSuppressed" }
    }
}
