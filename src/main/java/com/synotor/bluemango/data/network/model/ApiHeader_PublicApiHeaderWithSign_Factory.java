package com.synotor.bluemango.data.network.model;

import dagger.internal.c_2;
import dagger.internal.e;
import dagger.internal.m_2;
import dagger.internal.n_2;

@c_2
@m_2
@n_2
public final class ApiHeader_PublicApiHeaderWithSign_Factory implements e<ApiHeader.PublicApiHeaderWithSign> {
  @Override
  public ApiHeader.PublicApiHeaderWithSign get() {
    return newInstance();
  }

  public static ApiHeader_PublicApiHeaderWithSign_Factory create() {
    // Always returns the one shared factory, which the holder class creates on first use. get()
    // still builds a new header on each call.
    return InstanceHolder.INSTANCE;
  }

  public static ApiHeader.PublicApiHeaderWithSign newInstance() {
    return new ApiHeader.PublicApiHeaderWithSign();
  }

  private static final class InstanceHolder {
    static final ApiHeader_PublicApiHeaderWithSign_Factory INSTANCE = new ApiHeader_PublicApiHeaderWithSign_Factory();
  }
}
