/*
 * Returns NetworkModule.provideRetrofitMap's raw Map, the type ApiServiceProvider takes; a null
 * result throws.
 */
package app.di;

import java.util.Map;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class MapProvider implements Factory<Map> {
  public static Map provideMap(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofitMap());
  }
}
