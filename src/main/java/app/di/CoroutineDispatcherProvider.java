/*
 * Supplies the CoroutineExceptionHandler from CoroutineModule.provideExceptionHandler;
 * checkNotNullFromProvides turns a null result into a NullPointerException.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineExceptionHandler;

public abstract class CoroutineDispatcherProvider implements Factory<CoroutineExceptionHandler> {
  public static CoroutineExceptionHandler provideCoroutineDispatcher(CoroutineModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideExceptionHandler());
  }
}
