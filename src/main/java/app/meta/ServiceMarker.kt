/*
 * Memberless internal marker interface carrying the marker and service annotations.
 */
package app.meta

import annotations.MarkerAnnotation

@MarkerAnnotation
@ServiceAnnotation
internal interface ServiceMarker
