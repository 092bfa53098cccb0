package sb.exalla.core;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Executa uma tarefa em uma thread separada, aguarda o resultado e
 * repassa ao chamador qualquer exceção ocorrida durante a execução.
 *
 */
public abstract class AsyncTaskWithThrowable<Result> {

    ExecutorService executor;

    public AsyncTaskWithThrowable() {
        // Each instance owns its own single worker thread.
        executor = Executors.newSingleThreadExecutor();
    }

    public void execute() throws Exception {

        Future<Result> output =
                executor.submit(new Callable<Result>() {
                    @Override
                    public Result call() throws Exception {
                        Log.i("AsyncTaskWithThrowable", "call");
                        return doInBackground();
                    }
                });
        // get() blocks the caller until doInBackground finishes. An exception thrown there arrives
        // wrapped in an ExecutionException as its cause.
        Result result = output.get();

        Log.i("AsyncTaskWithThrowable","result");
        // Runs on the calling thread, not on the worker thread.
        onPostExecuteCustom(result);
    }

    /**
     * Executes the task on the background thread.
     *
     * @return the result passed to {@link #onPostExecuteCustom}
     */
    protected abstract Result doInBackground() throws Exception;

    protected abstract void onPostExecuteCustom(Result result) throws Exception;
}
