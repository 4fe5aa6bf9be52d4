package com.synotor.bluemango.data.network.model;

import dagger.internal.c_2;
import dagger.internal.e;
import dagger.internal.l_2;
import dagger.internal.m_2;
import dagger.internal.n_2;

@c_2
@m_2
@n_2
public final class ApiHeader_RetrofitProtectApiHeader_Factory implements e<ApiHeader.RetrofitProtectApiHeader> {
  private final l_2<String> accessTokenProvider;

  private final l_2<String> acceptLanguageProvider;

  private final l_2<String> timezoneProvider;

  private final l_2<String> deviceInfoProvider;

  public ApiHeader_RetrofitProtectApiHeader_Factory(l_2<String> accessTokenProvider,
      l_2<String> acceptLanguageProvider, l_2<String> timezoneProvider,
      l_2<String> deviceInfoProvider) {
    this.accessTokenProvider = accessTokenProvider;
    this.acceptLanguageProvider = acceptLanguageProvider;
    this.timezoneProvider = timezoneProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public ApiHeader.RetrofitProtectApiHeader get() {
    // All four strings are fetched again on every call. They are all Strings, so swapping token,
    // language, timezone or device info would still compile. The order must match newInstance and
    // the constructor.
    return newInstance(accessTokenProvider.get(), acceptLanguageProvider.get(), timezoneProvider.get(), deviceInfoProvider.get());
  }

  public static ApiHeader_RetrofitProtectApiHeader_Factory create(
      l_2<String> accessTokenProvider, l_2<String> acceptLanguageProvider,
      l_2<String> timezoneProvider, l_2<String> deviceInfoProvider) {
    return new ApiHeader_RetrofitProtectApiHeader_Factory(accessTokenProvider, acceptLanguageProvider, timezoneProvider, deviceInfoProvider);
  }

  public static ApiHeader.RetrofitProtectApiHeader newInstance(String accessToken,
      String acceptLanguage, String timezone, String deviceInfo) {
    return new ApiHeader.RetrofitProtectApiHeader(accessToken, acceptLanguage, timezone, deviceInfo);
  }
}
