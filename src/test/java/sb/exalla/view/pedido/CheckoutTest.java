package sb.exalla.view.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sb.exalla.view.pedido.CarrinhoTest.linha;
import static sb.exalla.view.pedido.CarrinhoTest.lista;
import static sb.exalla.view.pedido.CarrinhoTest.produtosDoCatalogo;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sb.exalla.Programa;
import sb.exalla.R;
import sb.exalla.model.EnderecoEntrega;
import sb.exalla.model.Item_pedido_cadastrado;
import sb.exalla.model.Pedido;
import sb.exalla.view.dialogs.DadosCartaoDialog;
import sb.exalla.view.dialogs.DadosNovoCartaoDialog;
import sb.exalla.view.dialogs.SelecionarDadosEntregaDialog;
import sb.exalla.view.dialogs.SelecionarEnderecoPedidoDialog;
import sb.exalla.view.menu.MainActivityMenu;
import sb.exalla.view.menu.MenuTest;
import sb.exalla.view.pedido.tabs.CarrinhoComprasFragment;
import sb.exalla.view.viewholders.ProdutoViewHolder;
import standin.MaxiPago;
import standin.StandIn;

/** The end of an order from Home's cart tab: delivery note, address, payment with a new card, sending, rating. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	private StandIn standIn;
	private MainActivityMenu menu;

	@Before
	public void iniciar() throws Exception {
		standIn = Programa.iniciar();
	}

	@After
	public void terminar() throws Exception {
		Programa.terminar();
	}

	private static Dialog ultimo() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Maria's cart (open order 5301: P007 x6, P009 x4, and ARROZ PARBOILIZADO from Home's catalog) on Home's "Carrinho" tab,
	 * with her delivery address saved on the device; "Finalizar pedido", a delivery note, the address, then a new card typed
	 * in with the last plan its total allows and its CVV: the payment is sent.
	 */
	private DadosCartaoDialog pagarComCartaoNovo() {
		menu = MenuTest.abrir(true);
		EnderecoEntrega endereco = new EnderecoEntrega();
		endereco.setCodigo(1);
		endereco.setApelido("Loja");
		endereco.setLogradouro("Avenida Paulista");
		endereco.setNumero("1000");
		endereco.setCidade("São Paulo");
		endereco.setEstado("SP");
		endereco.setCep("01310-100");
		endereco.setEntrega(true);
		endereco.save();
		adicionar(0, "ARROZ", "ARROZ PARBOILIZADO"); // MERCEARIA
		return pagar(3);
	}

	/** Home's catalog: this group, this subgroup and "+" on the product. */
	private void adicionar(int grupo, String subgrupo, String produto) {
		RecyclerView produtos = produtosDoCatalogo(menu, grupo, subgrupo, produto);
		((ProdutoViewHolder) produtos.getChildViewHolder(linha(produtos, R.id.titulo, produto))).getAdicionarQuantidadeItemPedido().performClick();
	}

	/** Home's "Carrinho" tab with these many items, then the payment as above (the card typed in anew). */
	private DadosCartaoDialog pagar(int itens) {
		((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(3).select();
		Programa.ate(() -> { // the cart's items loaded, and with them the bottom sheet's "Finalizar pedido"
			CarrinhoComprasFragment c = Programa.tela(menu.getSupportFragmentManager(), CarrinhoComprasFragment.class);
			return c != null && ((RecyclerView) c.requireView().findViewById(R.id.lista_produtos_carrinho)).getAdapter().getItemCount() == itens
					&& !((SwipeRefreshLayout) c.requireView().findViewById(R.id.swipeRefreshLayout)).isRefreshing();
		});
		CarrinhoComprasFragment carrinho = Programa.tela(menu.getSupportFragmentManager(), CarrinhoComprasFragment.class);
		menu.findViewById(R.id.btn_finalizar).performClick();
		Programa.ate(() -> carrinho.getChildFragmentManager().findFragmentByTag("SelecionarDadosEntregaDialog") != null
				&& carrinho.getChildFragmentManager().findFragmentByTag("SelecionarDadosEntregaDialog").isResumed());
		DialogFragment entrega = (DialogFragment) carrinho.getChildFragmentManager().findFragmentByTag("SelecionarDadosEntregaDialog");
		((EditText) entrega.requireView().findViewById(R.id.observacao)).setText("Entregar pela manha");
		entrega.requireView().findViewById(R.id.ok_btn).performClick();
		Programa.ate(() -> ultimo() instanceof SelecionarEnderecoPedidoDialog);
		Programa.ate(() -> ((RecyclerView) ultimo().findViewById(R.id.lista_enderecos)).getChildCount() == 1);
		((RecyclerView) ultimo().findViewById(R.id.lista_enderecos)).getChildAt(0).performClick();
		Programa.ate(() -> ultimo() instanceof DadosNovoCartaoDialog); // no saved card: the new card's dialog opens
		Dialog novo = ultimo();
		((EditText) novo.findViewById(R.id.num_cartao_input)).setText("4111 1111 1111 1111");
		((EditText) novo.findViewById(R.id.nome_cartao)).setText("MARIA SOUZA");
		((Spinner) novo.findViewById(R.id.cartao_ano_venc)).setSelection(2);
		((Spinner) novo.findViewById(R.id.parcela)).setSelection(((Spinner) novo.findViewById(R.id.parcela)).getCount() - 1);
		novo.findViewById(R.id.finalizar_btn).performClick();
		Programa.ate(() -> !novo.isShowing());
		DadosCartaoDialog cartao = (DadosCartaoDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DadosCartaoDialog).reduce((a, b) -> b).get();
		((EditText) cartao.findViewById(R.id.cartao_cvv)).setText("123");
		cartao.findViewById(R.id.finalizar_btn).performClick();
		Programa.ate(() -> ultimo() instanceof AlertDialog && ((AlertDialog) ultimo()).isShowing());
		return cartao;
	}

	private <T extends Fragment> T tela(Class<T> classe) {
		return Programa.tela(menu.getSupportFragmentManager(), classe);
	}

	private static String mensagem() {
		return String.valueOf(((TextView) ultimo().findViewById(android.R.id.message)).getText());
	}

	@Test
	public void pagoComCartaoNovoOPedidoVaiAoServidorEAAvaliacaoTambem() throws Exception {
		MaxiPago.aprovarPagamentos(standIn);
		pagarComCartaoNovo();
		assertEquals(menu.getString(R.string.maxipago_transacao_aprovada), mensagem());
		String venda = standIn.recebido("maxipago");
		assertTrue(venda, venda.contains("<number>4111111111111111</number>") && venda.contains("<cvvNumber>123</cvvNumber>")
				&& venda.contains("<referenceNum>5301</referenceNum>") && venda.contains("<itemList itemCount=\"3\">"));
		// "2x sem juros": 6 x 9.90 + 4 x 6.20 + 26.50 + 15.00 freight, with no interest, in 2 installments
		assertTrue(venda, venda.contains("<chargeTotal>125.7</chargeTotal>") && venda.contains("<numberOfInstallments>2</numberOfInstallments>"));
		((AlertDialog) ultimo()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Programa.ate(() -> ultimo() instanceof AlertDialog && mensagem().equals("Pedido 5301 enviado com sucesso")); // selfcamp 8 of 5301
		assertTrue(standIn.recebido("exalla_selfcamp").contains("\"tipoRetorno\":7")); // then the cart opens the next order
		Pedido pedido = Pedido.get("num_orcamento = ?", "5301");
		assertEquals(1, (int) pedido.getSituacao_pedido());
		assertEquals("Entregar pela manha", pedido.getObservacao()); // what selfcamp 8 sent
		assertEquals("MP1", pedido.getCodigo_autorizacao()); // the completion keeps the MaxiPago orderID
		assertEquals("NSU1", pedido.getNsu());

		// the server asks for the rating: 8 and a comment
		((AlertDialog) ultimo()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Programa.ate(() -> ultimo().findViewById(R.id.id_grupo) != null);
		Dialog avaliacao = ultimo();
		((RadioButton) avaliacao.findViewById(R.id.id_8)).setChecked(true);
		((EditText) avaliacao.findViewById(R.id.id_texto)).setText("Muito bom");
		avaliacao.findViewById(R.id.btn_salvar).performClick();
		Programa.ate(() -> standIn.recebido("exalla_pesquisaapp") != null);
		JSONObject nota = new JSONObject(standIn.recebido("exalla_pesquisaapp"));
		assertEquals(8, nota.getInt("NOTA"));
		assertEquals("Muito bom", nota.getString("COMENTARIO"));
		assertEquals("C001", nota.getString("CHAVE"));
	}

	/** Sent, the rating left for later: the order history opens. */
	private void enviado(String orcamento) {
		((AlertDialog) ultimo()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Programa.ate(() -> ultimo() instanceof AlertDialog && mensagem().equals("Pedido " + orcamento + " enviado com sucesso"));
		((AlertDialog) ultimo()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Programa.ate(() -> ultimo().findViewById(R.id.id_grupo) != null);
		ultimo().findViewById(2131361971).performClick();
		Programa.ate(() -> tela(HistoricoPedidoFragment.class) != null);
	}

	/** After 5301 is sent the cart opens the client's next order, 5302; from Home's catalog it gets P007 of 5301 and is sent too. */
	@Test
	public void depoisDeUmPedidoEnviadoOCarrinhoAbreOProximo() throws Exception {
		MaxiPago.aprovarPagamentos(standIn);
		pagarComCartaoNovo();
		enviado("5301");
		adicionar(1, "SABOES", "SABAO EM BARRA"); // LIMPEZA
		pagar(1);
		assertTrue(standIn.recebido("maxipago").contains("<referenceNum>5302</referenceNum>"));
		enviado("5302"); // the stand-in places only the open order of that number
		HistoricoPedidoFragment historico = tela(HistoricoPedidoFragment.class);
		Programa.ate(() -> ((RecyclerView) historico.requireView().findViewById(R.id.lista_pedidos)).getAdapter().getItemCount() == 4);
		assertEquals(3, Item_pedido_cadastrado.list("Pedido_cadastrado_Codigo = ?", new Object[] {"5301"}).size());
		assertEquals(1, Item_pedido_cadastrado.list("Pedido_cadastrado_Codigo = ?", new Object[] {"5302"}).size());
	}

	@Test
	public void pagamentoRecusadoNaoEnviaOPedido() {
		DadosCartaoDialog cartao = pagarComCartaoNovo();
		assertEquals(menu.getString(R.string.maxipago_erro_negado), mensagem());
		((AlertDialog) ultimo()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Programa.ate(() -> true);
		assertTrue(cartao.isShowing());
		assertFalse(standIn.recebido("exalla_selfcamp").contains("\"tipoRetorno\":8"));
		assertNull(Pedido.list().get(0).getCodigo_autorizacao());
	}

	/** The delivery dialog of "Finalizar pedido" as Android makes it again (the screen turned, the process restored): from its class alone. */
	@Test
	public void oDialogoDeEntregaSeRefazPelaClasse() {
		menu = MenuTest.abrir(true);
		Fragment refeito = menu.getSupportFragmentManager().getFragmentFactory().instantiate(menu.getClassLoader(), SelecionarDadosEntregaDialog.class.getName());
		assertTrue(refeito instanceof SelecionarDadosEntregaDialog);
	}
}
