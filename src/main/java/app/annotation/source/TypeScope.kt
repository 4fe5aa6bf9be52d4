/*
 * Class-level annotation carrying the component, module and documented markers; source retention
 * drops it after compilation.
 */
package app.annotation.source

import app.annotation.meta.ComponentMarker
import app.annotation.meta.DocumentedMarker
import app.annotation.meta.ModuleMarker

@ComponentMarker
@ModuleMarker
@DocumentedMarker
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS)
annotation class TypeScope
