/*
 * Returns the String from NetworkModule.getPrefName, throwing NullPointerException if it is null.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class StringValueProvider implements Factory<String> {
  public static String provideStringValue(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.getPrefName());
  }
}
