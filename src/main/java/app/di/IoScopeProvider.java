/*
 * Returns the dispatcher from CoroutineModule.provideIoDispatcher; checkNotNullFromProvides throws
 * NullPointerException when it is null.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class IoScopeProvider implements Factory<CoroutineDispatcher> {
  public static CoroutineDispatcher provideIoScope(CoroutineModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideIoDispatcher());
  }
}
