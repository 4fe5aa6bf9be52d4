package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.a_2;

public abstract class DisposableProvider implements Factory<a_2> {
  public static a_2 provideDisposable(NetworkModule instance) {
    // Throws NullPointerException at injection if provideCompositeDisposable returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideCompositeDisposable());
  }
}
