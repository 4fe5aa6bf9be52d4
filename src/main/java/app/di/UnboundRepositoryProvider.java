/*
 * Builds a CoroutineContext through CoroutineModule.provideScopeContext, passing the parameter
 * named coroutineScope, which is the CoroutineDispatcher, first and the one named
 * coroutineDispatcher, which is the CoroutineExceptionHandler, second; checkNotNullFromProvides
 * throws NullPointerException on a null context.
 */
package app.di;

import kotlin.coroutines.CoroutineContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineExceptionHandler;

public abstract class UnboundRepositoryProvider implements Factory<CoroutineContext> {
  public static CoroutineContext provideUnboundRepository(CoroutineModule instance,
      CoroutineDispatcher coroutineScope, CoroutineExceptionHandler coroutineDispatcher) {
    return Preconditions.checkNotNullFromProvides(instance.provideScopeContext(coroutineScope, coroutineDispatcher));
  }
}
