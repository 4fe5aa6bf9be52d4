/*
 * Hands the PreferencesHelper to NetworkModule.provideRetrofitProtectApiHeader and returns the
 * resulting RetrofitProtectApiHeader; checkNotNullFromProvides throws NullPointerException if that
 * call yields null, so callers never receive a null header.
 */
package app.di;

import com.synotor.bluemango.data.network.model.ApiHeader;

import app.prefs.PreferencesHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class RetrofitProtectApiHeaderProvider implements Factory<ApiHeader.RetrofitProtectApiHeader> {
  public static ApiHeader.RetrofitProtectApiHeader provideRetrofitProtectApiHeader(
      NetworkModule instance, PreferencesHelper preferencesHelper) {
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofitProtectApiHeader(preferencesHelper));
  }
}
