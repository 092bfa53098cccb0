package sb.exalla.view.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sb.core.foundation.SBApplication;
import sb.core.view.AcaoItem;
import sb.core.view.util.CollectionAdapter;
import sb.exalla.Programa;
import sb.exalla.R;
import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.model.AppContext;
import sb.exalla.model.Cliente_financeiro;
import sb.exalla.model.ItemPedido;
import sb.exalla.model.Pedido;
import sb.exalla.model.Produto;
import sb.exalla.view.campanha.CamapanhaBaseColletion;
import sb.exalla.view.campanha.detalhes.CampanhaDetalheFragment;
import sb.exalla.view.home.HomeFragment;
import sb.exalla.view.menu.MainActivityMenu;
import sb.exalla.view.menu.MenuTest;
import sb.exalla.view.ofertas.OfertaAutomaticaFragment;
import sb.exalla.view.ofertas.OfertaNormalFragment;
import sb.exalla.view.ofertas.OfertasFolhetoFragment;
import sb.exalla.view.pedido.tabs.CarrinhoComprasCollectionFragment;
import sb.exalla.view.pedido.tabs.CarrinhoComprasFragment;
import sb.exalla.view.pedido.tabs.OportunidadeCollectionFragment;
import sb.exalla.view.produto.ProdutoSubGrupoFragment;
import sb.exalla.view.produto.ProdutosCatalogoFragment;
import sb.exalla.view.tutorial.pedido.PedidoOnBoarding;
import sb.exalla.view.viewholders.ProdutoViewHolder;
import standin.StandIn;

/** The open order of Maria's client C001 (5301 in carrinho.json: 6 P007, 4 P009), its cart, campaigns and payment condition. */
@RunWith(RobolectricTestRunner.class)
public class CarrinhoTest {

	/**
	 * Returned by Programa.iniciar; read through recebido for what the app sent to each service.
	 */
	private StandIn standIn;
	private MainActivityMenu menu;

	@Before
	public void iniciar() throws Exception {
		standIn = Programa.iniciar();
		menu = MenuTest.abrir(true); // the logged-in start opens the client's order (PedidoControleDeAbertura → PedidoTabHostFragment)
	}

	@After
	public void terminar() throws Exception {
		Programa.terminar();
	}

	private <T extends Fragment> T tela(Class<T> classe) {
		return Programa.tela(menu.getSupportFragmentManager(), classe);
	}

	/**
	 * Positions refer to whichever TabLayout with id tabs is showing: Home's and the order's have
	 * different tabs. An absent position makes getTabAt return null.
	 */
	private void aba(int posicao) {
		((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(posicao).select();
	}

	static RecyclerView lista(Fragment tela, int id) {
		// A null fragment gives null, so this can be polled before the screen exists; requireView
		// throws if the fragment has no view yet.
		return tela == null ? null : tela.requireView().findViewById(id);
	}

	/** The row of the list whose text view has this text (or starts with it), scrolled into view. */
	static View linha(RecyclerView lista, int id, String texto) {
		// The null checks sit in the loop condition so polling can start before the list or its
		// adapter exists.
		for (int i = 0; lista != null && lista.getAdapter() != null && i < lista.getAdapter().getItemCount(); i++) {
			// RecyclerView binds only rows in view; without scrolling,
			// findViewHolderForAdapterPosition returns null for rows further down.
			lista.scrollToPosition(i);
			ShadowLooper.idleMainLooper();
			RecyclerView.ViewHolder linha = lista.findViewHolderForAdapterPosition(i);
			TextView t = linha == null ? null : linha.itemView.findViewById(id);
			// Prefix match: "10 " matches a quantity followed by its unit. The first matching row
			// wins, so a shorter text can match a longer title.
			if (t != null && t.getText().toString().startsWith(texto))
				return linha.itemView;
		}
		return null;
	}

	/** The menu button of the cart's item (waiting for the cart's reloads to show it), then this action of its popup menu. */
	private static void opcao(RecyclerView carrinho, String produto, int acao) {
		Programa.ate(() -> linha(carrinho, R.id.descricao_produto, produto) != null);
		// Looked up again rather than reused, since the cart may have rebound its rows while being
		// waited on.
		linha(carrinho, R.id.descricao_produto, produto).findViewById(R.id.menu_btn).performClick();
		ShadowLooper.idleMainLooper();
		// The popup's content is a ListView of MenuItems; the action is matched by id, not title.
		ListView opcoes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < opcoes.getAdapter().getCount(); i++)
			if (((MenuItem) opcoes.getAdapter().getItem(i)).getItemId() == acao)
				opcoes.performItemClick(null, i, i);
	}

	private static Pedido pedido() {
		// The same "carrinhoCompras" instance the screens use, so its Pedido shows the totals the
		// screens received.
		return ((CarrinhoCompras) SBApplication.getIocContainer().get("carrinhoCompras")).getPedido();
	}

	private static String alerta() {
		// Throws if no dialog has been shown yet.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static int quantidade(String codigo) {
		// An item missing from the order reads as 0, which is how a removal is awaited.
		ItemPedido item = ItemPedido.get("codigo = ?", codigo);
		return item == null ? 0 : item.getQuantidade();
	}

	/** Catalog tab of Home → the group at that position → the subgroup named: its products, once that one shows. */
	static RecyclerView produtosDoCatalogo(MainActivityMenu menu, int grupo, String subgrupo, String produto) {
		FragmentManager fm = menu.getSupportFragmentManager();
		MenuTest.escolher(menu, "Home");
		((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(1).select();
		// Counts laid-out children, not adapter items, because the group is clicked by child
		// index.
		Programa.ate(() -> lista(Programa.tela(fm, CatalogoFragment.class), R.id.lista_grupos) != null && lista(Programa.tela(fm, CatalogoFragment.class), R.id.lista_grupos).getChildCount() > grupo);
		lista(Programa.tela(fm, CatalogoFragment.class), R.id.lista_grupos).getChildAt(grupo).performClick();
		Programa.ate(() -> linha(lista(Programa.tela(fm, ProdutoSubGrupoFragment.class), R.id.lista_subgrupo), R.id.nome_subgrupo, subgrupo) != null);
		linha(lista(Programa.tela(fm, ProdutoSubGrupoFragment.class), R.id.lista_subgrupo), R.id.nome_subgrupo, subgrupo).findViewById(R.id.nome_subgrupo).performClick();
		Programa.ate(() -> linha(lista(Programa.tela(fm, ProdutosCatalogoFragment.class), R.id.lista_produtos), R.id.titulo, produto) != null);
		return lista(Programa.tela(fm, ProdutosCatalogoFragment.class), R.id.lista_produtos);
	}

	/** Catalog tab of Home → group → subgroup → "+" on two products; the Cart tab sends them; edit one, remove the other. */
	@Test
	public void oCarrinhoRecebeAlteraERemoveItensComTotaisDoServidor() {
		// Waiting for "FEIJAO" means the product list has loaded with both products bound.
		RecyclerView produtos = produtosDoCatalogo(menu, 0, "ARROZ", "FEIJAO");
		for (String produto : new String[] {"ARROZ PARBOILIZADO", "FEIJAO"})
			((ProdutoViewHolder) produtos.getChildViewHolder(linha(produtos, R.id.titulo, produto))).getAdicionarQuantidadeItemPedido().performClick();

		// Position 3 of Home's tabs is the cart.
		aba(3);
		Programa.ate(() -> tela(CarrinhoComprasFragment.class) != null && quantidade("P002") == 1 && quantidade("P003") == 1
				&& lista(tela(CarrinhoComprasFragment.class), R.id.lista_produtos_carrinho).getAdapter().getItemCount() == 4);
		RecyclerView carrinho = lista(tela(CarrinhoComprasFragment.class), R.id.lista_produtos_carrinho);

		opcao(carrinho, "ARROZ PARBOILIZADO", R.id.editar_action);
		Dialog editar = ShadowDialog.getLatestDialog();
		((EditText) editar.findViewById(R.id.quantidade_item)).setText("10");
		editar.findViewById(R.id.ok_btn).performClick();
		Programa.ate(() -> linha(carrinho, R.id.quantidade, "10 ") != null); // the cart reloaded with the new quantity

		opcao(carrinho, "FEIJAO", R.id.remover_action);
		// The removal is awaited both locally and in the row count, 4 down to 3.
		Programa.ate(() -> quantidade("P003") == 0 && carrinho.getAdapter().getItemCount() == 3);

		// 6 x 9.90 + 4 x 6.20 + 10 x 26.50 = 349.20, free freight from 300: the stand-in's totals, shown in the cart's sheet
		assertEquals(349.2, pedido().getPreco_total_pedido_Web(), 0.001);
		assertEquals(0.0, pedido().getValor_frete(), 0.001);
		assertEquals(menu.getString(R.string.view_carrinhocompras_total, 349.2), ((TextView) menu.findViewById(R.id.total)).getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bottom_sheet).getVisibility());
		aba(0);
		aba(3); // a second visit from the Home tab keeps the summary and its "Finalizar pedido"
		Programa.ate(Programa::semTarefas);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bottom_sheet).getVisibility());
	}

	/** Offers tab of the order: activate B03 (4 P009 earn 1 P007); the cart counts the bonus; then its payment condition. */
	@Test
	public void aOfertaAtivadaEhBonificadaEACondicaoDePagamentoRecalculaOPedido() {
		Programa.ate(() -> linha(lista(tela(OportunidadeCollectionFragment.class), R.id.recyclerview), R.id.id_title, "Leve 4 aguas") != null);
		linha(lista(tela(OportunidadeCollectionFragment.class), R.id.recyclerview), R.id.id_title, "Leve 4 aguas").findViewById(R.id.button_ativar).performClick();
		Dialog ativar = ShadowDialog.getLatestDialog();
		ativar.findViewById(R.id.btn_adcionar_camp).performClick();
		ativar.findViewById(R.id.btn_adcionar_camp).performClick();
		ativar.findViewById(R.id.btn_adcionar_camp).performClick(); // the campaign's limit is 2
		// The third click goes past the limit of 2 and is refused with this alert.
		assertEquals("Quantidade Máxima Permitida: 2", alerta());
		ativar.findViewById(R.id.chkFiltroCarrinho).performClick(); // stay on the offers
		ativar.findViewById(R.id.btn_salvar).performClick();
		Programa.ate(() -> !ativar.isShowing()); // the activation answered
		// The quantity goes out as the string "2".
		assertTrue(standIn.recebido("exalla_selfcamp").contains("\"campanha\":[{\"campanha\":\"B03\",\"quantSolicitada\":\"2\"}]"));

		aba(2); // leaving the offers refreshes the order (selfcamp 7)
		Programa.ate(() -> tela(CarrinhoComprasCollectionFragment.class) != null && ItemPedido.get("codigo = ?", "P007") != null
				&& ItemPedido.get("codigo = ?", "P007").getQuantidadeBonificado() == 1);
		// 9.9 is the one bonus P007 at 9.90.
		assertEquals(9.9, pedido().getValor_bonificado_Web(), 0.001);

		condicaoAVista();
		// The condition is awaited locally and in what was sent before the recalculated total is.
		Programa.ate(() -> "AVT".equals(pedido().getCondicaoPagamento_codigo()) && standIn.recebido("exalla_selfcamp").contains("\"codigoCond\":\"AVT\""));
		// 6 x 9.60 + 4 x 6.01 + 15.00 freight
		Programa.ate(() -> Math.abs(pedido().getPreco_total_pedido_Web() - 96.64) < 0.001);
		Dialog editar = editarP007(); // "+" still adds within the item's limit
		editar.findViewById(R.id.botao_adicionar_quantidade_item_pedido).performClick();
		// From 6, "+" steps by 3 to 9.
		assertEquals("9", ((EditText) editar.findViewById(R.id.txt_quantidade)).getText().toString());
	}

	/** Cart tab of the order, a long press on P007 and its "Editar": the quantity dialog. */
	private Dialog editarP007() {
		aba(2);
		Programa.ate(() -> linha(lista(tela(CarrinhoComprasCollectionFragment.class), R.id.recyclerview), R.id.txt_codigo, "Cod:P007") != null);
		// The long press shows the row's actions; "Editar" is run through the adapter's list with
		// a null view, so its listener must not use that view.
		linha(lista(tela(CarrinhoComprasCollectionFragment.class), R.id.recyclerview), R.id.txt_codigo, "Cod:P007").performLongClick();
		CollectionAdapter adapter = (CollectionAdapter) lista(tela(CarrinhoComprasCollectionFragment.class), R.id.recyclerview).getAdapter();
		for (AcaoItem acao : adapter.getAcaoList())
			if (acao.getDescricao().equals("Editar"))
				acao.getClick().onClick(null);
		return ShadowDialog.getLatestDialog();
	}

	/** Cart tab of the order, Edit on P007 (multiple of 3, at most 9): over the limit, not a multiple and empty are refused. */
	@Test
	public void quantidadesRecusadasNaoChegamAoServidor() {
		Dialog editar = editarP007();
		EditText quantidade = editar.findViewById(R.id.txt_quantidade);
		editar.findViewById(R.id.botao_adicionar_quantidade_item_pedido).performClick();
		assertEquals("9", quantidade.getText().toString());
		// At 9, the limit, "+" is refused and the quantity stays.
		editar.findViewById(R.id.botao_adicionar_quantidade_item_pedido).performClick();
		assertEquals(menu.getString(R.string.alert_limite_excedido), alerta());
		assertEquals("9", quantidade.getText().toString());

		// What was sent so far, to show the refused 7 and empty value sent nothing.
		String enviado = standIn.recebido("exalla_selfcamp");
		quantidade.setText("7");
		editar.findViewById(R.id.btn_salvar).performClick();
		assertEquals("Só é possível inserir quantidade multipla de 3 para este produto!", alerta());
		quantidade.setText("");
		editar.findViewById(R.id.btn_salvar).performClick();
		assertEquals("Campo Vazio!", alerta());
		// Gives any queued request a chance to go out before the comparison.
		Programa.ate(() -> true);
		assertEquals(enviado, standIn.recebido("exalla_selfcamp"));

		// 3 is a multiple of 3 within the limit, so it is sent.
		quantidade.setText("3");
		editar.findViewById(R.id.btn_salvar).performClick();
		Programa.ate(() -> standIn.recebido("exalla_selfcamp").contains("{\"codigoProd\":\"P007\",\"quantidade\":3}"));
		Programa.ate(() -> quantidade("P007") == 3);
	}

	/** Catalog tab of the order (older screens): MERCEARIA → the subgroup named → the product's row, once it shows. */
	private View produtoDoPedido(String subgrupo, String produto) {
		aba(1);
		Programa.ate(() -> linha(lista(tela(PedidoGrupoCollection.class), R.id.recyclerview), R.id.collection_item_maintext, "MERCEARIA") != null);
		linha(lista(tela(PedidoGrupoCollection.class), R.id.recyclerview), R.id.collection_item_maintext, "MERCEARIA").performClick();
		Programa.ate(() -> linha(lista(tela(PedidoSubGrupoCollection.class), R.id.recyclerview), R.id.collection_item_maintext, subgrupo) != null);
		linha(lista(tela(PedidoSubGrupoCollection.class), R.id.recyclerview), R.id.collection_item_maintext, subgrupo).performClick();
		Programa.ate(() -> linha(lista(tela(PedidoProdutoCollection.class), R.id.recyclerview), R.id.titulo, produto) != null);
		return linha(lista(tela(PedidoProdutoCollection.class), R.id.recyclerview), R.id.titulo, produto);
	}

	/** Catalog tab of the order (older screens): group → subgroup → "+" on a product; leaving the tab sends it (selfcamp 3). */
	@Test
	public void oCatalogoDoPedidoAdicionaOProdutoEOServidorORecalcula() {
		View arroz = produtoDoPedido("ARROZ E FEIJAO", "ARROZ BRANCO");
		arroz.findViewById(R.id.botao_adicionar_quantidade_item_pedido).performClick();
		// The quantity shows locally before anything is sent.
		assertEquals("1", ((EditText) arroz.findViewById(R.id.quantidade_caixa_pedida)).getText().toString());

		// The order starts at 6 x 9.90 + 4 x 6.20 = 84.20.
		aba(2);
		// 84.20 + 1 x 24.90 + 15.00 freight
		Programa.ate(() -> Math.abs(pedido().getPreco_total_pedido_Web() - 124.1) < 0.001);
		assertTrue(standIn.recebido("exalla_selfcamp").contains("\"produto\":[{\"codigoProd\":\"P001\",\"quantidade\":1}]"));
	}

	/** The order's "Condição pagamento" option: the payment condition A VISTA (-3%), saved. */
	private void condicaoAVista() {
		MenuItem condicao = null;
		// getMenu is the order's options menu; MenuBuilder lets its items be performed without a
		// toolbar.
		MenuBuilder opcoes = (MenuBuilder) tela(CarrinhoComprasCollectionFragment.class).getMenu();
		for (int i = 0; i < opcoes.size(); i++)
			if (opcoes.getItem(i).getTitle().toString().endsWith("Condição pagamento"))
				condicao = opcoes.getItem(i);
		opcoes.performItemAction(condicao, 0);
		Dialog pagamento = ShadowDialog.getLatestDialog();
		Spinner condicoes = pagamento.findViewById(R.id.spn_cond_pagamento);
		for (int i = 0; i < condicoes.getCount(); i++)
			if (condicoes.getItemAtPosition(i).equals("A VISTA")) // -3%
				condicoes.setSelection(i);
		pagamento.findViewById(R.id.btn_salvar).performClick();
	}

	/** Catalog tab of the order after the payment condition A VISTA (-3%): ARROZ PARBOILIZADO's 26.50 is 25.705, shown rounded half up. */
	@Test
	public void oCatalogoDoPedidoArredondaOPrecoDaCondicaoDePagamento() {
		aba(2);
		// condicaoAVista reads getMenu, so the menu is awaited first.
		Programa.ate(() -> tela(CarrinhoComprasCollectionFragment.class) != null && tela(CarrinhoComprasCollectionFragment.class).getMenu() != null);
		condicaoAVista();
		Programa.ate(() -> "AVT".equals(pedido().getCondicaoPagamento_codigo()));

		View arroz = produtoDoPedido("ARROZ E FEIJAO", "ARROZ PARBOILIZADO");
		// 26.50 x 0.97 = 25.705; rounding half up gives 25.71, while half even would give 25.70.
		assertEquals("De: R$ 25.71", ((TextView) arroz.findViewById(R.id.preco_base)).getText().toString());
	}

	/** Catalog tab of the order: "+" beyond the client's credit limit keeps the item's quantity (1 ARROZ BRANCO) in the order. */
	@Test
	public void oMaisAlemDoLimiteDeCreditoMantemOItemNoPedido() {
		View arroz = produtoDoPedido("ARROZ E FEIJAO", "ARROZ BRANCO");
		arroz.findViewById(R.id.botao_adicionar_quantidade_item_pedido).performClick();
		// The first "+" adds 1 while credit allows it.
		assertEquals(1, quantidade("P001"));

		Cliente_financeiro financeiro = Cliente_financeiro.get("codigo = ?", pedido().getCliente_codigo());
		financeiro.setSaldo_limite_credito(0.0); // the order is now over the client's credit
		financeiro.save(false);
		arroz.findViewById(R.id.botao_adicionar_quantidade_item_pedido).performClick();
		// Both the shown quantity and the stored item stay at 1.
		assertEquals("1", ((EditText) arroz.findViewById(R.id.quantidade_caixa_pedida)).getText().toString());
		assertEquals(1, quantidade("P001"));
	}

	/** Catalog tab of the order, the out-of-stock P005's "Avise-me": "Sim" sends the notice, the label follows the answer. */
	@Test
	public void oAviseMeDoCatalogoDoPedidoChegaAoServidor() {
		Button avise = produtoDoPedido("MASSAS", "MACARRAO PARAFUSO").findViewById(R.id.btnAviseme);
		assertEquals("Avise-me ao chegar", avise.getText().toString());
		avise.performClick();
		// The positive button is "Sim".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The label changes only once the notice has been answered.
		Programa.ate(() -> avise.getText().toString().equals("Não avisar"));
		assertTrue(standIn.recebido("exalla_avisame").contains("\"produto\":\"P005\""));
		assertTrue(Produto.get("codigo = ?", "P005").getAvisame());
	}

	/** Drawer "Campanhas" → a campaign's details; Home's offers → a manual and an automatic offer, whose activation keeps the cart's unsent items. */
	@Test
	public void asCampanhasEAsOfertasMostramOQueOServidorConta() {
		// Group position 1 is the one holding SABOES.
		EditText sabao = linha(produtosDoCatalogo(menu, 1, "SABOES", "SABAO EM PO"), R.id.titulo, "SABAO EM PO").findViewById(R.id.quantidade_caixa_pedida);
		sabao.setText("13"); // in the cart, not sent yet
		// IME_ACTION_DONE commits the typed 13 to the cart.
		sabao.onEditorAction(EditorInfo.IME_ACTION_DONE);
		MenuTest.escolher(menu, "Campanhas");
		Programa.ate(() -> linha(lista(tela(CamapanhaBaseColletion.class), R.id.recyclerview), R.id.descricao, "Leve 4 aguas") != null);
		linha(lista(tela(CamapanhaBaseColletion.class), R.id.recyclerview), R.id.descricao, "Leve 4 aguas").performClick();
		Programa.ate(() -> tela(CampanhaDetalheFragment.class) != null);
		assertEquals("Código: B03", ((TextView) tela(CampanhaDetalheFragment.class).requireView().findViewById(R.id.codigo_txt)).getText().toString());
		assertEquals("Até 2 por cliente.", ((TextView) tela(CampanhaDetalheFragment.class).requireView().findViewById(R.id.observacoes)).getText().toString());

		// Both offers are opened in turn; the automatic B02 is the one left showing.
		for (String oferta : new String[] {"Agua sanitaria", "Sabao em po"}) {
			MenuTest.escolher(menu, "Home");
			Programa.ate(() -> tela(HomeFragment.class) != null);
			tela(HomeFragment.class).requireView().findViewById(R.id.atalho_ofertas).performClick();
			Programa.ate(() -> linha(lista(tela(OfertasFolhetoFragment.class), R.id.lista_ofertas), R.id.descricao, oferta) != null);
			linha(lista(tela(OfertasFolhetoFragment.class), R.id.lista_ofertas), R.id.descricao, oferta).performClick();
		}
		Programa.ate(() -> tela(OfertaAutomaticaFragment.class) != null); // B02 is automatic
		assertEquals("Sabao em po Omo", ((TextView) tela(OfertaAutomaticaFragment.class).requireView().findViewById(R.id.oferta_titulo)).getText().toString());

		View automatica = tela(OfertaAutomaticaFragment.class).requireView(); // "+" activates it; the cart keeps its items
		// "+" needs P006 loaded first.
		Programa.ate(() -> Produto.get("codigo = ?", "P006") != null);
		automatica.findViewById(R.id.addUnidade).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the offer sends its activation a second after the last change
		// 1 of 1 activations.
		String ativada = menu.getString(R.string.quantidade_ativacao_estado_atual, 1, 1);
		Programa.ate(() -> ((TextView) automatica.findViewById(R.id.quantidade_ativacao)).getText().toString().equals(ativada));
		// The 13 typed before the activation survives it.
		assertEquals(13, quantidade("P006"));
	}

	/** Home's offers → the automatic offer B02: "+" on an emptied quantity counts from 0. */
	@Test
	public void oMaisDaOfertaAutomaticaComAQuantidadeVaziaContaDeZero() {
		MenuTest.escolher(menu, "Home");
		Programa.ate(() -> tela(HomeFragment.class) != null);
		tela(HomeFragment.class).requireView().findViewById(R.id.atalho_ofertas).performClick();
		Programa.ate(() -> linha(lista(tela(OfertasFolhetoFragment.class), R.id.lista_ofertas), R.id.descricao, "Sabao em po") != null);
		linha(lista(tela(OfertasFolhetoFragment.class), R.id.lista_ofertas), R.id.descricao, "Sabao em po").performClick();
		Programa.ate(() -> tela(OfertaAutomaticaFragment.class) != null && Produto.get("codigo = ?", "P006") != null);

		EditText quantidade = tela(OfertaAutomaticaFragment.class).requireView().findViewById(R.id.quantidade);
		// Emptied quantity: "+" must read it as 0, giving 1.
		quantidade.setText("");
		tela(OfertaAutomaticaFragment.class).requireView().findViewById(R.id.addUnidade).performClick();
		assertEquals("1", quantidade.getText().toString());
	}

	/** The first order opened shows the tutorial; once left, opening the order again does not. */
	@Test
	public void oTutorialDoPedidoAbreSoAtéSerDeixado() {
		// The logged-in start already launched the tutorial; getNextStartedActivity consumes that
		// intent, so a later null means nothing new was started.
		Intent tutorial = shadowOf(menu).getNextStartedActivity();
		assertEquals(PedidoOnBoarding.class.getName(), tutorial.getComponent().getClassName());
		PedidoOnBoarding onBoarding = Robolectric.buildActivity(PedidoOnBoarding.class, tutorial).setup().get();
		onBoarding.findViewById(R.id.sair_btn).performClick();
		assertTrue(onBoarding.isFinishing());
		assertFalse(AppContext.getFirst().getTutorial_pedido());

		// Kept to tell the order "Pedidos" opens from the one already showing.
		PedidoTabHostFragment aberto = tela(PedidoTabHostFragment.class);
		MenuTest.escolher(menu, "Pedidos");
		Programa.ate(() -> tela(PedidoTabHostFragment.class) != null && tela(PedidoTabHostFragment.class) != aberto);
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
