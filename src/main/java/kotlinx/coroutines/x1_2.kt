/*
 * A handler with a single method a that receives a nullable Throwable. The nested a_2 wraps a
 * Kotlin lambda and passes each call straight to it, and its toString combines the lambda's class
 * name with hexAddress.
 */
package kotlinx.coroutines

interface x1_2 {
    fun a(cause: Throwable?)

    class a_2(private val a: (Throwable?) -> Unit) : x1_2 {
        override fun a(cause: Throwable?) {
            a.invoke(cause)
        }

        override fun toString(): String =
            "InternalCompletionHandler.UserSupplied[${a.classSimpleName}@$hexAddress]"
    }
}
