/*
 * Checks that a Profile built for a company folder reads that folder's assets through a
 * preprocessor and falls back to the assets root for other files. contextoComAssets packs the
 * given path/content pairs into a zip under assets/, loads it as an AssetManager, and wraps the
 * Robolectric application so that getAssets returns those assets. The test then builds a Profile
 * with company.folder set to teste and reads its streams as UTF-8 text with ler.
 */
package sb.core.foundation;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileTest {
	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	/** A context whose assets are the given files (path under assets/, content). */
	private Context contextoComAssets(String... arquivos) throws Exception {
		File apk = pasta.newFile("assets.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// arquivos alternates path and content, so the loop steps by two; an odd count would
			// fail on arquivos[i + 1].
			for (int i = 0; i < arquivos.length; i += 2) {
				zip.putNextEntry(new ZipEntry("assets/" + arquivos[i]));
				zip.write(arquivos[i + 1].getBytes("UTF-8"));
			}
		}
		// Only getAssets is overridden below, so every other Context call still reaches the
		// Robolectric application.
		final AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	private static String ler(java.io.InputStream is) throws Exception {
		return new String(is.readAllBytes(), "UTF-8");
	}

	@Test
	public void companyAssetsGoThroughThePreprocessorWithTheProfileDefines() throws Exception {
		// The profile sets only location.active=false. The expected database keeps the Empresa
		// block, drops the Localizacao block and replaces TABELA with Grupo, so the test expects
		// __EMPRESA__ to be defined and __LOCALIZACAO__ to be left undefined.
		Context context = contextoComAssets(
				"companies/teste/profile.properties", "location.active=false\n",
				"companies/teste/database.sql", "#ifdef __EMPRESA__\n"
						+ "create table Empresa (codigo text);\n"
						+ "#endif\n"
						+ "#ifdef __LOCALIZACAO__\n"
						+ "create table Localizacao (lat real);\n"
						+ "#endif\n"
						+ "#define TABELA Grupo\n"
						+ "create table TABELA (codigo text);\n",
				"comum.sql", "delete from Grupo;\n");
		Properties config = new Properties();
		config.setProperty("company.folder", "teste");

		Profile profile = new Profile(context, config);

		// The #ifdef, #endif and #define lines must not appear in the output; only the surviving
		// SQL lines remain, each ending in a newline.
		assertEquals("create table Empresa (codigo text);\ncreate table Grupo (codigo text);\n", ler(profile.getDatabase()));
		assertEquals("a file missing in the company folder comes from the assets root",
				"delete from Grupo;\n", ler(profile.getResource("comum.sql")));
	}
}
