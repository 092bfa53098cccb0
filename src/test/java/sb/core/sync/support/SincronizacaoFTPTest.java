/*
 * Runs the CSV/FTP sync end to end against a local FTP server whose user's home is a temporary
 * folder with pcpalm and palmpc subfolders. A full sincronizar exports Pedido rows to PALMPC.TXT
 * on the server and imports a zipped PCPALM.TXT into Grupo. A call to importar alone reads the
 * complementary file in its own charset, and a wrong password must stop the sync before any
 * upload. The tests check the server's files directly on disk, and the program's database through
 * its IoC container.
 */
package sb.core.sync.support;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixvaria.sincronizador.SincronizacaoException;
import ixvaria.sincronizador.Sincronizador;
import ixvaria.sincronizador.SincronizadorImpl;
import ixvaria.sincronizador.SincronizadorListener;
import ixvaria.synccsv.SyncConfig;
import sb.core.foundation.SBApplication;

/**
 * The CSV/FTP sync as a caller runs it: SincronizadorImpl with AndroidFTPSincronizadorStaff, the program's database
 * and its pcpalm/palmpc.sync, against an FTP server (Apache FtpServer) that the test starts on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class SincronizacaoFTPTest {
	@Rule
	public TemporaryFolder raiz = new TemporaryFolder();
	private FtpServer servidor;
	private int porta;

	@Before
	public void iniciarServidorFTP() throws Exception {
		raiz.newFolder("pcpalm");
		raiz.newFolder("palmpc");
		BaseUser usuario = new BaseUser();
		usuario.setName("vendedor");
		usuario.setPassword("segredo");
		usuario.setHomeDirectory(raiz.getRoot().getPath());
		// WritePermission lets the sync upload, rename and delete files under the home folder.
		usuario.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		FtpServerFactory fabrica = new FtpServerFactory();
		fabrica.getUserManager().save(usuario);
		ListenerFactory escuta = new ListenerFactory();
		escuta.setServerAddress("127.0.0.1");
		// Port 0 has the system pick a free port; the real one is read from the listener after the
		// server starts.
		escuta.setPort(0);
		fabrica.addListener("default", escuta.createListener());
		servidor = fabrica.createServer();
		servidor.start();
		porta = fabrica.getListener("default").getPort();
	}

	@After
	public void pararServidorFTP() {
		servidor.stop();
	}

	private SincronizadorImpl sincronizador(String senha) {
		return sincronizador(senha, new AndroidFTPSincronizadorStaff(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Every test uses the same server, user and paths; only the password changes, and in one test
	 * the staff.
	 */
	private SincronizadorImpl sincronizador(String senha, AndroidFTPSincronizadorStaff staff) {
		SincronizadorImpl s = new SincronizadorImpl(staff);
		s.setServidor("127.0.0.1");
		s.setPorta(String.valueOf(porta));
		s.setUsuario("vendedor");
		s.setSenha(senha);
		s.setDiretorioPcpalm("/pcpalm");
		s.setNomePcpalm("PCPALM.TXT");
		s.setCharsetPcpalm("ISO-8859-1");
		s.setNomeComplementar("COMPLEMENTAR.TXT");
		s.setDiretorioPalmpc("/palmpc");
		s.setNomePalmpc("PALMPC.TXT");
		s.setCharsetPalmpc("ISO-8859-1");
		return s;
	}

	@Test
	public void sincronizarEnviaOsPedidosEImportaOPcpalmCompactado() throws Exception {
		// The PC's file is sent zipped as PCPALM.ZIP, which setDescompactarPcpalm below has the
		// sync unpack to PCPALM.TXT.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(raiz.getRoot(), "pcpalm/PCPALM.ZIP")))) {
			zip.putNextEntry(new ZipEntry("PCPALM.TXT"));
			// A [Grupo] section with numbered lines of semicolon-separated fields, then a [TOTAL]
			// line counting them, encoded in ISO-8859-1 as setCharsetPcpalm declares.
			zip.write("[Grupo]\r\n1=10;Bebidas;\r\n2=20;Açúcar;\r\n[TOTAL]\r\ntotal=2\r\n".getBytes("ISO-8859-1"));
		}
		SQLiteDatabase banco = (SQLiteDatabase) SBApplication.getIocContainer().get("database");
		// One order to export; its accented text tests the ISO-8859-1 charset of PALMPC.TXT.
		banco.execSQL("INSERT INTO Pedido (uid, codigo, Cliente_codigo, observacao) VALUES ('p1', 'P1', 'C1', 'Entrega à tarde')");
		final List<String> transmitidos = new ArrayList<>();
		SincronizadorImpl s = sincronizador("segredo");
		s.setDescompactarPcpalm(true);
		s.setApagarPcpalmAposImportacao(true);
		// Only aoDepoisTransmitir records anything: the file name and whether the size it reports
		// matches.
		s.setBehavior(0, new SincronizadorListener() {
			public void aoAntesIniciarSincronizacao(Sincronizador s) {}
			public void aoAntesImportar(Sincronizador s) {}
			public void aoAntesExportar(Sincronizador s) {}
			public void aoAntesTransmitir(Sincronizador s, String arquivo) {}
			public void aoDepoisTransmitir(Sincronizador s, String arquivo, boolean tamanhoConfere) {
				transmitidos.add(arquivo + " " + tamanhoConfere);
			}
			public void aoDepoisExportar(Sincronizador s) {}
			public void aoDepoisImportar(Sincronizador s) {}
			public void aoDepoisIniciarSincronizacao(Sincronizador s) {}
		});

		s.sincronizar();

		// The exported line holds codigo, Cliente_codigo and observacao in that order, with CRLF
		// line ends and no line break after the total.
		assertEquals("[Pedido]\r\n1=P1;C1;Entrega à tarde;\r\n[TOTAL]\r\ntotal=1",
				new String(Files.readAllBytes(new File(raiz.getRoot(), "palmpc/PALMPC.TXT").toPath()), "ISO-8859-1"));
		assertArrayEquals("the temporary upload was renamed", new String[] {"PALMPC.TXT"}, new File(raiz.getRoot(), "palmpc").list());
		// One transmission, of PALMPC.TXT, with a matching size.
		assertEquals("[PALMPC.TXT true]", transmitidos.toString());
		StringBuilder grupos = new StringBuilder();
		try (Cursor c = banco.rawQuery("SELECT uid, descricao FROM Grupo ORDER BY codigo", null)) {
			while (c.moveToNext())
				grupos.append(c.getString(0)).append(' ').append(c.getString(1)).append(';');
		}
		assertEquals("the uid is the one the entity's DAO gives", "Grupo$UID::{{10}} Bebidas;Grupo$UID::{{20}} Açúcar;", grupos.toString());
		// setApagarPcpalmAposImportacao leaves pcpalm empty after the import.
		assertArrayEquals("the PC's file is removed once imported", new String[0], new File(raiz.getRoot(), "pcpalm").list());
		// getWarnings is iterated, so an empty iterable means there were no warnings.
		assertFalse(s.getWarnings().iterator().hasNext());
	}

	@Test
	public void oComplementarEhLidoNoSeuCharset() throws Exception {
		// Written in UTF-8 while the PC's file is ISO-8859-1, so reading Café correctly shows that
		// the complementary charset is the one used.
		Files.write(new File(raiz.getRoot(), "pcpalm/COMPLEMENTAR.TXT").toPath(), "[Grupo]\r\n1=30;Café;\r\n[TOTAL]\r\ntotal=1\r\n".getBytes("UTF-8"));
		// the complementary file in the layout of pcpalm.sync (the company's assets have no complementar.sync)
		SincronizadorImpl s = sincronizador("segredo", new AndroidFTPSincronizadorStaff(RuntimeEnvironment.getApplication()) {
			@Override
			public SyncConfig carregarSyncConfig(String path) throws SincronizacaoException {
				// Every other config loads unchanged; only the complementary one is redirected to
				// the pcpalm layout.
				return super.carregarSyncConfig(path.equals("complementar") ? "pcpalm" : path);
			}
		});
		s.setCharsetComplementar("UTF-8");

		s.importar();

		SQLiteDatabase banco = (SQLiteDatabase) SBApplication.getIocContainer().get("database");
		try (Cursor c = banco.rawQuery("SELECT descricao FROM Grupo WHERE codigo = '30'", null)) {
			assertTrue(c.moveToNext());
			assertEquals("Café", c.getString(0));
		}
	}

	@Test
	public void umLoginRecusadoInterrompeASincronizacao() {
		try {
			// The password "errada" differs from the server user's, so the login fails and
			// sincronizar must throw.
			sincronizador("errada").sincronizar();
			fail();
		} catch (SincronizacaoException e) {
			// The message is matched by its start only.
			assertTrue(e.getMessage(), e.getMessage().contains("Login inv"));
		}
		// Nothing was uploaded to palmpc.
		assertArrayEquals(new String[0], new File(raiz.getRoot(), "palmpc").list());
	}
}
