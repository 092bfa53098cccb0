/*
 * Runs an AsyncRunnable off the UI thread behind a ProgressDialog that cannot be cancelled. The
 * dialog shows in onPreExecute, the work then runs with the dialog in hand, and onPostExecute
 * closes the dialog and hands the outcome to the runnable's onUiThread.
 */
package sb.core.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Executa um {@link AsyncRunnable} em segundo plano exibindo um ProgressDialog.
 */
public class ProgressAsyncTask extends AsyncTask<Void, Void, Exception> {

	private final ProgressDialog progressDialog;
	private final AsyncRunnable runnable;

	public ProgressAsyncTask(Context context, String title, String message, AsyncRunnable runnable) {
		this.runnable = runnable;
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected Exception doInBackground(Void... params) {
		// An Exception from the work is returned instead of thrown, so it reaches onPostExecute
		// and onUiThread; null means the work finished.
		try {
			runnable.onBackground(progressDialog);
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	@Override
	protected void onPostExecute(Exception exception) {
		// The dialog is closed before onUiThread runs, so the callback sees it dismissed.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		runnable.onUiThread(exception);
	}
}
