package app.di;

import converter.ConfigSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ConfigProvider implements Factory<ConfigSource> {
  public static ConfigSource provideConfig(NetworkModule instance) {
    // Any null from the module method throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideHttpLoggingInterceptor());
  }
}
