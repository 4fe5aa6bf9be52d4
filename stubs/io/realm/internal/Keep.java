package io.realm.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for Realm Java's internal @Keep, a shrinker hint on model classes (Realm's core cannot
 * load on the desktop JVM; see io.realm.Realm). Nothing is shrunk in this build.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Keep {
}
