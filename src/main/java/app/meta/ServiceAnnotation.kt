package app.meta

/**
 * Plain marker carried by ServiceMarker; it has no members.
 */
annotation class ServiceAnnotation
