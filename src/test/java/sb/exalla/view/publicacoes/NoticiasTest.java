/*
 * Robolectric tests that drive the notifications and tips screens of MainActivityMenu against the
 * local StandIn server, then check both what the lists show and what the server received. Each
 * test opens the menu through home() or MenuTest.abrir and clicks views. Programa.ate then polls
 * until the asynchronous loads settle, and only then do the assertions run. Programa.iniciar
 * before each test and Programa.terminar after it bracket the StandIn instance that every test
 * reads through recebido and autorizacao.
 */
package sb.exalla.view.publicacoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Base64;

import sb.exalla.Programa;
import sb.exalla.R;
import sb.exalla.view.home.publicacoes.NotificacaoBaseCollection;
import sb.exalla.view.menu.MainActivityMenu;
import sb.exalla.view.menu.MenuTest;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NoticiasTest {

	/**
	 * Records each call the app makes; recebido and autorizacao look at the newest call at a path,
	 * so a check made after a wait sees the latest request.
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

	/** Logs in (the start opens the order) and opens the menu's Home item (HomeTabHost: tiles and bell). */
	private static MainActivityMenu home() {
		MainActivityMenu menu = MenuTest.abrir(true);
		MenuTest.escolher(menu, "Home");
		// Idling the main looper for one second runs the queued tasks that build the Home screen,
		// so the bell and tile views exist before they are looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return menu;
	}

	/** Pull to refresh: what the gesture calls once its animation ends (Robolectric does not draw that animation). */
	private static void atualizar(SwipeRefreshLayout swipe) throws Exception {
		// The refresh listener is private, so it is read by reflection and called directly.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// Refreshing is set to true first so that the wait below sees it change back to false once
		// the reload ends; without this the wait could return before any reload ran.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		Programa.ate(() -> !swipe.isRefreshing());
	}

	private static String texto(RecyclerView lista, int item, int id) {
		// item is an index among the attached child views, not an adapter position, so it only
		// matches while every item is laid out.
		return ((TextView) lista.getChildAt(item).findViewById(id)).getText().toString();
	}

	@Test
	public void oSinoMostraAsNotificacoesEALeituraChegaAoServidor() throws Exception {
		MainActivityMenu menu = home();
		menu.findViewById(R.id.ver_notificacoes).performClick();
		// The list fragment is added and filled asynchronously, so this waits for both the view
		// and its two rows.
		Programa.ate(() -> menu.findViewById(R.id.lista_notificacoes) != null
				&& ((RecyclerView) menu.findViewById(R.id.lista_notificacoes)).getChildCount() == 2);
		RecyclerView lista = menu.findViewById(R.id.lista_notificacoes);
		assertEquals("Seu pedido foi faturado", texto(lista, 0, R.id.collection_item_maintext));
		assertEquals("Não lida", texto(lista, 0, R.id.id_tag));

		lista.getChildAt(0).performClick();
		Dialog detalhes = ShadowDialog.getLatestDialog();
		assertEquals("O pedido 5120 sai para entrega amanhã", ((TextView) detalhes.findViewById(R.id.subtitulo_publicacao)).getText().toString());
		detalhes.findViewById(R.id.ok_btn).performClick();
		// OK on the details dialog posts the read to exalla_contadornoticia off the main thread,
		// hence the wait.
		Programa.ate(() -> standIn.recebido("exalla_contadornoticia") != null);
		String contagem = standIn.recebido("exalla_contadornoticia");
		// The body is checked as recebido returns it, already decoded; it is also passed as the
		// failure message so a mismatch shows it.
		assertTrue(contagem, contagem.contains("\"id\":101") && contagem.contains("\"tipo\":\"v\"") && contagem.contains("\"cpf\":\"52998224725\""));

		// the list as the server now gives it: the one read, the other still unread
		atualizar((SwipeRefreshLayout) menu.findViewById(R.id.swipeRefreshLayout));
		Programa.ate(() -> lista.getChildCount() == 2);
		assertEquals("Lida", texto(lista, 0, R.id.id_tag));
		assertEquals("Não lida", texto(lista, 1, R.id.id_tag));
	}

	@Test
	public void asNotificacoesSaoPedidasComAAutorizacaoDoApp() throws Exception {
		MainActivityMenu menu = home();
		menu.findViewById(R.id.ver_notificacoes).performClick();
		Programa.ate(() -> menu.findViewById(R.id.lista_notificacoes) != null
				&& ((RecyclerView) menu.findViewById(R.id.lista_notificacoes)).getChildCount() == 2);
		// The expected header is bare Base64 of exalla:exalla, with no scheme prefix, taken from
		// the last call at the path noticiasapp.
		assertEquals(Base64.getEncoder().encodeToString("exalla:exalla".getBytes()), standIn.autorizacao("noticiasapp"));
	}

	@Test
	public void umaDicaAbreComSuaGaleria() throws Exception {
		MainActivityMenu menu = home();
		menu.findViewById(R.id.atalho_novidades).performClick();
		Programa.ate(() -> menu.findViewById(R.id.lista_publicacao) != null);
		// The list is refreshed by the gesture's listener before its single row is read.
		atualizar((SwipeRefreshLayout) menu.findViewById(R.id.swipeRefreshLayout));
		RecyclerView lista = menu.findViewById(R.id.lista_publicacao);
		Programa.ate(() -> lista.getChildCount() == 1);
		assertEquals("Como organizar a gôndola", texto(lista, 0, R.id.collection_item_maintext));
		Dialog ultimo = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is checked, and only an AlertDialog that is still showing
		// counts as an error.
		assertFalse("a aba abriu com erro", ultimo instanceof AlertDialog && ultimo.isShowing());

		lista.getChildAt(0).findViewById(R.id.media_view_switcher).performClick();
		Programa.ate(() -> menu.findViewById(R.id.publicacao_view_header) != null);
		assertEquals("Como organizar a gôndola", ((TextView) menu.findViewById(R.id.publicacao_view_header)).getText().toString());
		// the main image and the two of the gallery
		assertEquals(3, ((ViewPager) menu.findViewById(R.id.view_pager)).getAdapter().getCount());
		// Opening the tip also sends a read count, this time for id 201.
		Programa.ate(() -> standIn.recebido("exalla_contadornoticia") != null);
		assertTrue(standIn.recebido("exalla_contadornoticia").contains("\"id\":201"));
	}

	/** The notifications as cards (NotificacaoBaseCollection): each card shows its own notification. */
	@Test
	public void cadaCartaoDeNotificacaoMostraASua() {
		MainActivityMenu menu = MenuTest.abrir(true);
		NotificacaoBaseCollection cartoes = new NotificacaoBaseCollection();
		Bundle tipo = new Bundle();
		tipo.putString("tipo", "notificacao");
		cartoes.setArguments(tipo);
		// commitNow attaches the fragment synchronously, so requireView below already has a view.
		menu.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, cartoes).commitNow();
		RecyclerView lista = cartoes.requireView().findViewById(R.id.recyclerview);
		Programa.ate(() -> lista.getChildCount() == 2);
		assertEquals("Seu pedido foi faturado", texto(lista, 0, R.id.collection_item_maintext));
		assertEquals("Nova tabela de preços", texto(lista, 1, R.id.collection_item_maintext));
	}
}
