/*
 * Saves, updates, counts, lists and loads Grupo beans through SQLiteSBBeanDAO, over an in-memory
 * SQLite table whose columns match the DAO's field list, with codigo as the key.
 */
package sb.core.sqlite;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sb.exalla.model.Grupo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SQLiteSBBeanDAOTest {

	@Test
	public void savesListsAndCountsARegisteredEntity() {
		// A null path makes SQLiteDatabase.create open an in-memory database, so each test starts
		// with a new one.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table Grupo (uid text primary key, codigo text, descricao text, id text, imagemUrl text)");
		// as SBApplication.registerEntity builds it (Grupo's fields and keys), then injects the database
		SQLiteSBBeanDAO<Grupo> dao = new SQLiteSBBeanDAO<>(Grupo.class, "Grupo",
				new String[] { "uid", "codigo", "descricao", "id", "imagemUrl" }, new String[] { "codigo" });
		dao.setDatabase(db);

		Grupo bebidas = new Grupo();
		bebidas.setCodigo("10");
		bebidas.setDescricao("Bebidas");
		dao.save(bebidas);
		Grupo doces = new Grupo();
		doces.setCodigo("20");
		doces.setDescricao("Doces");
		dao.save(doces);
		assertNotNull("insert gives the bean its uid", bebidas.getUID());

		bebidas.setDescricao("Bebidas frias");
		// A second save of a bean that already has a uid updates its row, so the count below stays
		// 2.
		dao.save(bebidas);

		assertEquals(2, dao.count());
		// Only the updated "Bebidas frias" matches, with the argument bound to the ?.
		assertEquals(1, dao.count("descricao like ?", new Object[] { "Bebidas%" }));
		// Ordered by codigo, so Bebidas (10) comes before Doces (20) and shows the updated
		// description.
		List<Grupo> grupos = dao.list(null, "codigo", null, null, new Object[0]);
		assertEquals(2, grupos.size());
		assertEquals(bebidas.getUID(), grupos.get(0).getUID());
		assertEquals("Bebidas frias", grupos.get(0).getDescricao());
		assertEquals("Doces", dao.get("codigo = ?", "20").getDescricao());
	}

	@Test
	public void loadingKeysThatMatchNoRowLeavesTheBeanNotLoaded() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table Grupo (uid text primary key, codigo text, descricao text, id text, imagemUrl text)");
		SQLiteSBBeanDAO<Grupo> dao = new SQLiteSBBeanDAO<>(Grupo.class, "Grupo",
				new String[] { "uid", "codigo", "descricao", "id", "imagemUrl" }, new String[] { "codigo" });
		dao.setDatabase(db);

		Grupo grupo = new Grupo();
		grupo.setCodigo("30");
		// codigo is the key, so load looks up codigo 30, finds no row and leaves the bean as it
		// was.
		dao.load(grupo);
		assertNull("no row: no uid", grupo.getUID());
		assertEquals("30", grupo.getCodigo());
	}
}
