package sb.exalla.view.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import sb.exalla.Programa;
import sb.exalla.R;
import sb.exalla.model.ItemPedido;
import sb.exalla.model.Titulo;
import sb.exalla.view.dialogs.ItensHistoricoPedidoDialog;
import sb.exalla.view.home.HomeTabHost;
import sb.exalla.view.home.PrincipalMenuFragment;
import sb.exalla.view.menu.MainActivityMenu;
import sb.exalla.view.menu.MenuTest;
import sb.exalla.view.titulo.TituloBaseColletion;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HistoricoTest {

	/**
	 * Returned by Programa.iniciar; the tests query it with recebido to see what a named service
	 * got.
	 */
	private StandIn standIn;
	/**
	 * Set by each test or by abrirHistorico before any helper that reads it; JUnit builds a new
	 * instance per test, so tests never share it.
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

	/** Home → the "Menu" tab → "Pedidos", as the user reaches the order history; waits for Maria's C001 orders. */
	private HistoricoPedidoFragment abrirHistorico() {
		menu = MenuTest.abrir(true);
		MenuTest.escolher(menu, "Home");
		HomeTabHost home = (HomeTabHost) MenuTest.atual(menu);
		((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(4).select();
		// The menu fragment's view exists only after the tab switch is processed, so the click
		// below must wait for it.
		Programa.ate(() -> home.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PrincipalMenuFragment && f.getView() != null));
		home.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof PrincipalMenuFragment).findFirst().get()
				.requireView().findViewById(R.id.menu_pedidos).performClick();
		Programa.ate(() -> MenuTest.atual(menu) instanceof HistoricoPedidoFragment);
		HistoricoPedidoFragment historico = (HistoricoPedidoFragment) MenuTest.atual(menu);
		// Waiting for both of the client's orders makes sure the rows are bound before linha looks
		// them up.
		Programa.ate(() -> lista(historico).getAdapter().getItemCount() == 2);
		return historico;
	}

	private static RecyclerView lista(HistoricoPedidoFragment historico) {
		return historico.requireView().findViewById(R.id.lista_pedidos);
	}

	/** The row of the order with this code. */
	private static RecyclerView.ViewHolder linha(HistoricoPedidoFragment historico, String codigo) {
		RecyclerView lista = lista(historico);
		for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
			// findViewHolderForAdapterPosition returns null for rows that are not laid out, so
			// this scan needs every order to be on screen, as it is with the few orders here.
			RecyclerView.ViewHolder linha = lista.findViewHolderForAdapterPosition(i);
			if (((TextView) linha.itemView.findViewById(R.id.valor_ped_nfe)).getText().toString().equals(codigo))
				return linha;
		}
		// An AssertionError makes a missing order count as a test failure.
		throw new AssertionError("pedido " + codigo + " fora da lista");
	}

	/** Opens the row's options and picks the action in the popup menu; whether the popup offered it. */
	private static boolean opcao(RecyclerView.ViewHolder linha, int acao) {
		linha.itemView.findViewById(R.id.opcoes).performClick();
		// The popup is posted to the main looper, so the looper must be idled before the popup
		// window can be read.
		ShadowLooper.idleMainLooper();
		ListView opcoes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < opcoes.getAdapter().getCount(); i++)
			if (((MenuItem) opcoes.getAdapter().getItem(i)).getItemId() == acao) {
				// Using the position as the id fires the menu item's handler, as a tap would.
				opcoes.performItemClick(null, i, i);
				return true;
			}
		// False means the popup did not offer the action.
		return false;
	}

	/**
	 * Presses the positive button of the latest dialog, which is the confirmation that the
	 * duplicate and remove actions ask for.
	 */
	private static void confirmar() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void oHistoricoListaOsPedidosDoClienteComSeusItens() {
		HistoricoPedidoFragment historico = abrirHistorico();
		RecyclerView.ViewHolder faturado = linha(historico, "1001");
		assertEquals("Faturado", ((TextView) faturado.itemView.findViewById(R.id.situacao_pedido)).getText().toString());
		// Compares against the app's own money format resource, not hard-coded text, so the
		// expected string follows that format.
		assertEquals(historico.getString(R.string.valor_monetario_simples, 424.8), ((TextView) faturado.itemView.findViewById(R.id.valor_valor_pedido)).getText().toString());

		faturado.itemView.performClick();
		Programa.ate(() -> historico.getChildFragmentManager().findFragmentByTag("ItensHistoricoPedidoDialog") != null);
		ItensHistoricoPedidoDialog itens = (ItensHistoricoPedidoDialog) historico.getChildFragmentManager().findFragmentByTag("ItensHistoricoPedidoDialog");
		// Idles the looper so that the dialog's item list and delivery date are filled before they
		// are read.
		ShadowLooper.idleMainLooper();
		assertEquals(2, ((RecyclerView) itens.requireView().findViewById(R.id.lista_itens)).getAdapter().getItemCount());
		assertEquals("Entrega agendada: 08/03/2024", ((TextView) itens.requireView().findViewById(R.id.agendamento_entrega)).getText().toString());
		// The item lookup must carry the client key C001 in its request.
		assertTrue(standIn.recebido("exalla_buscar").contains("\"chave\":\"C001\""));
	}

	@Test
	public void osOrcamentosListamOsPedidosEAbremSeusItens() {
		menu = MenuTest.abrir(true);
		// Quotes are opened from the side menu, not from Home's tabs as the history is.
		MenuTest.escolher(menu, "Orçamentos");
		Programa.ate(() -> MenuTest.atual(menu) instanceof PedidoCollectionFragment);
		RecyclerView pedidos = MenuTest.atual(menu).requireView().findViewById(R.id.recyclerview);
		Programa.ate(() -> pedidos.getAdapter() != null && pedidos.getAdapter().getItemCount() == 2);
		assertEquals("1001", ((TextView) pedidos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.valor_cod_item_pedido)).getText().toString());
		pedidos.findViewHolderForAdapterPosition(0).itemView.performClick();
		Programa.ate(() -> Programa.tela(menu.getSupportFragmentManager(), ItemPedidoCollectionFragment.class) != null);
		RecyclerView itens = Programa.tela(menu.getSupportFragmentManager(), ItemPedidoCollectionFragment.class).requireView().findViewById(R.id.recyclerview);
		// Order 1001 has two items, the same count its history dialog shows.
		Programa.ate(() -> itens.getAdapter() != null && itens.getAdapter().getItemCount() == 2);
	}

	@Test
	public void duplicarAbreUmPedidoComOsItensDoPedido() {
		HistoricoPedidoFragment historico = abrirHistorico();
		assertTrue(opcao(linha(historico, "1001"), R.id.duplicar_action));
		confirmar();
		Programa.ate(() -> MenuTest.atual(menu) instanceof PedidoControleDeAbertura);
		assertTrue(standIn.recebido("exalla_copiarpedido").contains("\"codigo_pedido\":\"1001\""));
		Programa.ate(() -> ItemPedido.count() == 4); // with the two items the open order 5301 held
		// These quantities come from order 1001's copy: 10 of P001 and 20 of P003.
		assertEquals(10, ItemPedido.get("codigo = ?", "P001").getQuantidade().intValue());
		assertEquals(20, ItemPedido.get("codigo = ?", "P003").getQuantidade().intValue());
	}

	@Test
	public void soUmOrcamentoPodeSerCanceladoEOCancelamentoORemove() {
		HistoricoPedidoFragment historico = abrirHistorico();
		// Order 1001 is invoiced, so its popup has no remove action; the cancelable order 1002
		// does have it.
		assertFalse(opcao(linha(historico, "1001"), R.id.remover_action));

		assertTrue(opcao(linha(historico, "1002"), R.id.remover_action));
		confirmar();
		// Cancelling 1002 drops it from the list, which leaves one row.
		Programa.ate(() -> lista(historico).getAdapter().getItemCount() == 1);
		assertTrue(standIn.recebido("exalla_selfcamp").contains("\"orcamento\":\"1002\""));
		// Rebinding after the removal lets linha search fresh view holders; it throws if 1001 is
		// gone too.
		lista(historico).getAdapter().notifyDataSetChanged();
		ShadowLooper.idleMainLooper();
		linha(historico, "1001");
	}

	@Test
	public void osTitulosDoCliente() {
		menu = MenuTest.abrir(true);
		MenuTest.escolher(menu, "Títulos");
		// Waits until both titles are stored locally before the list is read.
		Programa.ate(() -> Titulo.count() == 2);
		TituloBaseColletion titulos = (TituloBaseColletion) menu.getSupportFragmentManager().findFragmentByTag(TituloBaseColletion.class.getName());
		RecyclerView lista = titulos.requireView().findViewById(R.id.recyclerview);
		Programa.ate(() -> lista.getAdapter().getItemCount() == 2);
		// Balances are stored as text, so they are compared as strings.
		assertEquals("0", Titulo.get("codigo_titulo = ?", "T501").getValor_saldo_titulo());
		assertEquals("212.4", Titulo.get("codigo_titulo = ?", "T502").getValor_saldo_titulo());
	}
}
