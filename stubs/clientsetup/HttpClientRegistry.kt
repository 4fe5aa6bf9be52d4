package clientsetup

import android.content.Context
import http.HttpClientProvider
import okhttp3.OkHttpClient

/**
 * Stands for the not-served networking library's initialisation call: the client the app builds
 * becomes the shared one.
 */
object HttpClientRegistry {
    fun register(context: Context, client: OkHttpClient) {
        HttpClientProvider.getInstance().setClient(client)
    }
}
