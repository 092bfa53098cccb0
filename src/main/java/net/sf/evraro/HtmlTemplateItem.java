/*
 * Turns a template string with numbered placeholders into styled text through Html.fromHtml. For
 * each argument index i it substitutes %i% with the value, %si% with the string resource whose id
 * is that value, and %pi% with the value of the BindManager expression that the argument names.
 * Last, it formats the #i and #i:d number tokens found in the template.
 */
package net.sf.evraro;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlTemplateItem {

	/**
	 * Matches #i or #i:d not preceded by &, a quote, = or a word character and not followed by a
	 * word character or ;, so entities such as &#38; and attribute values such as ="#123" are left
	 * alone.
	 */
	private static Pattern pattern = Pattern.compile("(?<![&\"'=\\w])#\\d+(?::\\d+)?(?![\\w;])");
	
	/**
	 * Keys are decimal places 1 to 9; each pattern groups thousands and keeps at least one integer
	 * digit.
	 */
	private static Map<Integer, DecimalFormat> formatadoresDecimal;
	
	static {
		formatadoresDecimal = new HashMap<Integer, DecimalFormat>();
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
	
	private Context context;
	private String template;
	private BindManager bindManager;
	
	public HtmlTemplateItem(Context context, BindManager bindManager, String template) {
		this.context = context;
		this.bindManager = bindManager;
		this.template = template;
	}
	
	public HtmlTemplateItem(Context context, BindManager bindManager) {
		this.context = context;
		this.bindManager = bindManager;
		this.template = "";
	}
	
	public CharSequence formatTemplate(String template, Object... objeto) {
		String classe = template;

		// Replaces the two-character sequence backslash-n with a newline and backslash-t with nine
		// non-breaking spaces.
		classe = classe.replaceAll("\\\\n", "\n");
		classe = classe.replaceAll("\\\\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				
		for (int i = 0; i < objeto.length; i++) {
			String valor = String.valueOf(objeto[i]);
			
			// quoteReplacement keeps any $ or backslash in the value from being read as a group
			// reference.
			classe = classe.replaceAll("%" + i + "%", valor == null ? "<null>": Matcher.quoteReplacement(valor));

			if (classe.contains("%s" + i + "%")) {
				// The value must parse as an int resource id, and context must be non-null here.
				classe = classe.replaceAll("%s" + i + "%", valor == null ? "<null>": Matcher.quoteReplacement(context.getResources().getString(Integer.parseInt(valor))));
			}

			if (bindManager != null) {
				try {
					// A failing lookup is printed and that %pi% token stays in the text.
					classe = classe.replaceAll("%p" + i + "%",valor == null ? "<null>" : Matcher.quoteReplacement(String.valueOf(bindManager.get(valor))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Scans the original template, not the substituted text, so # tokens inside inserted
		// values are not formatted.
		Matcher matcher = pattern.matcher(template);

		while(matcher.find()) {
			String token = matcher.group();
			classe = classe.replaceAll(token, formatarDecimal(token, objeto));
		}
		
		return Html.fromHtml(classe);
	}
	
	public CharSequence format(Object...objeto) {
		return formatTemplate(this.template, objeto);
	}
	
	/**
	 * The digits after # index into objeto and must be within it, and that argument must parse as
	 * a double. With d, the value goes through the d-place pattern, e.g. #0:2 with 1234.5 gives
	 * 1,234.50 where the locale groups with commas, and a d outside 1 to 9 throws. Without d, the
	 * double goes through BigDecimal to avoid exponent form, e.g. 1.0E-7 becomes 0.00000010.
	 */
	private String formatarDecimal(String token, Object... objeto) {
		String tokens[] = token.split(":");
		int posFormat = -1;
		
		if(tokens.length > 0) {
			posFormat = Integer.parseInt(tokens[0].substring(1));
		}
		
		if (posFormat == -1) {		
			Log.d("TEMPLATE ITEM", "TemplateItem: O campo n\u00ef\u00bf\u00bdo foi informado ou n\u00ef\u00bf\u00bdo existe. Token \"" + token + "\"");
			return token;
		}

		double valor = Double.parseDouble(String.valueOf(objeto[posFormat]));
		String retorno = "";
		
		if(tokens.length > 1) {
			DecimalFormat formatador = formatadoresDecimal.get(Integer.parseInt(tokens[1]));
			
			if(formatador == null) {
				throw new RuntimeException("TemplateItem: N\u00ef\u00bf\u00bdo h\u00ef\u00bf\u00bd formatador disponivel! Token \"" + token + "\"");
			}
			
			retorno = formatador.format(valor);
			
		} else {
			BigDecimal valorDecimal = new BigDecimal(Double.toString(valor));
			retorno = valorDecimal.toPlainString();
		}
		
		return retorno;
	}
	
	public String getTemplate() {
		return template;
	}
}
