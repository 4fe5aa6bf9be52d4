/*
 * Threads never share a generator, so draws need no locking between threads.
 */
package app.random

/**
 * One java.util.Random per thread, made on the thread's first draw.
 */
internal class RandomHolder : ThreadLocal<java.util.Random>() {
    override fun initialValue(): java.util.Random = java.util.Random()
}
