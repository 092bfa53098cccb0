/*
 * Resolves the app's push services through the package manager by Firebase's intent actions,
 * builds them with Robolectric and drives them as Firebase would. One test feeds two data messages
 * to the messaging service and reads back the intent each posted notification would launch. The
 * other hands a new token to the instance-id service and checks that AppContext holds it.
 * Programa.iniciar runs before each test and Programa.terminar after it.
 */
package sb.exalla.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sb.core.notification.SBFirebaseInstanceIdService;
import sb.exalla.Programa;
import sb.exalla.model.AppContext;
import sb.exalla.view.login.LogInActivity;
import sb.exalla.view.menu.MainActivityMenu;

/** Push: the services Firebase finds in the manifest by their actions, handed what Firebase hands them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void iniciar() throws Exception {
		Programa.iniciar();
	}

	@After
	public void terminar() throws Exception {
		Programa.terminar();
	}

	/**
	 * Looks up the service the manifest declares for this action within package sb.exalla, loads
	 * that class by name and creates it. An undeclared action leaves info null, and the test then
	 * fails here.
	 */
	private static Service servico(String acao) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveService(new Intent(acao).setPackage("sb.exalla"), 0);
		return Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class)).create().get();
	}

	/** A data message as FCM delivers it; gives the intent of the notification posted. */
	private static Intent receber(FirebaseMessagingService servico, String id, String clickAction) {
		// The RECEIVE action with the from and google.message_id extras is what handleIntent
		// treats as an incoming message. The tests show that click_action picks the screen the
		// notification opens.
		servico.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("from", "123456").putExtra("google.message_id", id).putExtra("click_action", clickAction));
		NotificationManager notificacoes = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Both messages are read back under id 1000, so the second read sees the notification that
		// was posted after the first.
		Notification notificacao = shadowOf(notificacoes).getNotification(1000);
		// The shadow of the content PendingIntent keeps the Intent it wraps, so the activity and
		// extras it would start can be checked without firing it.
		return shadowOf(notificacao.contentIntent).getSavedIntent();
	}

	@Test
	public void aMensagemAbreOMenuNaHome() throws Exception {
		FirebaseMessagingService servico = (FirebaseMessagingService) servico("com.google.firebase.MESSAGING_EVENT");

		Intent home = receber(servico, "m1", "home");
		assertEquals(MainActivityMenu.class.getName(), home.getComponent().getClassName());
		// getIntExtra falls back to 0 when the fragment extra is missing, so a passing check means
		// the HOME menu code was actually put on the intent.
		assertEquals(MenuFragmentsIntegers.HOME.getMenuCode(), home.getIntExtra("fragment", 0));

		// an action with no screen of its own opens the login
		Intent outra = receber(servico, "m2", "pedidos");
		assertEquals(LogInActivity.class.getName(), outra.getComponent().getClassName());
	}

	@Test
	public void oNovoTokenFicaNoAppContext() throws Exception {
		SBFirebaseInstanceIdService servico = (SBFirebaseInstanceIdService) servico("com.google.firebase.INSTANCE_ID_EVENT");
		// Calls the token hook directly instead of delivering an INSTANCE_ID_EVENT intent.
		servico.sendRegistrationToServer("token-novo");
		assertEquals("token-novo", AppContext.getFirst().getFirebaseTokenAtual());
		// Right after the call the token is stored but its registered flag is still false.
		assertFalse(AppContext.getFirst().getFirebaseTokenFoiRegistrado());
	}
}
