/*
 * Input-free Dagger factory for PublicApiHeader: the factory itself is one lazily loaded instance
 * from InstanceHolder, yet each get returns a newly constructed header.
 */
package com.synotor.bluemango.data.network.model;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class ApiHeader_PublicApiHeader_Factory implements Factory<ApiHeader.PublicApiHeader> {
  @Override
  public ApiHeader.PublicApiHeader get() {
    return newInstance();
  }

  public static ApiHeader_PublicApiHeader_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApiHeader.PublicApiHeader newInstance() {
    return new ApiHeader.PublicApiHeader();
  }

  /**
   * Loaded only on the first create call, so the shared factory is built then and not earlier.
   */
  private static final class InstanceHolder {
    static final ApiHeader_PublicApiHeader_Factory INSTANCE = new ApiHeader_PublicApiHeader_Factory();
  }
}
