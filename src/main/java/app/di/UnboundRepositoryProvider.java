package app.di;

import coroutine.Repository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineExceptionHandler;

public abstract class UnboundRepositoryProvider implements Factory<Repository> {
  public static Repository provideUnboundRepository(CoroutineModule instance,
      CoroutineDispatcher coroutineScope, CoroutineExceptionHandler coroutineDispatcher) {
    // Same inputs as BoundRepositoryProvider but routed via provideScopeContext; null throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideScopeContext(coroutineScope, coroutineDispatcher));
  }
}
