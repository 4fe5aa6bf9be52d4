@file:JvmName("b_2")

package kotlinx.coroutines.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Awaits for completion of the task without blocking a thread.
 *
 * This suspending function is cancellable.
 * If the [Job] of the current coroutine is cancelled while this suspending function is waiting, this function
 * stops waiting for the Task and immediately resumes with [CancellationException].
 *
 * If the Task is canceled, it will throw a [CancellationException].
 */
public suspend fun <T> Task<T>.a(): T = b(null)

/**
 * A completed task is answered without suspending. Its exception is checked first, then
 * cancellation, then the result, which keeps the order the listener below uses.
 */
private suspend fun <T> Task<T>.b(cancellationTokenSource: CancellationTokenSource?): T {
    // fast path
    if (isComplete) {
        val e = exception
        return if (e == null) {
            if (isCanceled) throw CancellationException("Task $this was cancelled normally.") else result
        } else {
            throw e
        }
    }
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(a_2.a, OnCompleteListener { task ->
            val e = task.exception
            if (e == null) {
                // cancel() resumes the waiter with CancellationException, which matches the fast
                // path's cancelled case.
                if (task.isCanceled) cont.cancel() else cont.resume(task.result)
            } else {
                cont.resumeWithException(e)
            }
        })

        // Only a non-null token source is cancelled along with the coroutine. a() passes null, so
        // cancelling the waiter never cancels the Task itself.
        if (cancellationTokenSource != null)
            cont.invokeOnCancellation { cancellationTokenSource.cancel() }
    }
}
