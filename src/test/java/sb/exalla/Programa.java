package sb.exalla;

import android.content.ContentProviderClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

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
		StandIn standIn = StandIn.iniciar();
		standIn.reiniciar();
		ContentProviderClient cliente = RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("sb.exalla.firebaseinitprovider");
		if (cliente != null)
			cliente.close();
		return standIn;
	}

	/** Runs the main looper until the app's background work (AsyncTask, coroutines, HTTP) gives what the test waits for. */
	public static void ate(BooleanSupplier condicao) {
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
		ShadowLooper.idleMainLooper();
	}
}
