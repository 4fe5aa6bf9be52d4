/*
 * Hands the PreferencesHelper to NetworkModule.provideProtectedApiHeaderWithSign and returns the
 * resulting ProtectedApiHeaderWithSign; checkNotNullFromProvides throws NullPointerException if
 * that call yields null, so callers never receive a null header.
 */
package app.di;

import com.synotor.bluemango.data.network.model.ApiHeader;

import app.prefs.PreferencesHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ProtectedApiHeaderWithSignProvider implements Factory<ApiHeader.ProtectedApiHeaderWithSign> {
  public static ApiHeader.ProtectedApiHeaderWithSign provideProtectedApiHeaderWithSign(
      NetworkModule instance, PreferencesHelper preferencesHelper) {
    return Preconditions.checkNotNullFromProvides(instance.provideProtectedApiHeaderWithSign(preferencesHelper));
  }
}
