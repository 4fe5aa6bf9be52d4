/*
 * Extends s0_2 with z and y, which take a result or a Throwable and return a Boolean.
 */
package kotlinx.coroutines

interface w_2<T> : s0_2<T> {
    fun z(result: T): Boolean

    fun y(exception: Throwable): Boolean
}
