/*
 * Returns NetworkModule.provideCompositeDisposable's CompositeDisposable on each call, and
 * checkNotNullFromProvides throws NullPointerException if the module returns null.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

public abstract class DisposableProvider implements Factory<CompositeDisposable> {
  public static CompositeDisposable provideDisposable(NetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCompositeDisposable());
  }
}
