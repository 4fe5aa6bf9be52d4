/*
 * Forwards the Context and the HttpLoggingInterceptor, in that order, to
 * NetworkModule.provideOkHttpClient; the interceptor type matches what ConfigProvider supplies,
 * and a null client makes checkNotNullFromProvides throw NullPointerException.
 */
package app.di;

import android.content.Context;

import okhttp3.logging.HttpLoggingInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public abstract class OkHttpClientProvider implements Factory<OkHttpClient> {
  public static OkHttpClient provideOkHttpClient(NetworkModule instance, Context context,
      HttpLoggingInterceptor configSource) {
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(context, configSource));
  }
}
