package com.synotor.bluemango.data.network.model;

import dagger.internal.c_2;
import dagger.internal.e;
import dagger.internal.l_2;
import dagger.internal.m_2;
import dagger.internal.n_2;

@c_2
@m_2
@n_2
public final class ApiHeader_ProtectedApiHeaderWithSign_Factory implements e<ApiHeader.ProtectedApiHeaderWithSign> {
  private final l_2<String> accessTokenProvider;

  public ApiHeader_ProtectedApiHeaderWithSign_Factory(l_2<String> accessTokenProvider) {
    this.accessTokenProvider = accessTokenProvider;
  }

  @Override
  public ApiHeader.ProtectedApiHeaderWithSign get() {
    // Reads the token again on every get(). Each new header holds whatever the provider returns at
    // that moment, so already-built headers keep the old value.
    return newInstance(accessTokenProvider.get());
  }

  public static ApiHeader_ProtectedApiHeaderWithSign_Factory create(
      l_2<String> accessTokenProvider) {
    return new ApiHeader_ProtectedApiHeaderWithSign_Factory(accessTokenProvider);
  }

  public static ApiHeader.ProtectedApiHeaderWithSign newInstance(String accessToken) {
    return new ApiHeader.ProtectedApiHeaderWithSign(accessToken);
  }
}
