package sb.core.util;

import android.app.ProgressDialog;
import android.util.Log;

/**
 * Tarefa executada por {@link ProgressAsyncTask}: onBackground em segundo plano,
 * onUiThread na thread de interface com a exceção lançada em segundo plano (ou null).
 */
public abstract class AsyncRunnable {

	public abstract void onBackground(ProgressDialog dialog) throws Exception;

	public void onUiThread(Exception backgroundException) {
		if (backgroundException != null)
			Log.e(AsyncRunnable.class.getSimpleName(), "falha em segundo plano", backgroundException);
	}
}
