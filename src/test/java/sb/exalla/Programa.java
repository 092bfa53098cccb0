package sb.exalla;

import android.content.ContentProviderClient;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import sb.core.foundation.SBApplication;
import standin.StandIn;

/** What the tests share: the program's start as Android makes it, and waiting for its background work. */
public final class Programa {

	private Programa() {
	}

	/**
	 * The stand-in servers with their data set, and the content providers of the manifest, which Android starts
	 * with the application and Robolectric only on first use (FirebaseInitProvider initializes FirebaseApp).
	 */
	public static StandIn iniciar() throws Exception {
		while (!semTarefas()) // what a test before left running ends on its own data, not on this test's
			Thread.sleep(20);
		// Work left by the previous test may fail once its application is gone. Its exceptions are
		// dropped here so they don't fail this test.
		try {
			ShadowLooper.idleMainLooper();
		} catch (RuntimeException deUmTesteAnterior) {
		}
		// a test is a new process: the screens of the one before (its activity is never destroyed) still listen to the app's events
		Field ouvintes = SBApplication.class.getDeclaredField("registeredSBEventListeners");
		ouvintes.setAccessible(true);
		((Set<?>) ouvintes.get(null)).clear();
		StandIn standIn = StandIn.iniciar();
		// Starts every test from the same server data, whatever the test before it changed.
		standIn.reiniciar();
		// Acquiring the client is what makes Robolectric create the provider. It is closed at
		// once, since only the creation is needed.
		ContentProviderClient cliente = RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("sb.exalla.firebaseinitprovider");
		if (cliente != null)
			cliente.close();
		return standIn;
	}

	/**
	 * Lets the test's background work end before Robolectric resets the main looper: what it posts later would run in
	 * the next test's start, before that test's application exists.
	 */
	public static void terminar() throws InterruptedException {
		// Sleeps before the first check, so work that was just started has time to reach the
		// executor before the pool counts as idle.
		do
			Thread.sleep(300);
		while (!semTarefas());
	}

	/** Runs the main looper until the app's background work (AsyncTask, coroutines, HTTP) gives what the test waits for. */
	public static void ate(BooleanSupplier condicao) {
		// Twenty seconds before a test waiting on the app is failed.
		long limite = System.currentTimeMillis() + 20000;
		while (!condicao.getAsBoolean()) {
			if (System.currentTimeMillis() > limite)
				throw new AssertionError("tempo esgotado esperando o app");
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle, so what was posted along with the awaited result runs before the test
		// goes on.
		ShadowLooper.idleMainLooper();
	}

	/** The screen of this class that is shown (has its view), looked for in the fragments and their children. */
	public static <T extends Fragment> T tela(FragmentManager fm, Class<T> classe) {
		for (Fragment f : fm.getFragments()) {
			// A fragment without a view isn't on screen. Only added fragments have child managers
			// worth searching.
			T achada = classe.isInstance(f) && f.getView() != null ? classe.cast(f) : f.isAdded() ? tela(f.getChildFragmentManager(), classe) : null;
			if (achada != null)
				return achada;
		}
		return null;
	}

	/** Whether none of the app's AsyncTasks (runAsync, the loads of the screens) is running or waiting its turn. */
	public static boolean semTarefas() {
		// The cast holds because AsyncTask's shared pool is a ThreadPoolExecutor. A task counts as
		// pending both while running and while queued.
		ThreadPoolExecutor tarefas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return tarefas.getActiveCount() == 0 && tarefas.getQueue().isEmpty();
	}
}
