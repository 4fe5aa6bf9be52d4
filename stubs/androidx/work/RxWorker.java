/*
 * Unlike work-rxjava2's RxWorker, this has no overridable getBackgroundScheduler() and does not
 * observe results on WorkManager's task executor before completing the future.
 */
package androidx.work;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.common.util.concurrent.ListenableFuture;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for androidx.work.RxWorker: androidx.work:work-rxjava2 is not served by this registry.
 * A ListenableWorker whose result is the one value of the Single that createWork() returns,
 * subscribed on the worker's background executor and disposed when the work is stopped.
 */
public abstract class RxWorker extends ListenableWorker {
    public RxWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    public abstract Single<Result> createWork();

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            Disposable disposable = createWork()
                    .subscribeOn(Schedulers.from(getBackgroundExecutor()))
                    .subscribe(completer::set, completer::setException);
            completer.addCancellationListener(disposable::dispose, Runnable::run);
            return "RxWorker";
        });
    }
}
