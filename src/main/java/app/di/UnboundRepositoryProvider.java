package app.di;

import coroutine.Repository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.i0_2;
import kotlinx.coroutines.j0_2;

public abstract class UnboundRepositoryProvider implements Factory<Repository> {
  public static Repository provideUnboundRepository(CoroutineModule instance,
      i0_2 coroutineScope, j0_2 coroutineDispatcher) {
    // Same inputs as BoundRepositoryProvider but routed via provideScopeContext; null throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideScopeContext(coroutineScope, coroutineDispatcher));
  }
}
