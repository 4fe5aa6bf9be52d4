package annotations

/**
 * Plain marker; it has no members.
 */
annotation class MarkerAnnotation
