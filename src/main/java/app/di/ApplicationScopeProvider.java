/*
 * Returns the dispatcher from CoroutineModule.provideDefaultDispatcher; checkNotNullFromProvides
 * throws NullPointerException if the module returns null.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class ApplicationScopeProvider implements Factory<CoroutineDispatcher> {
  public static CoroutineDispatcher provideApplicationScope(CoroutineModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDefaultDispatcher());
  }
}
