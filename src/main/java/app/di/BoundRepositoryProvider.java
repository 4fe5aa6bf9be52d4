package app.di;

import coroutine.Repository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineExceptionHandler;

public abstract class BoundRepositoryProvider implements Factory<Repository> {
  public static Repository provideBoundRepository(CoroutineModule instance,
      CoroutineDispatcher coroutineScope, CoroutineExceptionHandler coroutineDispatcher) {
    // Scope and dispatcher pass through unchanged in that order; a null Repository throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideCoroutineContext(coroutineScope, coroutineDispatcher));
  }
}
