/*
 * Dagger factory producing a ProtectedApiHeaderWithSign from an access-token string supplied by a
 * Provider.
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
public final class ApiHeader_ProtectedApiHeaderWithSign_Factory implements Factory<ApiHeader.ProtectedApiHeaderWithSign> {
  private final Provider<String> accessTokenProvider;

  public ApiHeader_ProtectedApiHeaderWithSign_Factory(Provider<String> accessTokenProvider) {
    this.accessTokenProvider = accessTokenProvider;
  }

  /**
   * Asks the provider for the token on each call and wraps it in a new header, so two calls can
   * carry different tokens if the provider returns different strings.
   */
  @Override
  public ApiHeader.ProtectedApiHeaderWithSign get() {
    return newInstance(accessTokenProvider.get());
  }

  public static ApiHeader_ProtectedApiHeaderWithSign_Factory create(
      Provider<String> accessTokenProvider) {
    return new ApiHeader_ProtectedApiHeaderWithSign_Factory(accessTokenProvider);
  }

  /**
   * Direct construction path, usable without Dagger.
   */
  public static ApiHeader.ProtectedApiHeaderWithSign newInstance(String accessToken) {
    return new ApiHeader.ProtectedApiHeaderWithSign(accessToken);
  }
}
