/*
 * Robolectric tests of the Home screen inside MainActivityMenu, opened logged in through MenuTest:
 * its tabs, the leaflet and contact shortcuts, the about-us and stores screens, and the offer
 * screens' typed quantities. Programa.iniciar runs before each test and Programa.terminar after
 * it, and the StandIn that iniciar returns is kept for the one test that edits its data. The
 * helpers find fragments and rows through conditions handed to Programa.ate, so tests can chain
 * them. oferta opens Home's offers shortcut and clicks a row found by linha, and the test then
 * uses linha again to reach the product row on the offer's own screen.
 */
package sb.exalla.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import sb.core.view.util.HtmlView;
import sb.exalla.Programa;
import sb.exalla.R;
import sb.exalla.model.HomeData;
import sb.exalla.model.Produto;
import sb.exalla.view.dialogs.DetalhesProdutoDialog;
import sb.exalla.view.encarte.EncarteFullScreen;
import sb.exalla.view.faleconosco.FaleConoscoFragment;
import sb.exalla.view.hometabs.OfertaController;
import sb.exalla.view.menu.MainActivityMenu;
import sb.exalla.view.menu.MenuTest;
import sb.exalla.view.ofertas.OfertaEscalonadaFragment;
import sb.exalla.view.ofertas.OfertaNormalFragment;
import sb.exalla.view.ofertas.OfertasFolhetoFragment;
import sb.exalla.view.quemsomos.LojasFragment;
import sb.exalla.view.quemsomos.QuemSomosFragment;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Kept so that aQuantidadeDigitadaNaOfertaDoTipoXNaoBonifica can change its private data by
	 * reflection before any screen reads it.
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

	/** The first fragment a tab's controller holds, once it is there. */
	private static Fragment daAba(HomeTabHost home, Class<?> controller) {
		// Walks Home's child fragments in manager order and takes the first that is an instance of
		// the given class, is added and already holds at least one child of its own. It returns
		// that child's first fragment, so a tab whose content is not yet attached does not count.
		for (Fragment aba : home.getChildFragmentManager().getFragments())
			if (controller.isInstance(aba) && aba.isAdded() && !aba.getChildFragmentManager().getFragments().isEmpty())
				return aba.getChildFragmentManager().getFragments().get(0);
		// Null while no tab qualifies, which is what the wait in aHomeAbreAsAbasEOsAtalhos loops
		// past.
		return null;
	}

	@Test
	public void aHomeAbreAsAbasEOsAtalhos() {
		MainActivityMenu menu = MenuTest.abrir(true);
		// Checked before Home opens: the home data row for screen "encarte" already holds the
		// image address served to the tests.
		assertEquals("http://localhost:18080/imagens/home/encarte.png", HomeData.get("tela = ?", "encarte").getImagem());

		MenuTest.escolher(menu, "Home");
		HomeTabHost home = (HomeTabHost) MenuTest.atual(menu);
		TabLayout abas = menu.findViewById(R.id.tabs);
		// Five tabs are expected. Index 3 is the cart, and index 4 is the one
		// quemSomosELojasMostramOsDadosDoServidor selects for PrincipalMenuFragment.
		assertEquals(5, abas.getTabCount());
		assertEquals("Carrinho", abas.getTabAt(3).getText().toString());
		// daAba gives null until the OfertaController tab has attached its content, so the cast on
		// the next line waits for this.
		Programa.ate(() -> daAba(home, OfertaController.class) != null);
		HomeFragment inicio = (HomeFragment) daAba(home, OfertaController.class);

		inicio.requireView().findViewById(R.id.atalho_encarte).performClick();
		// The shortcut starts an activity rather than swapping a fragment, so its intent is taken
		// from the shadow and then fed unchanged to a freshly built EncarteFullScreen.
		Intent encarte = shadowOf(menu).getNextStartedActivity();
		assertEquals(EncarteFullScreen.class.getName(), encarte.getComponent().getClassName());
		ViewPager paginas = Robolectric.buildActivity(EncarteFullScreen.class, encarte).setup().get().findViewById(R.id.encarte);
		Programa.ate(() -> paginas.getAdapter().getCount() == 2); // both pages that the home data names

		inicio.requireView().findViewById(R.id.atalho_fale_conosco).performClick();
		// Unlike the leaflet, the contact shortcut replaces the menu's current fragment, so the
		// wait is on MenuTest.atual.
		Programa.ate(() -> MenuTest.atual(menu) instanceof FaleConoscoFragment);
	}

	@Test
	public void quemSomosELojasMostramOsDadosDoServidor() throws Exception {
		MainActivityMenu menu = MenuTest.abrir(true);
		MenuTest.escolher(menu, "Home");
		HomeTabHost home = (HomeTabHost) MenuTest.atual(menu);
		((TabLayout) menu.findViewById(R.id.tabs)).getTabAt(4).select();
		// The wait requires a view as well, because requireView on the next statement would throw
		// before the fragment has one.
		Programa.ate(() -> home.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PrincipalMenuFragment && f.getView() != null));
		home.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof PrincipalMenuFragment).findFirst().get()
				.requireView().findViewById(R.id.menu_quem_somos).performClick();
		Programa.ate(() -> MenuTest.atual(menu) instanceof QuemSomosFragment);
		HtmlView texto = MenuTest.atual(menu).requireView().findViewById(R.id.sobre_text);
		Programa.ate(() -> texto.getText().toString().contains("Exalla Distribuidora"));

		// The menu is put back on a new PrincipalMenuFragment, and idling the main looper runs the
		// pending transaction so MenuTest.atual returns it.
		menu.changeFragment(new PrincipalMenuFragment());
		ShadowLooper.idleMainLooper();
		MenuTest.atual(menu).requireView().findViewById(R.id.menu_nossas_lojas).performClick();
		Programa.ate(() -> MenuTest.atual(menu) instanceof LojasFragment);
		RecyclerView lojas = MenuTest.atual(menu).requireView().findViewById(R.id.loja_lista);
		// A RecyclerView creates no child rows until it is measured and laid out. The fixed 1000
		// by 2000 box leaves room for both stores, so getChildAt(0) below is not null.
		lojas.measure(0, 0);
		lojas.layout(0, 0, 1000, 2000);
		assertEquals(2, lojas.getAdapter().getItemCount());
		assertEquals("Exalla Centro", ((TextView) lojas.getChildAt(0).findViewById(R.id.nome_loja)).getText().toString());
	}

	/** The row of a screen's list whose text view starts with this text, once it shows. */
	private static View linha(MainActivityMenu menu, Class<? extends Fragment> tela, int lista, int id, String texto) {
		// A one-slot array lets the lambda hand the row out, since a lambda may only capture
		// locals that are effectively final.
		View[] achada = new View[1];
		Programa.ate(() -> {
			// The condition fails while the screen or its list is missing. Otherwise it lays the
			// list out and scans the attached rows, and a later match overwrites an earlier one.
			Fragment f = Programa.tela(menu.getSupportFragmentManager(), tela);
			RecyclerView r = f == null ? null : f.requireView().findViewById(lista);
			if (r != null) { // laid out as the stores' list of quemSomosELojasMostramOsDadosDoServidor
				r.measure(0, 0);
				r.layout(0, 0, 1000, 2000);
			}
			for (int i = 0; r != null && i < r.getChildCount(); i++)
				if (((TextView) r.getChildAt(i).findViewById(id)).getText().toString().startsWith(texto))
					achada[0] = r.getChildAt(i);
			return achada[0] != null;
		});
		return achada[0];
	}

	/** Logged in, Home's offers shortcut, then the offer with this description. */
	private static MainActivityMenu oferta(String descricao) {
		MainActivityMenu menu = MenuTest.abrir(true);
		MenuTest.escolher(menu, "Home");
		// Programa.tela searches the whole fragment tree, so this also finds the HomeFragment
		// nested inside a tab.
		Programa.ate(() -> Programa.tela(menu.getSupportFragmentManager(), HomeFragment.class) != null);
		Programa.tela(menu.getSupportFragmentManager(), HomeFragment.class).requireView().findViewById(R.id.atalho_ofertas).performClick();
		// The offers list uses R.id.descricao for its text, while the offer screens use
		// R.id.produto_titulo; the row is clicked to open that offer.
		linha(menu, OfertasFolhetoFragment.class, R.id.lista_ofertas, R.id.descricao, descricao).performClick();
		return menu;
	}

	/** Home's offers → B03, a normal offer (4 P009 earn 1 P007; the order holds 4): typing 8 activates it again (selfcamp 2). */
	@Test
	public void aQuantidadeDigitadaNaOfertaNormalAtivaACampanha() {
		MainActivityMenu menu = oferta("Agua sanitaria");
		EditText quantidade = linha(menu, OfertaNormalFragment.class, R.id.lista_produtos_oferta, R.id.produto_titulo, "AGUA SANITARIA")
				.findViewById(R.id.quantidade_produto);
		TextView ativacoes = Programa.tela(menu.getSupportFragmentManager(), OfertaNormalFragment.class).requireView().findViewById(R.id.ativacoes);
		// The order already holds 4 of P009, exactly one set of 4, so 1 of the 2 allowed
		// activations is shown. Typing 8 makes two sets, 8 / 4 = 2, which reaches the limit.
		assertEquals("Ativadas: 1 de 2", ativacoes.getText().toString());
		quantidade.setText("8");
		// The done action commits the typed text the way the keyboard's done key would.
		quantidade.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the offer sends its items a second after the last change
		Programa.ate(() -> ativacoes.getText().toString().equals("Ativadas: 2 de 2"));
	}

	/** B01, a normal offer on P001 (not in the order): its title opens the details of P001, not of product "0". */
	@Test
	public void oTituloDaOfertaNormalAbreODetalheDoProduto() {
		MainActivityMenu menu = oferta("Arroz Camil");
		linha(menu, OfertaNormalFragment.class, R.id.lista_produtos_oferta, R.id.produto_titulo, "ARROZ BRANCO").findViewById(R.id.produto_titulo).performClick();
		Programa.ate(() -> ShadowDialog.getLatestDialog() instanceof DetalhesProdutoDialog);
		WebView pagina = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
		// The details page is loaded into the WebView after the dialog shows, so the test waits
		// for a recorded loadDataWithBaseURL before reading its data.
		Programa.ate(() -> shadowOf(pagina).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(pagina).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h2>ARROZ BRANCO TIPO 1 5KG</h2>"));
	}

	/** B03 as a type X (discount) offer, its bonus asked on the order: a quantity typed in saves no bonus, as "+" and "-" save none. */
	@Test
	public void aQuantidadeDigitadaNaOfertaDoTipoXNaoBonifica() throws Exception {
		// The private field dados is read by reflection. The first campaign becomes type "X", and
		// the first open order is marked as asking for B03's bonus (B03 mapped to 1). This must
		// happen before oferta, so the screens load the edited data.
		Field dados = StandIn.class.getDeclaredField("dados");
		dados.setAccessible(true);
		JSONObject conjunto = (JSONObject) dados.get(standIn);
		conjunto.getJSONArray("campanhas").getJSONObject(0).put("tipoCampanha", "X");
		conjunto.getJSONArray("pedidos_abertos").getJSONObject(0).getJSONObject("campanhas").put("B03", 1);
		MainActivityMenu menu = oferta("Agua sanitaria");
		// With type "X" the offer opens in OfertaEscalonadaFragment, not OfertaNormalFragment.
		View agua = linha(menu, OfertaEscalonadaFragment.class, R.id.lista_produtos_oferta, R.id.produto_titulo, "AGUA SANITARIA");
		TextView total = agua.findViewById(R.id.total_produto);
		String antes = total.getText().toString();
		EditText quantidade = agua.findViewById(R.id.quantidade_produto);
		quantidade.setText("8");
		quantidade.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A change in the row's total shows that the typed 8 has been taken in. Only then is the
		// stored bonus quantity of P009 expected to be 0.
		Programa.ate(() -> !total.getText().toString().equals(antes));
		assertEquals(Integer.valueOf(0), Produto.get("codigo = ?", "P009").getQuantidadeBonificado());
	}
}
