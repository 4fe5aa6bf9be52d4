/*
 * Returns the String from NetworkModule.getUserAgent, throwing NullPointerException if it is null.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class StringProvider implements Factory<String> {
  public static String provideString(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.getUserAgent());
  }
}
