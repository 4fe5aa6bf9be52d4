package http

import okhttp3.Dispatcher
import okhttp3.OkHttpClient

/**
 * Stands for the not-served networking library's shared client holder (the app reaches it under
 * this name): one OkHttpClient for the process, replaced by the client the app registers.
 */
class HttpClientProvider private constructor() {
    @Volatile
    private var client: OkHttpClient = OkHttpClient()

    fun getClient(): OkHttpClient = client

    fun setClient(client: OkHttpClient) {
        this.client = client
    }

    fun getDispatcher(): Dispatcher = client.dispatcher

    companion object {
        private val instance = HttpClientProvider()

        fun getInstance(): HttpClientProvider = instance
    }
}
