/*
 * Robolectric tests of the product catalogue: a guest browsing groups, subgroups and products, and
 * a logged-in client on Home's Catálogo tab filtering by brand and searching. They also cover the
 * "Para você" tab, a product's details, photos and stock notice, and the suggestions shown after a
 * product is added. Programa.iniciar runs before each test and Programa.terminar after it, and the
 * returned StandIn's recebido checks what the app sent under a given name. tela searches the
 * fragment tree and lista waits for a list to reach an exact count. linha scrolls a row into view
 * and produto wraps it as a ProdutoViewHolder, and abrirAba and abrirSubgrupo chain these to reach
 * a subgroup's products.
 */
package sb.exalla.view.produto;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sb.exalla.Programa;
import sb.exalla.R;
import sb.exalla.model.ItemPedido;
import sb.exalla.model.Produto;
import sb.exalla.view.adapters.ListaProdutoRecyclerAdapter;
import sb.exalla.view.dialogs.DetalhesProdutoDialog;
import sb.exalla.view.dialogs.FotosProdutoDialog;
import sb.exalla.view.menu.MainActivityMenu;
import sb.exalla.view.menu.MenuTest;
import sb.exalla.view.pedido.CatalogoFragment;
import sb.exalla.view.viewholders.ProdutoViewHolder;
import standin.StandIn;

/** The catalog (J8, J11), "Para você" (J21) and a product's details, photos and stock notice (J22), on catalogo.json. */
@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {

	/**
	 * Read through recebido to check the body of each request the screens send.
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

	/** The fragment of that class on screen, in the activity or in a tab, or null. */
	private static <T extends Fragment> T tela(FragmentManager fm, Class<T> classe) {
		// Depth-first, parents before children, in each manager's order. A fragment matches only
		// once it has a view, and its children are searched only while it is added, so a tab that
		// has not been shown yet is skipped.
		for (Fragment f : fm.getFragments()) {
			if (classe.isInstance(f) && f.getView() != null)
				return classe.cast(f);
			T filho = f.isAdded() ? tela(f.getChildFragmentManager(), classe) : null;
			if (filho != null)
				return filho;
		}
		// Null when nothing matches, which the conditions in lista and the searches treat as not
		// there yet.
		return null;
	}

	/** The list of a screen once it shows that many items. */
	private static RecyclerView lista(MainActivityMenu menu, Class<? extends Fragment> classe, int id, int itens) {
		Programa.ate(() -> {
			Fragment f = tela(menu.getSupportFragmentManager(), classe);
			RecyclerView r = f == null ? null : f.requireView().findViewById(id);
			// The item count must match exactly and at least one row must be attached. Callers can
			// then use getChildAt right away, as abrirSubgrupo does with positions 0 and 1.
			return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() == itens && r.getChildCount() > 0;
		});
		// The list is looked up again after the wait, since the condition only returns a boolean.
		return tela(menu.getSupportFragmentManager(), classe).requireView().findViewById(id);
	}

	private static List<String> textos(RecyclerView lista, int id) {
		List<String> textos = new ArrayList<>();
		// Reads only the attached rows, not every adapter item, which is enough for the two-item
		// lists it is used on.
		for (int i = 0; i < lista.getChildCount(); i++)
			textos.add(((TextView) lista.getChildAt(i).findViewById(id)).getText().toString());
		return textos;
	}

	private static List<String> descricoes(RecyclerView produtos) {
		List<String> descricoes = new ArrayList<>();
		// Reads the adapter's product list rather than the rows, so it also covers products not
		// laid out and follows the list as a filter shrinks it.
		for (Produto p : ((ListaProdutoRecyclerAdapter) produtos.getAdapter()).getListaProduto())
			descricoes.add(p.getDescricao());
		return descricoes;
	}

	/** The row of a list at a position, scrolled into view. */
	private static View linha(RecyclerView lista, int posicao) {
		// After scrolling, the holder for that position exists only once layout has run, hence the
		// wait before itemView is read.
		lista.scrollToPosition(posicao);
		Programa.ate(() -> lista.findViewHolderForAdapterPosition(posicao) != null);
		return lista.findViewHolderForAdapterPosition(posicao).itemView;
	}

	private static String texto(View linha, int id) {
		return ((TextView) linha.findViewById(id)).getText().toString();
	}

	private static ProdutoViewHolder produto(RecyclerView produtos, int posicao) {
		// Assumes every row of the list is bound to a ProdutoViewHolder.
		return (ProdutoViewHolder) produtos.getChildViewHolder(linha(produtos, posicao));
	}

	/** Logged in (the start opens the client's order: groups, subgroups, payment data), at Home on the tab given. */
	private static MainActivityMenu abrirAba(int aba) {
		MainActivityMenu menu = MenuTest.abrir(true);
		MenuTest.escolher(menu, "Home");
		((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(aba).select();
		return menu;
	}

	/** Catálogo tab: the group, then the subgroup at those positions; its products once there are that many. */
	private static RecyclerView abrirSubgrupo(MainActivityMenu menu, int grupo, int subgrupo, int produtos) {
		// Each level waits for exactly 2 entries before clicking. On the subgroup the click goes
		// to its name view, not to the whole row.
		lista(menu, CatalogoFragment.class, R.id.lista_grupos, 2).getChildAt(grupo).performClick();
		lista(menu, ProdutoSubGrupoFragment.class, R.id.lista_subgrupo, 2).getChildAt(subgrupo).findViewById(R.id.nome_subgrupo).performClick();
		return lista(menu, ProdutosCatalogoFragment.class, R.id.lista_produtos, produtos);
	}

	/** Types the text in the search of the toolbar and sends it. */
	private static void buscar(MainActivityMenu menu, String texto) {
		// Lets 100 ms of pending main-thread work run before the toolbar's menu item is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		MenuItem busca = ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
		// The search item is expanded before the query is set, and passing true to setQuery
		// submits the text.
		busca.expandActionView();
		((SearchView) busca.getActionView()).setQuery(texto, true);
	}

	@Test
	public void convidadoNavegaDoGrupoAoProduto() {
		// Built directly rather than through MenuTest, so no one is logged in and the guest's
		// collection screens are used instead of the client's tabs.
		MainActivityMenu menu = Robolectric.buildActivity(MainActivityMenu.class).setup().get();
		RecyclerView grupos = lista(menu, ProdutoGrupoCollection.class, R.id.recyclerview, 2);
		assertEquals(asList("MERCEARIA", "LIMPEZA"), textos(grupos, R.id.collection_item_maintext));
		// Index 1 is LIMPEZA; in its subgroups index 1 is DESINFETANTES, which holds the two
		// products asserted.
		grupos.getChildAt(1).performClick();
		RecyclerView subgrupos = lista(menu, ProdutoSubGrupoCollection.class, R.id.recyclerview, 2);
		assertEquals(asList("SABOES", "DESINFETANTES"), textos(subgrupos, R.id.collection_item_maintext));
		subgrupos.getChildAt(1).performClick();
		RecyclerView produtos = lista(menu, ProdutoCollection.class, R.id.recyclerview, 2);
		assertEquals(asList("DESINFETANTE LAVANDA 2L", "AGUA SANITARIA 2L"), textos(produtos, R.id.titulo));
	}

	@Test
	public void clienteNavegaPeloCatalogoEFiltraAMarca() throws Exception {
		MainActivityMenu menu = abrirAba(1);
		// Group 0 (MERCEARIA) and subgroup 0 give three products; the request sent for it must
		// name subgroup S011.
		RecyclerView produtos = abrirSubgrupo(menu, 0, 0, 3);
		assertEquals(asList("ARROZ BRANCO TIPO 1 5KG", "ARROZ PARBOILIZADO 5KG", "FEIJAO CARIOCA TIPO 1 1KG"), descricoes(produtos));
		assertTrue(standIn.recebido("buscar").contains("\"codigo_subgrupo\":\"S011\""));
		ProdutoViewHolder arroz = produto(produtos, 0);
		// Prices are filled in after the rows show, so the test waits for both of the first two
		// before reading the badges.
		Programa.ate(() -> arroz.getPrecoBase().getText().length() > 0 && produto(produtos, 1).getPrecoBase().getText().length() > 0);
		assertEquals("R$ 24.90", arroz.getPrecoBase().getText().toString());
		assertEquals(View.VISIBLE, arroz.getBadgeEscalonado().getVisibility());
		assertEquals(View.GONE, produto(produtos, 1).getBadgeEscalonado().getVisibility());
		assertEquals(View.VISIBLE, produto(produtos, 2).getBadgeEncarte().getVisibility());

		// Clicking a row's brand filters the list. Three products become the two of that brand, so
		// the wait is on descricoes and not on the attached rows.
		arroz.getMarca().performClick();
		Programa.ate(() -> descricoes(produtos).size() == 2);
		assertEquals(asList("ARROZ BRANCO TIPO 1 5KG", "ARROZ PARBOILIZADO 5KG"), descricoes(produtos));
	}

	/** A quantity cleared by the user counts as 0: "-" leaves it, "+" makes it 1. */
	@Test
	public void quantidadeApagadaContaComoZero() throws Exception {
		MainActivityMenu menu = abrirAba(1);
		ProdutoViewHolder arroz = produto(abrirSubgrupo(menu, 0, 0, 3), 0);
		Programa.ate(() -> arroz.getPrecoBase().getText().length() > 0);
		// Emptying the text is the state under test: "-" from an empty value leaves it empty, and
		// "+" counts it as 0 + 1 = 1.
		arroz.getQuantidadePedida().setText("");
		arroz.getRemoverQuantidadeItemPedido().performClick();
		assertEquals("", arroz.getQuantidadePedida().getText().toString());
		arroz.getAdicionarQuantidadeItemPedido().performClick();
		assertEquals("1", arroz.getQuantidadePedida().getText().toString());
	}

	@Test
	public void buscaPelaDescricao() throws Exception {
		MainActivityMenu menu = abrirAba(1);
		// The groups list is awaited first, so the Catálogo tab has loaded before the search is
		// typed.
		lista(menu, CatalogoFragment.class, R.id.lista_grupos, 2);
		buscar(menu, "macarrao");
		RecyclerView achados = lista(menu, ProdutosCatalogoFragment.class, R.id.lista_produtos, 2);
		assertEquals(asList("MACARRAO ESPAGUETE 500G", "MACARRAO PARAFUSO 500G"), descricoes(achados));
		assertTrue(standIn.recebido("exalla_buscar").contains("\"DESCRICAO_PRODUTO\":\"macarrao\""));

		// Each search shows a new ProdutosCatalogoFragment, so the first one is kept to wait until
		// a different instance replaces it. An empty result shows 0 items and the empty-list
		// message.
		Fragment primeira = tela(menu.getSupportFragmentManager(), ProdutosCatalogoFragment.class);
		buscar(menu, "xyzabc");
		Programa.ate(() -> tela(menu.getSupportFragmentManager(), ProdutosCatalogoFragment.class) != primeira);
		View nada = tela(menu.getSupportFragmentManager(), ProdutosCatalogoFragment.class).requireView();
		assertEquals(0, ((RecyclerView) nada.findViewById(R.id.lista_produtos)).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, nada.findViewById(R.id.msg_lista_vazia).getVisibility());
	}

	/** A searched product (P003: KICALDO, a favourite of Maria, in the leaflet) shows its brand, heart and leaflet badge; once in the order, its sale price. */
	@Test
	public void aBuscaMostraMarcaFavoritoEEncarte() {
		MainActivityMenu menu = abrirAba(1);
		lista(menu, CatalogoFragment.class, R.id.lista_grupos, 2);
		buscar(menu, "feijao");
		ProdutoViewHolder feijao = produto(lista(menu, ProdutosCatalogoFragment.class, R.id.lista_produtos, 1), 0);
		assertEquals("KICALDO", feijao.getMarca().getText().toString());
		// The favourite button's drawable is matched by the resource it was created from.
		assertEquals(R.drawable.ic_favoritado, shadowOf(feijao.getFavBtn().getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, feijao.getBadgeEncarte().getVisibility());

		feijao.getAdicionarQuantidadeItemPedido().performClick(); // in the order (the Carrinho tab sends it): its price is the item's
		Fragment primeira = tela(menu.getSupportFragmentManager(), ProdutosCatalogoFragment.class);
		((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(3).select();
		Programa.ate(() -> {
			ItemPedido item = ItemPedido.get("codigo = ?", "P003"); // read once: the cart's reload replaces the items
			return item != null && item.getValor_desconto() == 0.44;
		});
		((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(1).select();
		buscar(menu, "feijao");
		// As in buscaPelaDescricao, the repeated search shows a new fragment, and its row must
		// show the order item's discounted price.
		Programa.ate(() -> tela(menu.getSupportFragmentManager(), ProdutosCatalogoFragment.class) != primeira);
		ProdutoViewHolder noPedido = produto(lista(menu, ProdutosCatalogoFragment.class, R.id.lista_produtos, 1), 0);
		assertEquals("Por: R$ 8.35 (5.0% de desconto)", noPedido.getValorDesconto().getText().toString());
	}

	@Test
	public void paraVoceListaFavoritaEVerTodos() throws Exception {
		MainActivityMenu menu = abrirAba(2);
		// Five rows on "Para você": row 0 opens the favourites section and row 2 the best sellers.
		RecyclerView listas = lista(menu, ParaVoceFragment.class, R.id.lista_produtos, 5);
		assertEquals("Seus favoritos", texto(linha(listas, 0), R.id.nome_secao));
		assertEquals("FEIJAO CARIOCA TIPO 1 1KG", texto(linha(listas, 0), R.id.nome_produto));
		assertEquals(View.VISIBLE, linha(listas, 0).findViewById(R.id.img_encarte).getVisibility());
		View maisVendidos = linha(listas, 2);
		assertEquals("Mais vendidos", texto(maisVendidos, R.id.nome_secao));
		assertEquals("ARROZ BRANCO TIPO 1 5KG", texto(maisVendidos, R.id.nome_produto));

		// Favouriting P001 from the best-sellers row grows the list from 5 rows to 6 and sends a
		// favourite request naming P001 as true.
		maisVendidos.findViewById(R.id.fav_btn).performClick();
		lista(menu, ParaVoceFragment.class, R.id.lista_produtos, 6);
		assertTrue(standIn.recebido("exalla_favoritar").contains("\"codigo\":\"P001\",\"favorito\":true"));
		assertEquals("ARROZ BRANCO TIPO 1 5KG", texto(linha(listas, 2), R.id.nome_produto));
		assertEquals("Seus favoritos", texto(linha(listas, 0), R.id.nome_secao));

		// The "list all" link on row 3 opens the product list, here with five products.
		linha(listas, 3).findViewById(R.id.listar_tudo).performClick();
		RecyclerView todos = lista(menu, ProdutosCatalogoFragment.class, R.id.lista_produtos, 5);
		assertEquals(asList("ARROZ BRANCO TIPO 1 5KG", "FEIJAO CARIOCA TIPO 1 1KG", "MACARRAO ESPAGUETE 500G", "SABAO EM PO 1KG",
				"DESINFETANTE LAVANDA 2L"), descricoes(todos));
	}

	@Test
	public void detalhesFotosEAviseMeDoProduto() throws Exception {
		MainActivityMenu menu = abrirAba(1);
		// Group 0, subgroup 1 gives two products. Row 1 is awaited until its notice button shows.
		RecyclerView produtos = abrirSubgrupo(menu, 0, 1, 2);
		Programa.ate(() -> produto(produtos, 1).getBtnAviseme().getVisibility() == View.VISIBLE);

		produto(produtos, 1).getTitulo().performClick();
		Programa.ate(() -> ShadowDialog.getLatestDialog() instanceof DetalhesProdutoDialog);
		WebView pagina = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
		Programa.ate(() -> shadowOf(pagina).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(pagina).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h2>MACARRAO PARAFUSO 500G</h2>") && html.contains("Marca: ADRIA"));
		// Each dialog is dismissed so the next getLatestDialog wait cannot match the previous one.
		ShadowDialog.getLatestDialog().dismiss();

		produto(produtos, 1).getFoto().performClick();
		Programa.ate(() -> ShadowDialog.getLatestDialog() instanceof FotosProdutoDialog
				&& ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viwer_page)).getAdapter() != null);
		// The photos pager must show two pages for this product.
		assertEquals(2, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viwer_page)).getAdapter().getCount());
		ShadowDialog.getLatestDialog().dismiss();

		// The notice button's label switches between these two strings, and the click sends the
		// request naming P005.
		assertEquals(menu.getString(R.string.view_produtoscatalogofragment_btn_nao_aviseme), produto(produtos, 1).getBtnAviseme().getText().toString());
		produto(produtos, 1).getBtnAviseme().performClick();
		String aviso = menu.getString(R.string.view_produtoscatalogofragment_btn_aviseme);
		Programa.ate(() -> produto(produtos, 1).getBtnAviseme().getText().toString().equals(aviso));
		assertTrue(standIn.recebido("exalla_avisame").contains("\"produto\":\"P005\""));

		produto(produtos, 1).getFavBtn().performClick(); // a favourite: Para você cancels its notice, on the stored product
		// String.valueOf turns a null from recebido, when nothing has been received yet, into
		// "null", so contains can be called on every pass of the wait.
		Programa.ate(() -> String.valueOf(standIn.recebido("exalla_favoritar")).contains("\"codigo\":\"P005\""));
		MenuTest.escolher(menu, "Home");
		((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(2).select();
		// After the favourite, "Para você" shows 6 rows with the pasta at row 2 carrying the
		// active notice. Clicking it flips the label back, and the stored product must no longer
		// ask for a notice.
		RecyclerView listas = lista(menu, ParaVoceFragment.class, R.id.lista_produtos, 6);
		assertEquals("MACARRAO PARAFUSO 500G", texto(linha(listas, 2), R.id.nome_produto));
		assertEquals(aviso, texto(linha(listas, 2), R.id.btnAviseme));
		linha(listas, 2).findViewById(R.id.btnAviseme).performClick();
		String avisar = menu.getString(R.string.view_produtoscatalogofragment_btn_nao_aviseme);
		Programa.ate(() -> texto(linha(listas, 2), R.id.btnAviseme).equals(avisar));
		assertFalse(Produto.get("codigo = ?", "P005").getAvisame());
	}

	/** "Para você": "-" takes the unit off the order's item too, not only off the screen. */
	@Test
	public void paraVoceMenosTiraDoPedido() {
		MainActivityMenu menu = abrirAba(2);
		RecyclerView listas = lista(menu, ParaVoceFragment.class, R.id.lista_produtos, 5);
		assertEquals("FEIJAO CARIOCA TIPO 1 1KG", texto(linha(listas, 0), R.id.nome_produto));
		linha(listas, 0).findViewById(R.id.add_produto).performClick();
		linha(listas, 0).findViewById(R.id.add_produto).performClick();
		// Two "+" clicks must reach the stored item as quantity 2 before "-" is tried; the screen
		// then shows 1 at once.
		Programa.ate(() -> ItemPedido.get("codigo = ?", "P003") != null && ItemPedido.get("codigo = ?", "P003").getQuantidade() == 2);
		linha(listas, 0).findViewById(R.id.rem_quantidade).performClick();
		assertEquals("1", texto(linha(listas, 0), R.id.quantidade));
		Programa.ate(() -> true);
		assertEquals(Integer.valueOf(1), ItemPedido.get("codigo = ?", "P003").getQuantidade());
	}

	/** FEIJAO added, its suggestion (ARROZ BRANCO) shows; in the suggestion's dialog, "+" on the empty quantity puts 1 in the order. */
	@Test
	public void oMaisDaSugestaoPoeUmNoPedido() {
		MainActivityMenu menu = abrirAba(1);
		// Row 2 of MERCEARIA and its first subgroup is the beans product, whose addition fills the
		// menu's suggestion list with a single entry.
		ProdutoViewHolder feijao = produto(abrirSubgrupo(menu, 0, 0, 3), 2);
		feijao.getAdicionarQuantidadeItemPedido().performClick();
		RecyclerView sugeridos = menu.findViewById(R.id.lista_sugeridos);
		Programa.ate(() -> sugeridos.getAdapter().getItemCount() == 1 && sugeridos.getChildCount() == 1);
		sugeridos.getChildAt(0).performClick();
		Dialog sugestao = ShadowDialog.getLatestDialog();
		RecyclerView lista = sugestao.findViewById(R.id.lista_produtos_sugeridos);
		Programa.ate(() -> lista.getChildCount() == 1);
		// The suggestion dialog's quantity starts empty, and "+" must put 1 both on screen and in
		// the stored item of P001.
		lista.getChildAt(0).findViewById(R.id.add_produto).performClick();
		assertEquals("1", texto(lista.getChildAt(0), R.id.txt_carrinho_quantidade));
		assertEquals(Integer.valueOf(1), ItemPedido.get("codigo = ?", "P001").getQuantidade());
	}
}
