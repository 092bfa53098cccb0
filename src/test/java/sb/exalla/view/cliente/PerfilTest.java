/*
 * Drives the logged-in main menu through the profile and address screens. Programa.iniciar starts
 * the program and gives standIn, whose recebido(name) returns what the program sent under that
 * name, or null. Helpers open the profile from the drawer header, fill and save forms, open the
 * address list from PrincipalMenuFragment and pick actions from an item's popup. Programa.ate
 * waits on each asynchronous result, so every assertion runs only after the condition it names
 * holds. The photo tests feed the gallery pick and the camera permission through Robolectric
 * shadows. One test calls NetworkRequester directly to check how a raw POST encodes its
 * parameters.
 */
package sb.exalla.view.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import sb.exalla.Programa;
import sb.exalla.R;
import sb.exalla.utils.NetworkRequester;
import sb.exalla.utils.Security;
import sb.exalla.view.home.PrincipalMenuFragment;
import sb.exalla.view.menu.MainActivityMenu;
import sb.exalla.view.menu.MenuTest;
import sb.exalla.view.viewholders.ListaEnderecoViewHolder;
import standin.StandIn;

/** The profile (password, photo) and the delivery addresses of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

	private StandIn standIn;
	private MainActivityMenu menu;

	@Before
	public void iniciar() throws Exception {
		// Each test starts a new program and a freshly opened menu.
		standIn = Programa.iniciar();
		menu = MenuTest.abrir(true);
	}

	@After
	public void terminar() throws Exception {
		// Stops what iniciar started, after each test.
		Programa.terminar();
	}

	private View cabecalho() {
		// The drawer's first header view, which holds the user's photo.
		return ((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0);
	}

	/** Opens the drawer and taps the user's photo in its header. */
	private View perfil() {
		((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		ShadowLooper.idleMainLooper();
		cabecalho().findViewById(R.id.usr_img).performClick();
		// The profile screen has loaded once its save button exists; that button's root view is
		// then used to find the other fields.
		Programa.ate(() -> menu.findViewById(R.id.save_form_fab) != null);
		return menu.findViewById(R.id.save_form_fab).getRootView();
	}

	/**
	 * The new password goes into both the new and the confirmation fields, so only the current
	 * password can be wrong.
	 */
	private void trocarSenha(String atual, String nova) {
		View perfil = perfil();
		((EditText) perfil.findViewById(R.id.input_old_pass)).setText(atual);
		((EditText) perfil.findViewById(R.id.input_new_pass)).setText(nova);
		((EditText) perfil.findViewById(R.id.input_confirm_new_pass)).setText(nova);
		perfil.findViewById(R.id.save_form_fab).performClick();
	}

	/** Whether the screen has shown an alert with this message. */
	private static boolean mostrou(String mensagem) {
		// Searches every dialog shown so far, not only the latest one, so an alert that was
		// covered or dismissed still counts.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& mensagem.equals(String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText())));
	}

	@Test
	public void trocaASenha() {
		trocarSenha("exalla123", "novasenha1");
		Programa.ate(() -> mostrou(menu.getString(R.string.update_success_msg)));
		// The request body must hold the current and new passwords as JSON fields, in that order.
		assertTrue(standIn.recebido("exalla_trocarsenha").contains("\"senha\":\"exalla123\",\"novasenha\":\"novasenha1\""));
	}

	@Test
	public void senhaAtualErradaEhRecusada() {
		trocarSenha("errada123", "novasenha1");
		// A wrong current password puts an error on its field and raises the form alert, and no
		// success alert appears.
		assertEquals(menu.getString(R.string.view_perfilcliente_senhaincorreta_error_msg),
				String.valueOf(((EditText) menu.findViewById(R.id.input_old_pass)).getError()));
		Programa.ate(() -> mostrou(menu.getString(R.string.invalid_form_error_msg)));
		assertFalse(mostrou(menu.getString(R.string.update_success_msg)));
	}

	@Test
	public void fotoDaGaleriaVaiAoServidorEAoCabecalho() throws Exception {
		View perfil = perfil();
		ImageView cabecalho = cabecalho().findViewById(R.id.usr_img);
		Drawable semFoto = cabecalho.getDrawable();
		perfil.findViewById(R.id.photo_usr).performClick();
		ShadowLooper.idleMainLooper();
		// The photo dialog's gallery option starts a pick activity for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.opcao_galeria).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult galeria = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, galeria.intent.getAction());

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 12 by 9 JPEG, all black, is the picked picture.
		ImageIO.write(new BufferedImage(12, 9, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		Uri escolhida = Uri.parse("content://media/external/images/media/7");
		// The content resolver returns these bytes for the picked URI, which the result intent
		// carries as its data.
		shadowOf(menu.getContentResolver()).registerInputStream(escolhida, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(menu).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(escolhida));
		// Waits until the upload request has been sent.
		Programa.ate(() -> standIn.recebido("exalla_uploadperfil") != null);

		// the picked photo, in the header and on the profile screen
		assertNotSame(semFoto, cabecalho.getDrawable());
		Bitmap mostrada = ((BitmapDrawable) cabecalho.getDrawable()).getBitmap();
		// The header and the profile screen show the very same Bitmap object.
		assertSame(mostrada, ((BitmapDrawable) ((ImageView) perfil.findViewById(R.id.photo_usr)).getDrawable()).getBitmap());
		JSONObject enviado = new JSONObject(standIn.recebido("exalla_uploadperfil"));
		assertEquals("52998224725", enviado.getString("login"));
		// The image goes as Base64 text that must decode to at least one byte.
		assertTrue(Base64.decode(enviado.getString("imagem"), Base64.DEFAULT).length > 0);

		while (shadowOf(menu).getNextStartedActivity() != null) // what the first menu started (the order's tutorial)
			;
		menu = MenuTest.abrir(true); // logged in again, the header shows the photo from the URL uploadperfil gave
		// The header image is awaited after onDrawerOpened, then the photo's request under
		// fotoperfil is checked.
		menu.onDrawerOpened(menu.findViewById(R.id.nav_view));
		Programa.ate(() -> ((ImageView) cabecalho().findViewById(R.id.usr_img)).getDrawable() != null);
		assertTrue(standIn.recebido("fotoperfil/52998224725.jpg") != null);
	}

	// Addresses: the "Endereços" of PrincipalMenuFragment (shown as its button would; nothing in the program opens
	// that screen yet), then the list's add button

	private ListaEnderecoCliente enderecos() {
		menu.changeFragment(new PrincipalMenuFragment());
		Programa.ate(() -> menu.findViewById(R.id.menu_enderecos) != null);
		menu.findViewById(R.id.menu_enderecos).performClick();
		Programa.ate(() -> menu.findViewById(R.id.add_endereco) != null);
		// The list fragment is found by its class name as its tag.
		return (ListaEnderecoCliente) menu.getSupportFragmentManager().findFragmentByTag(ListaEnderecoCliente.class.getName());
	}

	/** The view of the address dialog, once it shows. */
	private static View dialogo(ListaEnderecoCliente lista) {
		Supplier<View> aberto = () -> {
			Fragment dialogo = lista.getChildFragmentManager().findFragmentByTag("AddEnderecoDialog");
			// A dialog counts as open only once it is resumed, so its view is ready for input.
			return dialogo == null || !dialogo.isResumed() ? null : dialogo.getView();
		};
		Programa.ate(() -> aberto.get() != null);
		return aberto.get();
	}

	private static View novoEndereco(ListaEnderecoCliente lista) {
		lista.requireView().findViewById(R.id.add_endereco).performClick();
		return dialogo(lista);
	}

	/** Types into a field and taps its search icon (the drawable at its right end). */
	private static void buscar(View dialogo, int campo, String texto) {
		EditText editText = dialogo.findViewById(campo);
		editText.setText(texto);
		// Setting x to getRight() puts the touch at or past the field's right edge, where the
		// search icon is drawn.
		editText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, editText.getRight(), 1, 0));
	}

	private static String texto(View dialogo, int campo) {
		return ((TextView) dialogo.findViewById(campo)).getText().toString();
	}

	/**
	 * Saves through the toolbar menu's save action, as tapping it would.
	 */
	private static void salvar(View dialogo) {
		((Toolbar) dialogo.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_action, 0);
	}

	/** Taps the item's actions and picks one in its popup menu. */
	private static void acao(RecyclerView lista, int posicao, int acao) {
		((ListaEnderecoViewHolder) lista.findViewHolderForAdapterPosition(posicao)).getAcoes().performClick();
		// Idling lets the popup show before it is looked up.
		ShadowLooper.idleMainLooper();
		ListView opcoes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Clicks each item whose id matches; the position is also passed as the id argument.
		for (int i = 0; i < opcoes.getAdapter().getCount(); i++)
			if (((MenuItem) opcoes.getAdapter().getItem(i)).getItemId() == acao)
				opcoes.performItemClick(null, i, i);
	}

	private static String numero(RecyclerView lista, int posicao) {
		// The number line, shown as "Número: " followed by the number.
		return ((TextView) lista.findViewHolderForAdapterPosition(posicao).itemView.findViewById(R.id.numero)).getText().toString();
	}

	@Test
	public void enderecoPeloCepAlteradoERemovido() {
		ListaEnderecoCliente lista = enderecos();
		RecyclerView itens = lista.requireView().findViewById(R.id.lista_enderecos);
		View dialogo = novoEndereco(lista);
		buscar(dialogo, R.id.cep_input, "01310-100");
		// The CEP search fills street, district, city and state; it has finished once the street
		// reads Paulista.
		Programa.ate(() -> texto(dialogo, R.id.endereco_input).equals("Paulista"));
		assertEquals("Bela Vista", texto(dialogo, R.id.bairro_input));
		assertEquals("São Paulo", texto(dialogo, R.id.cidade_input));
		assertEquals("SP", ((Spinner) dialogo.findViewById(R.id.uf_input)).getSelectedItem());
		((EditText) dialogo.findViewById(R.id.num_input)).setText("1500");
		((EditText) dialogo.findViewById(R.id.apelido)).setText("Depósito");
		salvar(dialogo);
		// the server answers all the user's addresses: the one it held and the new one
		Programa.ate(() -> itens.getAdapter().getItemCount() == 2 && itens.findViewHolderForAdapterPosition(1) != null);
		// Row 1 is the newly saved address.
		assertEquals("Número: 1500", numero(itens, 1));

		// Edits row 1, the new address; the dialog opens already filled from it.
		acao(itens, 1, R.id.editar_action);
		View alterar = dialogo(lista);
		assertEquals("Paulista", texto(alterar, R.id.endereco_input));
		((EditText) alterar.findViewById(R.id.num_input)).setText("1510");
		salvar(alterar);
		Programa.ate(() -> itens.findViewHolderForAdapterPosition(1) != null && numero(itens, 1).equals("Número: 1510"));
		assertEquals(2, itens.getAdapter().getItemCount());

		// Removes row 0, the address the server held; the request carries "remover":true and
		// idendereco 1.
		acao(itens, 0, R.id.remover_action);
		Programa.ate(() -> String.valueOf(standIn.recebido("endereco")).contains("\"remover\":true"));
		Programa.ate(() -> itens.getAdapter().getItemCount() == 1 && itens.findViewHolderForAdapterPosition(0) != null);
		// Row 0 is now the edited address.
		assertEquals("Número: 1510", numero(itens, 0));
		assertTrue(standIn.recebido("endereco").contains("\"idendereco\":1"));
	}

	@Test
	public void cepDesconhecidoMostraAMensagem() {
		// A CEP that the address lookup does not know must bring up the error alert.
		buscar(novoEndereco(enderecos()), R.id.cep_input, "99999-999");
		Programa.ate(() -> mostrou(menu.getString(R.string.view_addenderecodialog_error_get_address_data)));
	}

	@Test
	public void cepPeloEnderecoPreencheCepEBairro() {
		View dialogo = novoEndereco(enderecos());
		((EditText) dialogo.findViewById(R.id.cidade_input)).setText("Santos");
		Spinner uf = dialogo.findViewById(R.id.uf_input);
		// The state spinner is set by looking up SP's position in its adapter.
		uf.setSelection(((ArrayAdapter<String>) uf.getAdapter()).getPosition("SP"));
		// Searching by street uses the city and state set first; "General" in Santos, SP gives two
		// CEPs.
		buscar(dialogo, R.id.endereco_input, "General");
		RecyclerView ceps = dialogo.findViewById(R.id.lista_cep);
		Programa.ate(() -> ceps.getAdapter().getItemCount() == 2 && ceps.findViewHolderForAdapterPosition(1) != null);
		// Picking the second result copies its CEP, district and complement into the form.
		ceps.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertEquals("11013-000", texto(dialogo, R.id.cep_input));
		assertEquals("Vila Nova", texto(dialogo, R.id.bairro_input));
		assertEquals("até 199", texto(dialogo, R.id.complemento_input));
	}

	@Test
	public void cepPeloEnderecoComEspacoNaCidade() {
		View dialogo = novoEndereco(enderecos());
		((EditText) dialogo.findViewById(R.id.cidade_input)).setText("São Paulo");
		Spinner uf = dialogo.findViewById(R.id.uf_input);
		uf.setSelection(((ArrayAdapter<String>) uf.getAdapter()).getPosition("SP"));
		// The city has a space in it, and the street search must still find its one CEP.
		buscar(dialogo, R.id.endereco_input, "da Sé");
		RecyclerView ceps = dialogo.findViewById(R.id.lista_cep);
		Programa.ate(() -> ceps.getAdapter().getItemCount() == 1 && ceps.findViewHolderForAdapterPosition(0) != null);
		ceps.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertEquals("01001-000", texto(dialogo, R.id.cep_input));
	}

	@Test
	public void umPostRawVaiComOsParametrosCodificados() throws Exception {
		NetworkRequester requester = new NetworkRequester();
		// Built by hand against the cep host's web_cep.php, not through the dialog.
		requester.setHost(Security.getHost("cep"));
		requester.setEndpoint("web_cep.php");
		requester.setHttpMethod("POST");
		requester.setSerializationType(NetworkRequester.SerializationType.RAW);
		HashMap<String, String> params = new HashMap<>();
		params.put("logradouro", "Rua A&B");
		requester.setParams(params);
		requester.request();
		// Form encoding turns the & into %26 and the space into +, so the value stays one
		// parameter.
		assertEquals("logradouro=Rua+A%26B", standIn.recebido("cep/web_cep.php"));
	}

	/** The camera option, once the user has granted the permission the manifest declares, opens the camera. */
	@Test
	public void fotoPelaCameraComAPermissaoAbreACamera() throws Exception {
		String camera = android.Manifest.permission.CAMERA;
		assertTrue(java.util.Arrays.asList(menu.getPackageManager().getPackageInfo(menu.getPackageName(),
				android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).contains(camera));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
		perfil().findViewById(R.id.photo_usr).performClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.opcao_camera).performClick();
		ShadowLooper.idleMainLooper();
		// The camera option starts the image capture action for a result.
		assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(menu).getNextStartedActivityForResult().intent.getAction());
	}
}
