/*
 * Builds a ProtectedApiHeader by handing the PreferencesHelper to
 * NetworkModule.provideProtectedApiHeader; checkNotNullFromProvides throws NullPointerException
 * instead of returning null, and the helper is passed through unchanged.
 */
package app.di;

import com.synotor.bluemango.data.network.model.ApiHeader;

import app.prefs.PreferencesHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ProtectedApiHeaderProvider implements Factory<ApiHeader.ProtectedApiHeader> {
  public static ApiHeader.ProtectedApiHeader provideProtectedApiHeader(NetworkModule instance,
      PreferencesHelper preferencesHelper) {
    return Preconditions.checkNotNullFromProvides(instance.provideProtectedApiHeader(preferencesHelper));
  }
}
