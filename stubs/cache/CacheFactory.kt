package cache

import android.content.Context
import okhttp3.Cache
import java.io.File

/**
 * Stands for the not-served networking library's cache helper: an OkHttp disk cache of the given
 * size in a directory of that name under the app's cache directory.
 */
object CacheFactory {
    fun create(context: Context, maxSize: Int, name: String): Cache {
        return Cache(File(context.cacheDir, name), maxSize.toLong())
    }
}
