package app.di;

import coroutine.Repository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.i0_2;
import kotlinx.coroutines.j0_2;

public abstract class BoundRepositoryProvider implements Factory<Repository> {
  public static Repository provideBoundRepository(CoroutineModule instance,
      i0_2 coroutineScope, j0_2 coroutineDispatcher) {
    // Scope and dispatcher pass through unchanged in that order; a null Repository throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideCoroutineContext(coroutineScope, coroutineDispatcher));
  }
}
