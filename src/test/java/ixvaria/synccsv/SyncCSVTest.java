/*
 * Exercises the CSV sync against an in-memory SQLite database whose Grupo table starts with one
 * old row, 99=Antigo. Each test parses a text SyncConfig that sets the separator, the TOTAL
 * trailer and the SQL run before, for and after each section. It then imports through
 * SyncCSVImporter or exports through SyncCSVExporter with the Android staff classes. grupos
 * renders the table as codigo=descricao; pairs ordered by code, and that string is what the
 * assertions compare.
 */
package ixvaria.synccsv;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ixvaria.csv.ValidadorTotal;
import sb.core.sync.AndroidSyncCSVExporterStaff;
import sb.core.sync.AndroidSyncCSVImporterStaff;

/** As AndroidFTPSincronizadorStaff joins them: config parser, importer/exporter, SQLite staff. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncCSVTest {
	private SQLiteDatabase db;

	@Before
	public void criarBanco() {
		// create(null) opens an in-memory database, so every test starts from this single row.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table Grupo (codigo text, descricao text)");
		db.execSQL("insert into Grupo values ('99', 'Antigo')");
	}

	private static SyncConfig config(String texto) throws Exception {
		return new SyncConfigParser().load(new ByteArrayInputStream(texto.getBytes("UTF-8")));
	}

	private void importar(SyncConfig config, String csv) throws Exception {
		new SyncCSVImporter(new AndroidSyncCSVImporterStaff(db), config).importar(new StringReader(csv));
	}

	private String grupos() {
		StringBuilder linhas = new StringBuilder();
		try (Cursor c = db.rawQuery("select codigo, descricao from Grupo order by codigo", null)) {
			while (c.moveToNext())
				linhas.append(c.getString(0)).append('=').append(c.getString(1)).append(';');
		}
		return linhas.toString();
	}

	@Test
	public void importsTheCsvSectionsAsTheSyncConfigSays() throws Exception {
		SyncConfig config = config("SEPARATOR = ;\n"
				+ "USING TOTAL\n"
				+ "BEFORE IMPORT [Grupo] = DELETE FROM Grupo\n"
				+ "IMPORT NUMBERED [Grupo] = INSERT INTO Grupo (descricao, codigo) VALUES (%1%, %0%)\n");

		// Each NUMBERED line is n=fields, and %0% and %1% pick fields by position. So 10;Bebidas;
		// stores codigo 10 and descricao Bebidas even though the column list names descricao
		// first. BEFORE IMPORT removes 99, and total=2 matches the two data lines.
		importar(config, "[Grupo]\r\n1=10;Bebidas;\r\n2=20;Doces;\r\n[TOTAL]\r\ntotal=2");

		assertEquals("10=Bebidas;20=Doces;", grupos());
	}

	@Test
	public void exportsTheSectionsWithATotalThatValidadorTotalAccepts() throws Exception {
		SyncConfig config = config("SEPARATOR = ;\nUSING TOTAL\n"
				+ "EXPORT NUMBERED [Grupo] = SELECT codigo, descricao FROM Grupo\n"
				+ "AFTER EXPORT = DELETE FROM Grupo\n");
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// The output is the [Grupo] lines numbered from 1, each field ended by the separator, then
		// the TOTAL section with the row count and no trailing line break.
		new SyncCSVExporter(new AndroidSyncCSVExporterStaff(db), config).exportar(out);

		String csv = out.toString("UTF-8");
		assertEquals("[Grupo]\r\n1=99;Antigo;\r\n[TOTAL]\r\ntotal=1", csv);
		assertTrue(new ValidadorTotal().validar(new StringReader(csv)));
		// Changing the count alone is enough for ValidadorTotal to reject the text.
		assertFalse(new ValidadorTotal().validar(new StringReader(csv.replace("total=1", "total=2"))));
		// AFTER EXPORT takes no section name and ran after the rows were written, leaving the
		// table empty.
		assertEquals("the AFTER EXPORT statement ran", "", grupos());
	}

	@Test
	public void aNumberedSectionStaysNumberedAfterItsAfterImportStatement() throws Exception {
		SyncConfig config = config("SEPARATOR = ;\n"
				+ "IMPORT NUMBERED [Grupo] = INSERT INTO Grupo (codigo, descricao) VALUES (%0%, %1%)\n"
				+ "AFTER IMPORT [Grupo] = DELETE FROM Grupo WHERE codigo = '99'\n");

		importar(config, "[Grupo]\r\n1=10;Bebidas;\r\n");

		// 10=Bebidas shows the row was read with its 1= number stripped, and the AFTER IMPORT
		// delete removed only the old row 99.
		assertEquals("10=Bebidas;", grupos());
	}

	@Test
	public void aSectionThatFailsFailsTheSyncAndTheImportKeepsTheOldRows() throws Exception {
		SyncConfig config = config("SEPARATOR = ;\n"
				+ "BEFORE IMPORT [Grupo] = DELETE FROM Grupo\n"
				+ "IMPORT NUMBERED [Grupo] = INSERT INTO Grupo (codigo, descricao) VALUES (%0%, %1%)\n"
				+ "EXPORT [Pedido] = SELECT codigo FROM Pedido\n");

		try {
			// Row 2 has a single field, so %1% has nothing to bind. The SyncException also undoes
			// the BEFORE IMPORT delete and row 10, so the old row remains.
			importar(config, "[Grupo]\r\n1=10;Bebidas;\r\n2=20;\r\n");
			fail("the import of a row without its description succeeded");
		} catch (SyncException e) {
		}
		assertEquals("99=Antigo;", grupos());

		try {
			// This database has no Pedido table, so the EXPORT query fails and the exporter
			// reports it as SyncException.
			new SyncCSVExporter(new AndroidSyncCSVExporterStaff(db), config).exportar(new ByteArrayOutputStream());
			fail("the export of a section whose query fails succeeded");
		} catch (SyncException e) {
		}
	}

}
