package com.synotor.bluemango.data.network.model;

import dagger.internal.c_2;
import dagger.internal.e;
import dagger.internal.l_2;
import dagger.internal.m_2;
import dagger.internal.n_2;

@c_2
@m_2
@n_2
public final class ApiHeader_ProtectedUploadApiHeader_Factory implements e<ApiHeader.ProtectedUploadApiHeader> {
  private final l_2<String> accessTokenProvider;

  public ApiHeader_ProtectedUploadApiHeader_Factory(l_2<String> accessTokenProvider) {
    this.accessTokenProvider = accessTokenProvider;
  }

  @Override
  public ApiHeader.ProtectedUploadApiHeader get() {
    // Reads the token again on every get(). A header built earlier keeps the token it was given,
    // whatever the provider returns afterwards.
    return newInstance(accessTokenProvider.get());
  }

  public static ApiHeader_ProtectedUploadApiHeader_Factory create(
      l_2<String> accessTokenProvider) {
    return new ApiHeader_ProtectedUploadApiHeader_Factory(accessTokenProvider);
  }

  public static ApiHeader.ProtectedUploadApiHeader newInstance(String accessToken) {
    return new ApiHeader.ProtectedUploadApiHeader(accessToken);
  }
}
