/*
 * Returns the Gson from NetworkModule.provideGson, throwing NullPointerException if the module
 * yields null.
 */
package app.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class GsonProvider implements Factory<Gson> {
  public static Gson provideGson(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGson());
  }
}
