package meta;

/**
 * Plain marker carried by the annotations in app.annotation.marker; it has no members.
 */
public @interface AnnotationInherit {
}
