/*
 * Checks the two template formatters: HtmlTemplateItem, with positional tokens over format
 * arguments, and TemplateItem, with column names over a cursor row. Both render to plain text.
 * linha builds a one-row cursor already moved to its row. The tests cover decimal formatting,
 * literal insertion of values containing $ and a backslash, and hashes that are not tokens.
 */
package sb.core.view.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sb.core.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HtmlTemplateItemTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static MatrixCursor linha(Object descricao, Object preco) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "descricao", "preco" });
		cursor.addRow(new Object[] { 1, descricao, preco });
		// Moving to the first row lets the tests read columns directly.
		cursor.moveToFirst();
		return cursor;
	}

	@Test
	public void rendersACursorRowIntoTheTemplate() {
		MatrixCursor cursor = linha("Café torrado", 12.5);

		// %0% takes the first argument, #1:2 the second with two decimals, and %s2% the string
		// resource, which gives OK; the expected text shows %#1 rendered as a literal #1.
		String html = new HtmlTemplateItem(context, "<b>%0%</b> #1:2 (%s2%) %#1")
				.format(cursor.getString(1), cursor.getDouble(2), R.string._ok).toString();
		String lista = new TemplateItem("<b>%descricao</b> #preco:2").format(cursor).toString();

		// [.,] accepts either decimal separator, so the check does not depend on the locale, and
		// the b tags must be gone from the text.
		assertTrue(html, html.matches("Café torrado 12[.,]50 \\(OK\\) #1"));
		assertTrue(lista, lista.matches("Café torrado 12[.,]50"));
	}

	@Test
	public void rowValuesAreInsertedLiterally() {
		// $ and a backslash in a value must be copied as they are, not read as replacement syntax.
		MatrixCursor cursor = linha("Leve 3 por R$ 10 \\ un", 10.0);

		assertEquals("Leve 3 por R$ 10 \\ un",
				new HtmlTemplateItem(context, "%0%").format(cursor.getString(1)).toString());
	}

	@Test
	public void aTokenEndsWhereItsMarkupBeginsAndOtherHashesAreText() {
		// The token #0:2 ends where </b> begins, and a # followed by a word, as in #exalla, stays
		// plain text.
		assertTrue(new HtmlTemplateItem(context, "<b>#0:2</b>").format(12.5).toString().matches("12[.,]50"));
		assertEquals("Ofertas da semana #exalla",
				new HtmlTemplateItem(context, "<html><body><p>Ofertas da semana #exalla</p></body></html>").format().toString().trim());
	}
}
