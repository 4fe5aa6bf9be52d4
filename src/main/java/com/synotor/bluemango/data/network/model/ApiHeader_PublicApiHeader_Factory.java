package com.synotor.bluemango.data.network.model;

import dagger.internal.c_2;
import dagger.internal.e;
import dagger.internal.m_2;
import dagger.internal.n_2;

@c_2
@m_2
@n_2
public final class ApiHeader_PublicApiHeader_Factory implements e<ApiHeader.PublicApiHeader> {
  @Override
  public ApiHeader.PublicApiHeader get() {
    return newInstance();
  }

  public static ApiHeader_PublicApiHeader_Factory create() {
    // Always returns the one shared factory, which the holder class creates on first use. get()
    // still makes a new header each time.
    return InstanceHolder.INSTANCE;
  }

  public static ApiHeader.PublicApiHeader newInstance() {
    return new ApiHeader.PublicApiHeader();
  }

  private static final class InstanceHolder {
    static final ApiHeader_PublicApiHeader_Factory INSTANCE = new ApiHeader_PublicApiHeader_Factory();
  }
}
