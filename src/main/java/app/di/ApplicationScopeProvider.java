package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.i0_2;

public abstract class ApplicationScopeProvider implements Factory<i0_2> {
  public static i0_2 provideApplicationScope(CoroutineModule instance) {
    // A null from provideDefaultDispatcher throws NullPointerException during injection.
    return Preconditions.checkNotNullFromProvides(instance.provideDefaultDispatcher());
  }
}
