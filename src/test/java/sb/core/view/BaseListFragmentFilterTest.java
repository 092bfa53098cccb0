/*
 * Checks that a quote typed into BaseListFragment's text filter is searched for as text. Of three
 * Grupo rows in an in-memory database, typing d'água must leave only Copo d'água in the ListView.
 */
package sb.core.view;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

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
public class BaseListFragmentFilterTest {

	public static class Grupos extends BaseListFragment {
		@Override
		protected String getSelect() {
			return "select rowid as _id, descricao from Grupo";
		}

		@Override
		protected String getItemTemplate() {
			return "%descricao";
		}

		/**
		 * Nothing to do here: the test calls setDatabase before the fragment is added.
		 */
		@Override
		protected void onInit(Bundle args) {
		}

		@Override
		protected void onReady() {
			// The only filter, so it is child 0 of the filter bar's view.
			adicionarFiltro("Buscar", Filtro.TEXTO, "descricao like '%%%s%%'");
		}
	}

	@Test
	public void aTypedQuoteIsSearchedForAsText() {
		// AsyncTasks run inline, so the list's query completes before the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Grupos tela = new Grupos();
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table Grupo (descricao text)");
		// The doubled quote stores the text Copo d'água.
		for (String descricao : new String[] { "'Café'", "'Copo d''água'", "'Doces'" })
			db.execSQL("insert into Grupo values (" + descricao + ")");
		tela.setDatabase(db);
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
		controller.get().setTheme(R.style.AppTheme);
		controller.get().setContentView(R.layout.app_bar_navigator);
		controller.start().resume().visible();
		controller.get().getSupportFragmentManager().beginTransaction().add(R.id.flContent, tela).commitNow();
		ShadowLooper.idleMainLooper();
		// All three rows show before any text is typed.
		assertEquals(3, tela.listt.getAdapter().getCount());

		((EditText) ((ViewGroup) tela.getBarraFiltro().getView()).getChildAt(0)).setText("d'água");
		// The new text's query has to reach the adapter before the count.
		ShadowLooper.idleMainLooper();
		assertEquals(1, tela.listt.getAdapter().getCount());
	}
}
