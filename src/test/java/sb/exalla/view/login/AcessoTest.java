/*
 * Robolectric tests of the login flow: the presentation pager that leads to LogInActivity, logging
 * in with good, wrong, empty and provisional credentials, logging out from the menu, and the
 * forgotten-password screen. Each test starts with Programa.iniciar and ends with
 * Programa.terminar. Programa.iniciar also returns the StandIn, and its recebido(name) lets a test
 * read the body that a named request carried. The shared helper entrar fills the login form and
 * waits until either an activity is queued or an AppCompat alert is showing. Callers then check
 * whichever outcome their case expects, often through mensagem.
 */
package sb.exalla.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sb.core.foundation.SBApplication;
import sb.exalla.Programa;
import sb.exalla.R;
import sb.exalla.model.Cliente;
import sb.exalla.model.ListaCliente;
import sb.exalla.view.apresentacao.ApresentacaoActivity;
import sb.exalla.view.login.senhas.EsqueceuSenha;
import sb.exalla.view.menu.MainActivityMenu;
import sb.exalla.view.menu.MenuTest;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AcessoTest {

	/**
	 * Set anew before each test. The tests here treat a null from recebido as meaning that no such
	 * request was recorded.
	 */
	private StandIn standIn;

	@Before
	public void iniciar() throws Exception {
		standIn = Programa.iniciar();
	}

	@After
	public void terminar() throws Exception {
		Programa.terminar();
	}

	@Test
	public void aApresentacaoLevaAoLogin() {
		ApresentacaoActivity apresentacao = Robolectric.setupActivity(ApresentacaoActivity.class);
		ViewPager paginas = apresentacao.findViewById(R.id.view_pager);
		// The pager has three pages and the continue button starts hidden. It is clicked only
		// after moving to the last page, index 2.
		assertEquals(3, paginas.getAdapter().getCount());
		assertEquals(View.INVISIBLE, apresentacao.findViewById(R.id.continuar_btn).getVisibility());
		paginas.setCurrentItem(2);
		// Runs the queued main-looper work so that the page change reaches the button's visibility
		// before the click.
		ShadowLooper.idleMainLooper();
		apresentacao.findViewById(R.id.continuar_btn).performClick();
		Intent proxima = shadowOf(apresentacao).getNextStartedActivity();
		assertEquals(LogInActivity.class.getName(), proxima.getComponent().getClassName());
		// Both extras must be true. Because getBooleanExtra defaults to false, a missing extra
		// fails the check.
		assertTrue(proxima.getBooleanExtra("fblogin", false) && proxima.getBooleanExtra("glogin", false));
	}

	/** Types the login and password and waits for the next activity or a message. */
	static LogInActivity entrar(String login, String senha) {
		LogInActivity tela = Robolectric.setupActivity(LogInActivity.class);
		((EditText) tela.findViewById(R.id.input_login)).setText(login);
		((EditText) tela.findViewById(R.id.input_senha)).setText(senha);
		tela.findViewById(R.id.btn_entrar).performClick();
		// peek, not get, leaves the started intent queued so the caller can still take it with
		// getNextStartedActivity. The wait also ends on an AppCompat AlertDialog, which covers the
		// error and password-change cases.
		Programa.ate(() -> shadowOf(tela).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
		return tela;
	}

	private static String mensagem() {
		// Reads the message text of the last dialog shown. If no dialog was shown, getLatestDialog
		// gives null and this throws.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void entraComoUsuarioDoServidor() {
		LogInActivity tela = entrar("52998224725", "exalla123");
		assertEquals(MainActivityMenu.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Maria Souza", Cliente.getFirst().getNome());
		assertEquals("C001", Cliente.getFirst().getCodigo());
		// Expects the first Cliente and two ListaCliente rows to be present after this login.
		assertEquals(2, ListaCliente.list().size());
		assertNotNull(SBApplication.getAuthHandler().getLoggedUser());
	}

	@Test
	public void senhaErradaMostraAMensagemDoServidor() {
		LogInActivity tela = entrar("52998224725", "errada");
		assertEquals("Usuário ou senha inválidos", mensagem());
		// With wrong credentials no activity is started and no user is logged in.
		assertNull(shadowOf(tela).getNextStartedActivity());
		assertNull(SBApplication.getAuthHandler().getLoggedUser());
	}

	@Test
	public void campoVazioNaoChegaAoServidor() {
		entrar("", "exalla123");
		assertEquals("Campos Vazios", mensagem());
		// An empty login must be refused before any request, so StandIn must hold nothing for
		// exalla_iniciar.
		assertNull(standIn.recebido("exalla_iniciar"));
	}

	@Test
	public void senhaProvisoriaPedeUmaNovaSenha() throws Exception {
		LogInActivity tela = entrar("11144477735", "temporaria");
		// This account's password is provisional, so entrar returns on the password-change dialog
		// rather than on a started activity.
		androidx.appcompat.app.AlertDialog troca = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) troca.findViewById(R.id.input_nova_senha)).setText("nova123");
		((EditText) troca.findViewById(R.id.input_repetir_nova_senha)).setText("nova123");
		troca.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The flow reaches the menu only after the new password is confirmed, and that password is
		// then expected in the exalla_trocarsenha body.
		Programa.ate(() -> shadowOf(tela).peekNextStartedActivity() != null);
		assertEquals(MainActivityMenu.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
		assertTrue(standIn.recebido("exalla_trocarsenha").contains("\"novasenha\":\"nova123\""));
	}

	@Test
	public void sairAvisaOServidorEVoltaAoLogin() throws Exception {
		MainActivityMenu menu = MenuTest.abrir(true);
		MenuTest.escolher(menu, menu.getString(R.string.menu_properties_sair));
		// Logout finishes later, so the test waits until the user is cleared and
		// Programa.semTarefas holds before it reads the exalla_finalizar body.
		Programa.ate(() -> SBApplication.getAuthHandler().getLoggedUser() == null && Programa.semTarefas());
		// The logout request must carry the logged client's code as chave.
		assertTrue(standIn.recebido("exalla_finalizar").contains("\"chave\":\"C001\""));
		assertEquals(LogInActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void esqueceuASenha() {
		LogInActivity login = Robolectric.setupActivity(LogInActivity.class);
		login.findViewById(R.id.btn_esqueceu_senha).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(EsqueceuSenha.class.getName(), intent.getComponent().getClassName());
		// The screen is built from the intent LogInActivity queued, so it starts with whatever
		// extras that intent carries.
		Activity tela = Robolectric.buildActivity(EsqueceuSenha.class, intent).setup().get();
		((EditText) tela.findViewById(R.id.input_email)).setText("maria@example.com");
		tela.findViewById(R.id.btn_enviar).performClick();
		// The screen finishes once sending is done. Only then are the toast and the recorded
		// exalla_esqueceusenha body checked.
		Programa.ate(tela::isFinishing);
		assertEquals("Enviado com sucesso", ShadowToast.getTextOfLatestToast());
		assertTrue(standIn.recebido("exalla_esqueceusenha").contains("maria@example.com"));
	}
}
