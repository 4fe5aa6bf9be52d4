/*
 * Dagger factory for PublicApiHeaderWithSign, which needs no inputs; create hands out one shared
 * factory held in InstanceHolder and built when that holder class is first loaded, while get still
 * builds a new header on every call.
 */
package com.synotor.bluemango.data.network.model;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class ApiHeader_PublicApiHeaderWithSign_Factory implements Factory<ApiHeader.PublicApiHeaderWithSign> {
  @Override
  public ApiHeader.PublicApiHeaderWithSign get() {
    return newInstance();
  }

  public static ApiHeader_PublicApiHeaderWithSign_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApiHeader.PublicApiHeaderWithSign newInstance() {
    return new ApiHeader.PublicApiHeaderWithSign();
  }

  private static final class InstanceHolder {
    static final ApiHeader_PublicApiHeaderWithSign_Factory INSTANCE = new ApiHeader_PublicApiHeaderWithSign_Factory();
  }
}
