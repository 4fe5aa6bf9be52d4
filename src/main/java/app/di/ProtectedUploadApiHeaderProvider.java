/*
 * Hands the PreferencesHelper to NetworkModule.provideProtectedUploadApiHeader and returns the
 * resulting ProtectedUploadApiHeader; checkNotNullFromProvides throws NullPointerException if that
 * call yields null, so callers never receive a null header.
 */
package app.di;

import com.synotor.bluemango.data.network.model.ApiHeader;

import app.prefs.PreferencesHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ProtectedUploadApiHeaderProvider implements Factory<ApiHeader.ProtectedUploadApiHeader> {
  public static ApiHeader.ProtectedUploadApiHeader provideProtectedUploadApiHeader(
      NetworkModule instance, PreferencesHelper preferencesHelper) {
    return Preconditions.checkNotNullFromProvides(instance.provideProtectedUploadApiHeader(preferencesHelper));
  }
}
