/*
 * Drives the saved-cards screen reached through Home's last tab. It covers a card added with a
 * billing address and then removed, plus a number the form refuses. Adding moves through the
 * new-card dialog, then the address chooser, then the list. Meanwhile the test checks the XML
 * command under maxipago and the JSON under cartao, as standIn.recebido gives them. Removal goes
 * through the row's popup menu and must reuse the token stored when the card was added.
 */
package sb.exalla.view.formaspagamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sb.exalla.Programa;
import sb.exalla.R;
import sb.exalla.model.EnderecoEntrega;
import sb.exalla.view.dialogs.NovoCartaoDialog;
import sb.exalla.view.dialogs.SelecionarEnderecoPedidoDialog;
import sb.exalla.view.home.PrincipalMenuFragment;
import sb.exalla.view.menu.MainActivityMenu;
import sb.exalla.view.menu.MenuTest;
import standin.StandIn;

/** The saved cards of Home's "Menu" tab: a card added (MaxiPago card on file and the back end's list) and removed. */
@RunWith(RobolectricTestRunner.class)
public class CartoesTest {

	private StandIn standIn;
	private MainActivityMenu menu;

	@Before
	public void iniciar() throws Exception {
		standIn = Programa.iniciar();
		menu = MenuTest.abrir(true);
	}

	@After
	public void terminar() throws Exception {
		Programa.terminar();
	}

	/** Home → the "Menu" tab → "Formas de pagamento". */
	private RecyclerView cartoes() {
		MenuTest.escolher(menu, "Home");
		((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(4).select();
		Programa.ate(() -> Programa.tela(menu.getSupportFragmentManager(), PrincipalMenuFragment.class) != null);
		Programa.tela(menu.getSupportFragmentManager(), PrincipalMenuFragment.class).requireView().findViewById(R.id.menu_formas_pagamento).performClick();
		Programa.ate(() -> Programa.tela(menu.getSupportFragmentManager(), ListaCartoesFragment.class) != null);
		// The list is returned only after the ListaCartoesFragment is found, so callers can wait
		// on its adapter.
		return Programa.tela(menu.getSupportFragmentManager(), ListaCartoesFragment.class).requireView().findViewById(R.id.lista_formas_pagamento);
	}

	/** The new card's dialog, filled in with this number and a card holder, valid until two years from now. */
	private Dialog novoCartao(RecyclerView lista, String numero) {
		((android.view.View) lista.getParent()).getRootView().findViewById(R.id.add_forma_pagamento).performClick();
		// Waits for the dialog type, since the add button may show it only after a looper pass.
		Programa.ate(() -> ShadowDialog.getLatestDialog() instanceof NovoCartaoDialog);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		((EditText) dialogo.findViewById(R.id.num_cartao_input)).setText(numero);
		((EditText) dialogo.findViewById(R.id.nome_cartao)).setText("MARIA SOUZA");
		((Spinner) dialogo.findViewById(R.id.cartao_ano_venc)).setSelection(2);
		dialogo.findViewById(R.id.add_cartao).performClick();
		return dialogo;
	}

	@Test
	public void cartaoAdicionadoERemovido() throws Exception {
		EnderecoEntrega endereco = new EnderecoEntrega(); // the billing address, saved on the device
		endereco.setCodigo(1);
		endereco.setLogradouro("Avenida Paulista");
		endereco.setCidade("São Paulo");
		endereco.setEstado("SP");
		endereco.setCep("01310-100");
		endereco.setEntrega(true);
		// Saved before the screen opens, so the address chooser lists exactly one row to tap.
		endereco.save();
		RecyclerView lista = cartoes();
		novoCartao(lista, "5555 5555 5555 4444");
		Programa.ate(() -> ShadowDialog.getLatestDialog() instanceof SelecionarEnderecoPedidoDialog
				&& ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.lista_enderecos)).getChildCount() == 1);
		((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.lista_enderecos)).getChildAt(0).performClick();
		// The card appears in the list only once the address has been chosen.
		Programa.ate(() -> lista.getAdapter().getItemCount() == 1);
		assertTrue(standIn.recebido("maxipago").contains("<command>add-card-onfile</command>"));
		JSONObject guardado = new JSONObject(standIn.recebido("cartao"));
		// Only the last four digits are kept: 5555 5555 5555 4444 is stored as **** **** ****
		// 4444, and the brand is sent as MASTERCARD.
		assertEquals("**** **** **** 4444", guardado.getString("cartao"));
		assertEquals("MASTERCARD", guardado.getString("bandeira"));
		// The stored token is non-empty and is needed again to delete the card.
		assertFalse(guardado.getString("token").isEmpty());

		// back on the screen later, the card is removed through its item's menu
		RecyclerView depois = cartoes();
		Programa.ate(() -> depois.getChildCount() == 1);
		depois.getChildAt(0).findViewById(R.id.actions).performClick();
		ShadowLooper.idleMainLooper();
		// The row's actions open a popup whose ListView entries are MenuItems; the one with id
		// remove is clicked.
		ListView opcoes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < opcoes.getAdapter().getCount(); i++)
			if (((MenuItem) opcoes.getAdapter().getItem(i)).getItemId() == R.id.remove)
				opcoes.performItemClick(null, i, i);
		// Both conditions must hold: the list empties, and the latest cartao request carries
		// remover true.
		Programa.ate(() -> depois.getAdapter().getItemCount() == 0 && standIn.recebido("cartao").contains("\"remover\":true"));
		// The delete command names customer 101 and the exact token the add stored.
		assertTrue(standIn.recebido("maxipago").contains("<command>delete-card-onfile</command><request><customerId>101</customerId><token>"
				+ guardado.getString("token") + "</token>"));
		// The removal sent to the back end carries the same token as the stored card.
		assertTrue(new JSONObject(standIn.recebido("cartao")).getString("token").equals(guardado.getString("token")));
	}

	@Test
	public void numeroQueOValidadorRecusaNaoEhAceito() {
		Dialog dialogo = novoCartao(cartoes(), "4111 1111 1111 1112");
		ShadowLooper.idleMainLooper();
		// The number is refused: the dialog stays open, the data-error toast shows, and standIn
		// gives null for maxipago.
		assertTrue(dialogo.isShowing());
		assertEquals(menu.getString(R.string.novo_cartao_dados_erro), ShadowToast.getTextOfLatestToast());
		assertNull(standIn.recebido("maxipago"));
	}
}
