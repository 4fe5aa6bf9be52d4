package app.di;

import kotlin.coroutines.CoroutineContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineExceptionHandler;

public abstract class BoundRepositoryProvider implements Factory<CoroutineContext> {
  public static CoroutineContext provideBoundRepository(CoroutineModule instance,
      CoroutineDispatcher coroutineScope, CoroutineExceptionHandler coroutineDispatcher) {
    // Scope and dispatcher pass through unchanged in that order; a null context throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideCoroutineContext(coroutineScope, coroutineDispatcher));
  }
}
