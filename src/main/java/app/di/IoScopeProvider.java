package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.i0_2;

public abstract class IoScopeProvider implements Factory<i0_2> {
  public static i0_2 provideIoScope(CoroutineModule instance) {
    // Any null from provideIoDispatcher throws NullPointerException during injection.
    return Preconditions.checkNotNullFromProvides(instance.provideIoDispatcher());
  }
}
