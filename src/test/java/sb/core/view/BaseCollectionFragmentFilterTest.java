/*
 * Hosts a BaseCollectionFragment subclass over an in-memory Grupo table, inside a FragmentActivity
 * with the app bar layout, then drives its filter bar. Clicking a simple filter or typing into the
 * text filter changes the query, and so the RecyclerView's row count. AsyncTasks run inline and
 * the main looper is idled before each count, so every count reflects the last change.
 */
package sb.core.view;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sb.core.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseCollectionFragmentFilterTest {

	public static class Grupos extends BaseCollectionFragment {
		SQLiteDatabase db;
		/**
		 * When true the text filter is the first one added; otherwise it is added last.
		 */
		boolean buscarPrimeiro;

		@Override
		protected String getSelect() {
			// The rowid is exposed as _id beside descricao, the one field the item template shows.
			return "select rowid as _id, descricao from Grupo";
		}

		@Override
		protected String getItemTemplate() {
			return "%descricao";
		}

		@Override
		protected void onInit(Bundle args) {
			setDatabase(db);
		}

		@Override
		protected void onReady() {
			// The %s takes the typed text and each doubled percent sign becomes a LIKE wildcard,
			// so "caf" matches Café and Cafeteira.
			if (buscarPrimeiro)
				adicionarFiltro("Buscar", Filtro.TEXTO, "descricao like '%%%s%%'");
			adicionarFiltro("Todos", Filtro.SIMPLES, "");
			// preco is not selected but can still be filtered on; Café (12) and Cafeteira (99)
			// pass.
			adicionarFiltro("Caros", Filtro.SIMPLES, "preco > 10");
			if (!buscarPrimeiro)
				adicionarFiltro("Buscar", Filtro.TEXTO, "descricao like '%%%s%%'");
		}

		/**
		 * Idles the main looper first, so a pending reload reaches the adapter before it is
		 * counted.
		 */
		int linhas() {
			ShadowLooper.idleMainLooper();
			return ((RecyclerView) getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount();
		}

		ViewGroup barra() {
			return (ViewGroup) getBarraFiltro().getView();
		}
	}

	private static Grupos abrir(boolean buscarPrimeiro) {
		// Runs the fragment's AsyncTasks on the calling thread, so queries finish before the
		// looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Grupos tela = new Grupos();
		tela.buscarPrimeiro = buscarPrimeiro;
		tela.db = SQLiteDatabase.create(null);
		tela.db.execSQL("create table Grupo (descricao text, preco real)");
		// The doubled quote stores the text Copo d'água.
		for (String valores : new String[] { "'Café', 12", "'Copo d''água', 3", "'Cafeteira', 99", "'Doces', 5" })
			tela.db.execSQL("insert into Grupo values (" + valores + ")");
		// hosted like in NavigatorV4Activity: its app bar (tabs, toolbar content, FAB space) around the content
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
		FragmentActivity activity = controller.get();
		activity.setTheme(R.style.AppTheme);
		activity.setContentView(R.layout.app_bar_navigator);
		controller.start().resume().visible();
		// commitNow attaches the fragment at once, before the looper is idled.
		activity.getSupportFragmentManager().beginTransaction().add(R.id.flContent, tela).commitNow();
		ShadowLooper.idleMainLooper();
		return tela;
	}

	@Test
	public void theChosenFilterAndTheTypedTextFilterTheList() {
		Grupos tela = abrir(false);
		assertEquals(4, tela.linhas());

		tela.barra().getChildAt(1).performClick();
		assertEquals("Caros", 2, tela.linhas());

		((EditText) tela.barra().getChildAt(2)).setText("caf");
		assertEquals("Buscar caf", 2, tela.linhas());

		tela.barra().getChildAt(0).performClick();
		assertEquals("Todos", 4, tela.linhas());
	}

	@Test
	public void backOnTheScreenTheListKeepsTheLastChosenFilter() {
		Grupos tela = abrir(false);
		tela.barra().getChildAt(1).performClick();
		assertEquals("Caros", 2, tela.linhas());
		tela.barra().getChildAt(0).performClick();
		assertEquals("Todos", 4, tela.linhas());

		// another screen over it and back: its view is built again
		tela.getParentFragmentManager().beginTransaction().detach(tela).commitNow();
		tela.getParentFragmentManager().beginTransaction().attach(tela).commitNow();
		assertEquals("Todos", 4, tela.linhas());
	}

	@Test
	public void aScreenWhoseFirstFilterIsTheTextFilterOpensWithAllRows() {
		// An empty text filter selected first must not hide any of the 4 rows.
		assertEquals(4, abrir(true).linhas());
	}

	@Test
	public void aTypedQuoteIsSearchedForAsText() {
		Grupos tela = abrir(false);
		((EditText) tela.barra().getChildAt(2)).setText("d'água");
		// The quote in d'água must reach SQL as text rather than end the literal; only Copo d'água
		// matches.
		assertEquals(1, tela.linhas());
	}

	@Test
	public void choosingAnotherRowAsksTheActionsValidatorAboutThatRow() {
		Grupos tela = abrir(false);
		List<String> perguntadas = new ArrayList<>();
		// The action's callback receives the long-clicked row's view, and records that row's main
		// text.
		tela.adicionarAcao("Excluir", R.drawable._ic_barra_filtro_search_white_24px, (view, posicao, id) ->
				perguntadas.add(((TextView) view.findViewById(R.id.collection_item_maintext)).getText().toString()));
		tela.linhas();

		// Rows 0 and 3 are Café and Doces, in the order they were inserted.
		tela.recyclerView.getChildAt(0).performLongClick();
		tela.recyclerView.getChildAt(3).performLongClick();
		assertEquals(Arrays.asList("Café", "Doces"), perguntadas);
	}
}
