/*
 * Round-trip check: encriptografar followed by descriptografar must give back the same JSON text,
 * including accented letters and º, so non-ASCII characters have to survive both steps.
 */
package sb.core.online.criptografia;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CriptografiaTest {

	@Test
	public void decryptingGivesBackTheEncryptedText() {
		String texto = "{\"cliente\":\"Padaria São João\",\"obs\":\"Ação nº 5\"}";

		assertEquals(texto, Criptografia.descriptografar(Criptografia.encriptografar(texto)));
	}
}
