/*
 * Dagger factory building a ProtectedUploadApiHeader around an access-token string taken from its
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
public final class ApiHeader_ProtectedUploadApiHeader_Factory implements Factory<ApiHeader.ProtectedUploadApiHeader> {
  private final Provider<String> accessTokenProvider;

  public ApiHeader_ProtectedUploadApiHeader_Factory(Provider<String> accessTokenProvider) {
    this.accessTokenProvider = accessTokenProvider;
  }

  /**
   * Each call reads the provider once and creates a new header, so if the provider later returns a
   * different string, only headers built after that carry it.
   */
  @Override
  public ApiHeader.ProtectedUploadApiHeader get() {
    return newInstance(accessTokenProvider.get());
  }

  public static ApiHeader_ProtectedUploadApiHeader_Factory create(
      Provider<String> accessTokenProvider) {
    return new ApiHeader_ProtectedUploadApiHeader_Factory(accessTokenProvider);
  }

  /**
   * Static path that skips the provider and takes the token directly.
   */
  public static ApiHeader.ProtectedUploadApiHeader newInstance(String accessToken) {
    return new ApiHeader.ProtectedUploadApiHeader(accessToken);
  }
}
