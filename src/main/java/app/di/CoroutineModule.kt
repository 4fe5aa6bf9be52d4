/*
 * Supplies coroutine dispatchers and an exception handler, and joins them into contexts. The
 * unqualified dispatcher is Dispatchers.Default and the one named "io" is Dispatchers.IO. No
 * provider here is scoped, so each context gets a fresh GlobalApiExceptionHandler.
 */
package app.di

import com.synotor.bluemango.data.network.GlobalApiExceptionHandler
import dagger.Module
import dagger.Provides
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import javax.inject.Named

@Module
class CoroutineModule {

    @Provides
    fun provideExceptionHandler(): CoroutineExceptionHandler = GlobalApiExceptionHandler()

    @Provides
    fun provideCoroutineContext(dispatcher: CoroutineDispatcher, exceptionHandler: CoroutineExceptionHandler) =
        dispatcher + exceptionHandler

    /**
     * Same handler as the context above, but on the IO dispatcher, so blocking work runs off the
     * default pool.
     */
    @Provides
    fun provideScopeContext(@Named("io") dispatcher: CoroutineDispatcher, exceptionHandler: CoroutineExceptionHandler) =
        dispatcher + exceptionHandler

    @Provides
    fun provideDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default

    @Provides
    @Named("io")
    fun provideIoDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
