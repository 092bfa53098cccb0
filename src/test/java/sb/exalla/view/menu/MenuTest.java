/*
 * Robolectric tests of MainActivityMenu's drawer: which items show for a guest and for a logged-in
 * user, which fragment each item opens, and how back and the drawer behave from newer screens.
 * abrir drives LogInActivity into the menu either way and is public, so other test classes start
 * from a logged-in menu through it. escolher is shared in the same way to select a drawer item by
 * title. atual reads the fragment in R.id.flContent. aberto instead looks a fragment up by a tag
 * equal to its class name, so it still finds a drawer fragment with another screen layered above
 * it.
 */
package sb.exalla.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sb.exalla.Programa;
import sb.exalla.R;
import sb.exalla.model.Cliente;
import sb.exalla.view.cliente.ClientesCollection;
import sb.exalla.view.faleconosco.FaleConoscoFragment;
import sb.exalla.view.home.HomeTabHost;
import sb.exalla.view.login.LogInActivity;
import sb.exalla.view.pedido.PedidoControleDeAbertura;
import sb.exalla.view.pedido.PedidoTabHostFragment;
import sb.exalla.view.produto.ProdutoControllerFragment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void iniciar() throws Exception {
		// The returned StandIn is not kept, because these tests check only the screens.
		Programa.iniciar();
	}

	@After
	public void terminar() throws Exception {
		Programa.terminar();
	}

	/** The menu as LogInActivity opens it: as a guest, or after logging in with a user of the stand-in. */
	public static MainActivityMenu abrir(boolean logado) {
		LogInActivity login = Robolectric.setupActivity(LogInActivity.class);
		if (logado) {
			((EditText) login.findViewById(R.id.input_login)).setText("52998224725");
			((EditText) login.findViewById(R.id.input_senha)).setText("exalla123");
			// The same credentials that AcessoTest logs in with.
			login.findViewById(R.id.btn_entrar).performClick();
		} else
			login.findViewById(R.id.btn_convidado).performClick();
		// Either button leads to a queued menu intent. peek leaves it for getNextStartedActivity
		// below.
		Programa.ate(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivityMenu menu = Robolectric.buildActivity(MainActivityMenu.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// Runs the menu's queued main-looper work once it is set up.
		ShadowLooper.idleMainLooper();
		if (logado) // the start opens the client's order first (PedidoControleDeAbertura chains PedidoTabHostFragment), its tabs load
			Programa.ate(() -> Programa.tela(menu.getSupportFragmentManager(), PedidoTabHostFragment.class) != null && Programa.semTarefas());
		return menu;
	}

	static List<String> visiveis(MainActivityMenu menu) {
		List<String> titulos = new ArrayList<>();
		Menu itens = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
		// Collects the titles of visible items only, in menu order, so the asserts check both
		// which items show and their order.
		for (int i = 0; i < itens.size(); i++)
			if (itens.getItem(i).isVisible())
				titulos.add(itens.getItem(i).getTitle().toString());
		return titulos;
	}

	/** Chooses the drawer item with this title, as a tap on it does. */
	public static void escolher(MainActivityMenu menu, String titulo) {
		Menu itens = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
		for (int i = 0; i < itens.size(); i++)
			if (itens.getItem(i).getTitle().toString().equals(titulo))
				menu.onNavigationItemSelected(itens.getItem(i));
		// Lets the fragment change that the selection queued run before the caller reads it.
		ShadowLooper.idleMainLooper();
	}

	public static Fragment atual(MainActivityMenu menu) {
		return menu.getSupportFragmentManager().findFragmentById(R.id.flContent);
	}

	/** Whether the drawer's fragment of this class is open (the old screens chain theirs on top of it). */
	static boolean aberto(MainActivityMenu menu, Class<?> classe) {
		// A null means no fragment tagged with that class name is in the manager.
		return menu.getSupportFragmentManager().findFragmentByTag(classe.getName()) != null;
	}

	@Test
	public void convidadoVeOCatalogoEOsItensDeConvidado() {
		// Clears every Cliente so the header shows the guest text rather than a client left from
		// an earlier login.
		Cliente.deleteAll(); // a guest who never logged in
		MainActivityMenu menu = abrir(false);
		// The list is compared in drawer order, so order matters as well as membership.
		assertEquals(Arrays.asList("Home", "Produtos", "Entrar", "Sair"), visiveis(menu));
		assertTrue(aberto(menu, ProdutoControllerFragment.class));

		// The header is read only after onDrawerOpened, which the test calls itself.
		menu.onDrawerOpened(menu.findViewById(R.id.nav_view));
		NavigationView nav = menu.findViewById(R.id.nav_view);
		assertEquals(menu.getString(R.string.clienteConvidado), ((TextView) nav.getHeaderView(0).findViewById(R.id.id_menu_empresa)).getText().toString());
	}

	@Test
	public void logadoVeOPedidoEOsItensDoCliente() {
		MainActivityMenu menu = abrir(true);
		assertEquals(Arrays.asList("Pedidos", "Home", "Clientes", "Orçamentos", "Meu perfil", "Títulos", "Campanhas", "Sair"), visiveis(menu));
		assertTrue(aberto(menu, PedidoControleDeAbertura.class));

		menu.onDrawerOpened(menu.findViewById(R.id.nav_view));
		NavigationView nav = menu.findViewById(R.id.nav_view);
		assertEquals("Maria Souza", ((TextView) nav.getHeaderView(0).findViewById(R.id.id_menu_empresa)).getText().toString());
		assertEquals("C001", ((TextView) nav.getHeaderView(0).findViewById(R.id.id_menu_usuario)).getText().toString());

		// Choosing the Clientes item must open ClientesCollection.
		escolher(menu, "Clientes");
		assertTrue(aberto(menu, ClientesCollection.class));
	}

	/** From a screen of the newer kind (sb.exalla.view.BaseFragment) the drawer and back still navigate. */
	@Test
	public void dasTelasNovasOMenuEOVoltarNavegam() {
		MainActivityMenu menu = abrir(false);
		escolher(menu, "Home");
		assertTrue(atual(menu) instanceof HomeTabHost);
		// changeFragment puts FaleConoscoFragment in flContent over HomeTabHost.
		menu.changeFragment(new FaleConoscoFragment());
		ShadowLooper.idleMainLooper();
		assertTrue(atual(menu) instanceof FaleConoscoFragment);
		// Back from it is expected to bring back the product catalogue, the guest's start, rather
		// than Home.
		menu.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(aberto(menu, ProdutoControllerFragment.class));

		escolher(menu, "Home");
		menu.changeFragment(new FaleConoscoFragment());
		ShadowLooper.idleMainLooper();
		// The drawer still works from the newer screen: choosing Produtos opens the catalogue
		// again.
		escolher(menu, "Produtos");
		assertTrue(aberto(menu, ProdutoControllerFragment.class));
	}

	/** A guest's Home holds only the offers, and its bell opens with no client to ask for. */
	@Test
	public void oConvidadoAbreAHomeEOSino() {
		Cliente.deleteAll();
		MainActivityMenu menu = abrir(false);
		escolher(menu, "Home");
		// A guest's Home has a single tab.
		assertEquals(1, ((TabLayout) menu.findViewById(R.id.tabs)).getTabCount());
		// The bell is not there as soon as escolher returns, so the test waits for it.
		Programa.ate(() -> menu.findViewById(R.id.ver_notificacoes) != null);
		menu.findViewById(R.id.ver_notificacoes).performClick();
		Programa.ate(() -> menu.findViewById(R.id.lista_notificacoes) != null && Programa.semTarefas());
		// Opening the notifications must not show an AppCompat alert.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
	}
}
