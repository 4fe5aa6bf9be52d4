package com.synotor.bluemango.data.network.model;

import dagger.internal.c_2;
import dagger.internal.e;
import dagger.internal.l_2;
import dagger.internal.m_2;
import dagger.internal.n_2;

@c_2
@m_2
@n_2
public final class ApiHeader_ProtectedApiHeader_Factory implements e<ApiHeader.ProtectedApiHeader> {
  private final l_2<String> accessTokenProvider;

  public ApiHeader_ProtectedApiHeader_Factory(l_2<String> accessTokenProvider) {
    this.accessTokenProvider = accessTokenProvider;
  }

  @Override
  public ApiHeader.ProtectedApiHeader get() {
    // Reads the token again on every get(). Each header holds the provider's value at that moment,
    // and earlier headers keep theirs.
    return newInstance(accessTokenProvider.get());
  }

  public static ApiHeader_ProtectedApiHeader_Factory create(l_2<String> accessTokenProvider) {
    return new ApiHeader_ProtectedApiHeader_Factory(accessTokenProvider);
  }

  public static ApiHeader.ProtectedApiHeader newInstance(String accessToken) {
    return new ApiHeader.ProtectedApiHeader(accessToken);
  }
}
