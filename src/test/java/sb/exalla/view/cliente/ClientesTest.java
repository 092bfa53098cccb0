/*
 * Drives the client list reached from the drawer's Clientes entry. The first test registers a
 * company through the Cadastro dialog, refusing one document before accepting another. The second
 * test switches the current client by tapping another row and confirming. Both tests start from
 * clientes(), which opens the menu and waits until the list shows its two starting clients.
 * Requests are checked through what standIn.recebido gives for a name.
 */
package sb.exalla.view.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import sb.exalla.Programa;
import sb.exalla.R;
import sb.exalla.model.Cliente;
import sb.exalla.view.dialogs.CadastroClienteDialog;
import sb.exalla.view.menu.MainActivityMenu;
import sb.exalla.view.menu.MenuTest;
import sb.exalla.view.pedido.PedidoControleDeAbertura;
import sb.exalla.view.pedido.PedidoTabHostFragment;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

	private StandIn standIn;
	/**
	 * Set only by clientes(), so the tests use it after calling that helper.
	 */
	private MainActivityMenu menu;

	@Before
	public void iniciar() throws Exception {
		standIn = Programa.iniciar();
	}

	@After
	public void terminar() throws Exception {
		Programa.terminar();
	}

	/** Maria's companies, from the drawer's "Clientes". */
	private RecyclerView clientes() {
		menu = MenuTest.abrir(true);
		MenuTest.escolher(menu, "Clientes");
		Programa.ate(() -> MenuTest.atual(menu) instanceof ClientesCollection);
		RecyclerView lista = MenuTest.atual(menu).requireView().findViewById(R.id.recyclerview);
		// Waits for both the adapter and its two starting rows, so positions 1 and 2 used later
		// refer to rows that exist or are added.
		Programa.ate(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 2);
		return lista;
	}

	@Test
	public void adicionaUmaEmpresaComCnpjValidoERecusaUmDocumentoInvalido() {
		RecyclerView lista = clientes();
		Menu opcoes = ((ClientesCollection) MenuTest.atual(menu)).getMenu();
		// Finds the Cadastro option by its title and invokes it through MenuBuilder, without
		// showing the overflow menu.
		for (int i = 0; i < opcoes.size(); i++)
			if (opcoes.getItem(i).getTitle().toString().equals("Cadastro"))
				((MenuBuilder) opcoes).performItemAction(opcoes.getItem(i), 0);
		// Idling the main looper lets the dialog the action posts be shown before getLatestDialog
		// reads it.
		ShadowLooper.idleMainLooper();
		Dialog cadastro = ShadowDialog.getLatestDialog();
		assertTrue(cadastro instanceof CadastroClienteDialog);
		EditText documento = cadastro.findViewById(R.id.edtCadastroCPFCNPJ);

		documento.setText("52998224700");
		((EditText) cadastro.findViewById(R.id.nome)).setText("Ana");
		((EditText) cadastro.findViewById(R.id.sobrenome)).setText("Souza");
		cadastro.findViewById(R.id.btn_salvar).performClick();
		// The first document is refused: saving leaves an error on the field, and standIn gives
		// null for exalla_novousuario.
		assertNotNull(documento.getError());
		assertNull(standIn.recebido("exalla_novousuario"));

		// Only the document and nome change here; sobrenome keeps the text typed for the first
		// attempt.
		documento.setText("12345678000195");
		((EditText) cadastro.findViewById(R.id.nome)).setText("Mercearia Nova");
		cadastro.findViewById(R.id.btn_salvar).performClick();
		// The new company is appended after the two starting rows, so it lands at position 2.
		Programa.ate(() -> lista.getAdapter().getItemCount() == 3);
		assertTrue(standIn.recebido("exalla_novousuario").contains("\"cpf_cnpj\":\"12345678000195\""));
		RecyclerView.ViewHolder nova = lista.findViewHolderForAdapterPosition(2);
		assertEquals("Mercearia Nova", ((TextView) nova.itemView.findViewById(R.id.collectionCliente_nomeFantasia)).getText().toString());
		// The 14 digits 12345678000195 are shown grouped 2, 3, 3, then 4 and 2:
		// 12.345.678/0001-95.
		assertEquals("12.345.678/0001-95", ((TextView) nova.itemView.findViewById(R.id.collectionCliente_cnpj)).getText().toString());
		nova.itemView.performClick(); // its order opens as the others' do
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the alert's positive button ends with a PedidoTabHostFragment among the
		// menu's fragments.
		Programa.ate(() -> Programa.tela(menu.getSupportFragmentManager(), PedidoTabHostFragment.class) != null);
	}

	@Test
	public void trocarDeEmpresaMudaOClienteEAbreOPedidoDela() {
		RecyclerView lista = clientes();
		// Position 1 is the second starting client. Tapping it asks for confirmation in an
		// AlertDialog before anything changes.
		RecyclerView.ViewHolder padaria = lista.findViewHolderForAdapterPosition(1);
		assertEquals("Padaria Pão Quente", ((TextView) padaria.itemView.findViewById(R.id.collectionCliente_nomeFantasia)).getText().toString());
		padaria.itemView.performClick();
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Programa.ate(() -> MenuTest.atual(menu) instanceof PedidoControleDeAbertura || MenuTest.atual(menu) instanceof PedidoTabHostFragment); // opening, or open
		// After the switch, Cliente.getFirst returns the chosen company: code C002 with its
		// document.
		assertEquals("C002", Cliente.getFirst().getCodigo());
		assertEquals("45723174000110", Cliente.getFirst().getCpf_cnpj());
	}
}
