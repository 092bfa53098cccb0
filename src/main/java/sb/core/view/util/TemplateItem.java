/*
 * Turns a text template into styled text for one cursor row. Tokens of the form %column are
 * replaced by the raw column value. Tokens of the form #column or #column:n are replaced by the
 * column read as a number, where n from 1 to 9 gives that many decimal places. The result is then
 * parsed as HTML.
 */
package sb.core.view.util;

import android.database.Cursor;
import android.text.Html;
import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe utilizada para exibição de itens em coleções.
 */
public class TemplateItem {

	private String template;
	private static Pattern pattern = Pattern.compile("#\\w+(?::\\d+)?");
	private static Map<Integer, DecimalFormat> formatadoresDecimal = new HashMap<Integer, DecimalFormat>();
	
	static {
		formatadoresDecimal.put(1, new DecimalFormat("###,###,##0.0"));
		formatadoresDecimal.put(2, new DecimalFormat("###,###,##0.00"));
		formatadoresDecimal.put(3, new DecimalFormat("###,###,##0.000"));
		formatadoresDecimal.put(4, new DecimalFormat("###,###,##0.0000"));
		formatadoresDecimal.put(5, new DecimalFormat("###,###,##0.00000"));
		formatadoresDecimal.put(6, new DecimalFormat("###,###,##0.000000"));
		formatadoresDecimal.put(7, new DecimalFormat("###,###,##0.0000000"));
		formatadoresDecimal.put(8, new DecimalFormat("###,###,##0.00000000"));
		formatadoresDecimal.put(9, new DecimalFormat("###,###,##0.000000000"));
	}
	
	public TemplateItem() {
	}
	
	public TemplateItem(String template) {
		setTemplate(template);
	}

	public CharSequence format(Cursor cursor){

		String formattedTemplate = null;

		// Literal backslash-n and backslash-t sequences in the template become a line break and
		// nine non-breaking spaces.
		formattedTemplate = template.replaceAll("\\\\n", "\n");
		formattedTemplate = formattedTemplate.replaceAll("\\\\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");

		for (int i=0; i<cursor.getColumnCount(); i++){

			String value = cursor.getString(i);
			String key = "%"+cursor.getColumnName(i);

			if (value == null)
				value = "<null>";

			// The lookahead keeps %nome from also matching inside %nome2, and quoting keeps dollar
			// signs and backslashes in values literal; a null value shows as <null>.
			formattedTemplate = formattedTemplate.replaceAll(Pattern.quote(key) + "(?!\\w)", Matcher.quoteReplacement(value));
		}

		//Expressões regulares para busca de "#COLUNA" e aplicar formatação
		Matcher matcher = pattern.matcher(template);

		// Tokens are searched in the original template, not the partly filled one, so only tokens
		// written in the template are looked up.
		while (matcher.find()) {
			String result = matcher.group();
			String formatado = formatarDecimal(result, cursor);
			formattedTemplate = formattedTemplate.replaceAll(Pattern.quote(result), Matcher.quoteReplacement(formatado));
		}

		return Html.fromHtml(formattedTemplate);
	}

	private String formatarDecimal(String result, Cursor cursor){

		int colIndex = -1;

		String[] split = result.split(":");
		if (split.length > 0){
			colIndex = cursor.getColumnIndex(split[0].substring(1));
		}

		String valor;

		if (colIndex != -1){
			double decimal = cursor.getDouble(colIndex);
			if (split.length > 1){

				// Example: for #preco:2 with value 1234.5 the two-place formatter gives 1,234.50
				// under an English default locale; a count with no formatter, such as 0 or 10,
				// throws.
				DecimalFormat decimalFmt = formatadoresDecimal.get(Integer.parseInt(split[1]));

				if (decimalFmt != null){

					valor = decimalFmt.format(decimal);
				} else {

					throw new RuntimeException("TemplateItem: N\ufffdo h\ufffd formatador disponivel! Token "+"\""+result+"\"");
				}
			} else {
				//Sem formatação: valor decimal completo, sem notação científica.
				valor = new BigDecimal(Double.toString(decimal)).toPlainString();
			}
		} else {

            // Unknown columns leave the token text in place and only log it, so a misspelled name
            // shows up verbatim in the row.
            valor = result;
            Log.d("TEMPLATE ITEM", "TemplateItem: O campo n\ufffdo foi informado ou n\ufffdo existe. Token "+"\""+result+"\"");
        }

		return valor;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}
}
