package sb.exalla;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: the program as Android starts it (SBApplication, then the launcher activity of the
 * manifest) with the stand-in servers running; prints what the screen shows. Not a test of its own (the name keeps it
 * out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

	@Test
	public void iniciar() throws Exception {
		Programa.iniciar();
		// The activity comes from the manifest's launcher entry, so the printout follows whatever
		// the manifest declares.
		Intent lancador = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("sb.exalla");
		Class<? extends Activity> tela = Class.forName(lancador.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(tela, lancador).setup().get();
		// Lets what the activity posted while starting run, so the printout shows the screen as it
		// settles.
		ShadowLooper.idleMainLooper();
		System.out.println("== " + activity.getClass().getName());
		imprimir(activity.getWindow().getDecorView(), "");
	}

	private static void imprimir(View view, String recuo) {
		// A view that isn't VISIBLE is skipped together with everything inside it.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Views without an id have no resource entry name, and looking one up would throw, so only
		// positive ids are named.
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String texto = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(recuo + view.getClass().getSimpleName() + id + texto);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				imprimir(((ViewGroup) view).getChildAt(i), recuo + "  ");
	}
}
