/*
 * Dagger factory that assembles an ApiHeader from six header parts, each supplied by its own
 * Provider. get asks every provider for a value and passes the six results to newInstance, which
 * calls the ApiHeader constructor; create and the public constructor only store the providers. No
 * instance is cached here, so every get call yields a new ApiHeader and calls each provider again.
 */
package com.synotor.bluemango.data.network.model;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class ApiHeader_Factory implements Factory<ApiHeader> {
  /**
   * The providers are stored in the same order as the ApiHeader constructor parameters, and get
   * and newInstance rely on that order.
   */
  private final Provider<ApiHeader.PublicApiHeader> _publicApiHeaderProvider;

  private final Provider<ApiHeader.ProtectedApiHeader> _protectedApiHeaderProvider;

  private final Provider<ApiHeader.ProtectedUploadApiHeader> _protectedUploadApiHeaderProvider;

  private final Provider<ApiHeader.RetrofitProtectApiHeader> _retrofitProtectApiHeaderProvider;

  private final Provider<ApiHeader.PublicApiHeaderWithSign> _publicApiHeaderWithSignProvider;

  private final Provider<ApiHeader.ProtectedApiHeaderWithSign> _protectedApiHeaderWithSignProvider;

  public ApiHeader_Factory(Provider<ApiHeader.PublicApiHeader> _publicApiHeaderProvider,
      Provider<ApiHeader.ProtectedApiHeader> _protectedApiHeaderProvider,
      Provider<ApiHeader.ProtectedUploadApiHeader> _protectedUploadApiHeaderProvider,
      Provider<ApiHeader.RetrofitProtectApiHeader> _retrofitProtectApiHeaderProvider,
      Provider<ApiHeader.PublicApiHeaderWithSign> _publicApiHeaderWithSignProvider,
      Provider<ApiHeader.ProtectedApiHeaderWithSign> _protectedApiHeaderWithSignProvider) {
    this._publicApiHeaderProvider = _publicApiHeaderProvider;
    this._protectedApiHeaderProvider = _protectedApiHeaderProvider;
    this._protectedUploadApiHeaderProvider = _protectedUploadApiHeaderProvider;
    this._retrofitProtectApiHeaderProvider = _retrofitProtectApiHeaderProvider;
    this._publicApiHeaderWithSignProvider = _publicApiHeaderWithSignProvider;
    this._protectedApiHeaderWithSignProvider = _protectedApiHeaderWithSignProvider;
  }

  /**
   * Providers are called left to right, public header first and protected-with-sign last; whether
   * a part is shared or rebuilt on each call depends on the binding behind its provider, not on
   * this factory.
   */
  @Override
  public ApiHeader get() {
    return newInstance(_publicApiHeaderProvider.get(), _protectedApiHeaderProvider.get(), _protectedUploadApiHeaderProvider.get(), _retrofitProtectApiHeaderProvider.get(), _publicApiHeaderWithSignProvider.get(), _protectedApiHeaderWithSignProvider.get());
  }

  /**
   * Static entry point used in place of the constructor. It checks nothing, so a null provider
   * only shows up as a NullPointerException when get runs.
   */
  public static ApiHeader_Factory create(
      Provider<ApiHeader.PublicApiHeader> _publicApiHeaderProvider,
      Provider<ApiHeader.ProtectedApiHeader> _protectedApiHeaderProvider,
      Provider<ApiHeader.ProtectedUploadApiHeader> _protectedUploadApiHeaderProvider,
      Provider<ApiHeader.RetrofitProtectApiHeader> _retrofitProtectApiHeaderProvider,
      Provider<ApiHeader.PublicApiHeaderWithSign> _publicApiHeaderWithSignProvider,
      Provider<ApiHeader.ProtectedApiHeaderWithSign> _protectedApiHeaderWithSignProvider) {
    return new ApiHeader_Factory(_publicApiHeaderProvider, _protectedApiHeaderProvider, _protectedUploadApiHeaderProvider, _retrofitProtectApiHeaderProvider, _publicApiHeaderWithSignProvider, _protectedApiHeaderWithSignProvider);
  }

  /**
   * Builds an ApiHeader directly from ready parts without any providers; get uses it after
   * resolving them.
   */
  public static ApiHeader newInstance(ApiHeader.PublicApiHeader _publicApiHeader,
      ApiHeader.ProtectedApiHeader _protectedApiHeader,
      ApiHeader.ProtectedUploadApiHeader _protectedUploadApiHeader,
      ApiHeader.RetrofitProtectApiHeader _retrofitProtectApiHeader,
      ApiHeader.PublicApiHeaderWithSign _publicApiHeaderWithSign,
      ApiHeader.ProtectedApiHeaderWithSign _protectedApiHeaderWithSign) {
    return new ApiHeader(_publicApiHeader, _protectedApiHeader, _protectedUploadApiHeader, _retrofitProtectApiHeader, _publicApiHeaderWithSign, _protectedApiHeaderWithSign);
  }
}
