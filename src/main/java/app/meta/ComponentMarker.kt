/*
 * Memberless internal marker interface carrying the component and marker annotations.
 */
package app.meta

import annotations.ComponentAnnotation
import annotations.MarkerAnnotation

@ComponentAnnotation
@MarkerAnnotation
internal interface ComponentMarker
