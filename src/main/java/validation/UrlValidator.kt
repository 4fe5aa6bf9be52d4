package validation

import android.webkit.WebSettings
import http.HttpClientProvider
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import java.net.UnknownServiceException

/**
 * URL checks and OkHttp clients for the app's own downloads and requests: http and https URLs
 * with a host pass; clients are built off the process's shared client, so they share its pool.
 */
class UrlValidator {
    companion object {
        fun isValidUrl(url: String?): Boolean = url?.trim()?.toHttpUrlOrNull()?.host?.isNotEmpty() == true

        /** Throws IllegalArgumentException for a URL that isValidUrl rejects. */
        fun validate(url: String?) {
            require(isValidUrl(url)) { "Invalid URL" }
        }

        /** A bad URL or a scheme the client refuses fails the same way on every try. */
        fun isNonRetryable(error: Throwable): Boolean =
            error is IllegalArgumentException || error is UnknownServiceException

        fun getOkHttpClient(): OkHttpClient = HttpClientProvider.getInstance().getClient()

        fun newClientBuilder(client: OkHttpClient = getOkHttpClient()): OkHttpClient.Builder = client.newBuilder()

        /** Lets pages load the http resources that validate accepts. */
        fun configureWebSettings(settings: WebSettings) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }
}
