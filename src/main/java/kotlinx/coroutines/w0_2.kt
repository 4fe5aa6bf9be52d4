/*
 * Adds to u0_2 one method, B, that turns a Long into a String; the interface is marked y1_2.
 */
package kotlinx.coroutines

@y1_2
interface w0_2 : u0_2 {
    fun B(value: Long): String
}
