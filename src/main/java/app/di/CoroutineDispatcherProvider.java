package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.j0_2;

public abstract class CoroutineDispatcherProvider implements Factory<j0_2> {
  public static j0_2 provideCoroutineDispatcher(CoroutineModule instance) {
    // A null from provideExceptionHandler throws NullPointerException at injection.
    return Preconditions.checkNotNullFromProvides(instance.provideExceptionHandler());
  }
}
