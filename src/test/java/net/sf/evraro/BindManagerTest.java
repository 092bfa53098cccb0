/*
 * Checks BindManager's two-way binding between an ItemPedido's fields and Android views under
 * Robolectric. Before each test the item is bound under the name item with quantity 3, price 2.5,
 * bonificado true and description Café. The listener turns any bind exception into a test failure.
 * digitar plays a user edit by setting the text and then calling the field's focus-change listener
 * with focus lost, which is when the tests expect the typed value in the bean.
 */
package net.sf.evraro;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import net.sf.evraro.converters.BooleanConverter;
import net.sf.evraro.converters.DoubleConverter;
import net.sf.evraro.converters.IntegerConverter;
import sb.exalla.model.ItemPedido;

/** Fields bound as DefaultViewFactory binds them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ItemPedido item = new ItemPedido();
	private BindManager bindManager;

	@Before
	public void bindItem() {
		bindManager = new BindManager(context, new BindListener() {
			@Override
			public boolean onBindValueChange(View view, String expr, Object newValue) {
				return true;
			}

			@Override
			public void onBindException(View view, String expr, Object value, Exception e) {
				throw new AssertionError(expr + " = " + value, e);
			}
		});
		item.setQuantidade(3);
		item.setPreco_unitario_venda(2.5);
		item.setBonificado(true);
		item.setDescricao("Café");
		bindManager.put("item", item);
	}

	/** What the user does to an edit field: type, then leave it. */
	private static void digitar(EditText campo, String texto) {
		campo.setText(texto);
		campo.getOnFocusChangeListener().onFocusChange(campo, false);
	}

	@Test
	public void fieldsShowTheBeanAndWriteTheUserValuesBack() throws Exception {
		EditText quantidade = new EditText(context);
		EditText preco = new EditText(context);
		CheckBox bonificado = new CheckBox(context);
		TextView descricao = new TextView(context);
		bindManager.bind("item.quantidade", quantidade, false, new IntegerConverter());
		bindManager.bind("item.preco_unitario_venda", preco, false, new DoubleConverter());
		bindManager.bind("item.bonificado", bonificado, null, new BooleanConverter());
		// The description goes through a format where %0% stands for the value. The text read back
		// is plain Café, so the b tags were applied as markup rather than shown as text.
		bindManager.bind("item.descricao", "<b>%0%</b>", descricao, null);
		bindManager.refresh();
		// Idling the main looper lets any view updates that refresh posted run before the
		// assertions.
		ShadowLooper.idleMainLooper();

		assertEquals("3", quantidade.getText().toString());
		// DoubleConverter shows 2.5 with a dot and no trailing zero.
		assertEquals("2.5", preco.getText().toString());
		assertTrue(bonificado.isChecked());
		assertEquals("Café", descricao.getText().toString());

		digitar(quantidade, "12");
		digitar(preco, "7.25");
		// A CheckBox writes back on setChecked itself, with no focus change needed.
		bonificado.setChecked(false);

		assertEquals(Integer.valueOf(12), item.getQuantidade());
		assertEquals(Double.valueOf(7.25), item.getPreco_unitario_venda());
		assertEquals(Boolean.FALSE, item.getBonificado());
	}

	@Test
	public void aValueTheConverterRefusesIsUndoneAndLeavesTheBeanAlone() {
		EditText quantidade = new EditText(context);
		EditText preco = new EditText(context);
		bindManager.bind("item.quantidade", quantidade, false, new IntegerConverter());
		bindManager.bind("item.preco_unitario_venda", preco, false, new DoubleConverter());

		// 12x and 7.25x are refused by their converters. Each field is set back to the bean's
		// text, and the bean keeps 3 and 2.5.
		digitar(quantidade, "12x");
		digitar(preco, "7.25x");

		assertEquals("3", quantidade.getText().toString());
		assertEquals(Integer.valueOf(3), item.getQuantidade());
		assertEquals("2.5", preco.getText().toString());
		assertEquals(Double.valueOf(2.5), item.getPreco_unitario_venda());
	}
}
