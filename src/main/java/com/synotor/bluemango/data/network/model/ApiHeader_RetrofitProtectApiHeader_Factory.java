/*
 * Dagger factory that builds a RetrofitProtectApiHeader from four strings, the access token,
 * accept language, timezone and device info, each read from its own Provider on every get.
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
public final class ApiHeader_RetrofitProtectApiHeader_Factory implements Factory<ApiHeader.RetrofitProtectApiHeader> {
  /**
   * All four providers have the type Provider<String>, so the compiler cannot catch two of them
   * passed in swapped order; the constructor, create and newInstance all use the same order of
   * token, language, timezone and device info.
   */
  private final Provider<String> accessTokenProvider;

  private final Provider<String> acceptLanguageProvider;

  private final Provider<String> timezoneProvider;

  private final Provider<String> deviceInfoProvider;

  public ApiHeader_RetrofitProtectApiHeader_Factory(Provider<String> accessTokenProvider,
      Provider<String> acceptLanguageProvider, Provider<String> timezoneProvider,
      Provider<String> deviceInfoProvider) {
    this.accessTokenProvider = accessTokenProvider;
    this.acceptLanguageProvider = acceptLanguageProvider;
    this.timezoneProvider = timezoneProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  /**
   * Reads the four providers in that order and builds a new header; no value is kept between
   * calls.
   */
  @Override
  public ApiHeader.RetrofitProtectApiHeader get() {
    return newInstance(accessTokenProvider.get(), acceptLanguageProvider.get(), timezoneProvider.get(), deviceInfoProvider.get());
  }

  public static ApiHeader_RetrofitProtectApiHeader_Factory create(
      Provider<String> accessTokenProvider, Provider<String> acceptLanguageProvider,
      Provider<String> timezoneProvider, Provider<String> deviceInfoProvider) {
    return new ApiHeader_RetrofitProtectApiHeader_Factory(accessTokenProvider, acceptLanguageProvider, timezoneProvider, deviceInfoProvider);
  }

  public static ApiHeader.RetrofitProtectApiHeader newInstance(String accessToken,
      String acceptLanguage, String timezone, String deviceInfo) {
    return new ApiHeader.RetrofitProtectApiHeader(accessToken, acceptLanguage, timezone, deviceInfo);
  }
}
