/*
 * Static provider that forwards url, the raw map and the OkHttpClient, in that order, to
 * NetworkModule.provideApiService; checkNotNullFromProvides throws NullPointerException rather
 * than pass on a null.
 */
package app.di;

import com.synotor.bluemango.data.network.retrofit.ApiService;

import java.util.Map;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public abstract class ApiServiceProvider implements Factory<ApiService> {
  public static ApiService provideApiService(NetworkModule instance, String url,
      Map map, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(instance.provideApiService(url, map, okHttpClient));
  }
}
