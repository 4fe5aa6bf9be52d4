/*
 * Dagger factory that turns an access-token string from its Provider into a ProtectedApiHeader.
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
public final class ApiHeader_ProtectedApiHeader_Factory implements Factory<ApiHeader.ProtectedApiHeader> {
  private final Provider<String> accessTokenProvider;

  public ApiHeader_ProtectedApiHeader_Factory(Provider<String> accessTokenProvider) {
    this.accessTokenProvider = accessTokenProvider;
  }

  /**
   * The token is fetched anew on every call and a fresh header is built around it; nothing is
   * cached, so the result follows whatever the provider returns.
   */
  @Override
  public ApiHeader.ProtectedApiHeader get() {
    return newInstance(accessTokenProvider.get());
  }

  /**
   * Only stores the provider; no token is read until get.
   */
  public static ApiHeader_ProtectedApiHeader_Factory create(Provider<String> accessTokenProvider) {
    return new ApiHeader_ProtectedApiHeader_Factory(accessTokenProvider);
  }

  public static ApiHeader.ProtectedApiHeader newInstance(String accessToken) {
    return new ApiHeader.ProtectedApiHeader(accessToken);
  }
}
