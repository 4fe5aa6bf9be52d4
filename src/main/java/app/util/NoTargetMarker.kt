/*
 * An empty @Target means this marker cannot be placed on anything.
 */
package app.util

@Target()
@Retention(AnnotationRetention.BINARY)
internal annotation class NoTargetMarker
