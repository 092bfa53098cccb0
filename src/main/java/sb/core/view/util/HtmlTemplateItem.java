/*
 * Fills a text template with arguments and renders the result as HTML. format replaces
 * placeholders in a fixed order: escaped newlines and tabs, then %i%, %si% and %pi% per argument,
 * then %b...% bind expressions, then #i and #i:d numeric tokens, and finally %# becomes #. All
 * instances share the numeric formatters, which are keyed by number of decimals.
 */
package sb.core.view.util;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.evraro.BindManager;

public class HtmlTemplateItem {
    /**
     * Matches #i or #i:d; the lookarounds skip tokens joined to word characters, quotes, '=', '%'
     * or '&', so HTML entities such as &#160; and attribute values stay intact.
     */
    private static Pattern pattern = Pattern.compile("(?<![%&\"'=\\w])#\\d+(?::\\d+)?(?![\\w;])");
    private static Pattern escapeCross = Pattern.compile("(?<!%)%#");
    private static Pattern bindingPattern = Pattern.compile("(?<!%)%b[a-zA-Z0-9_.]+%");
    private static Map<Integer,DecimalFormat> formatadoresDecimal = new HashMap<Integer, DecimalFormat>();
    private String template;
    private Context context;
    private BindManager bindManager;


    public HtmlTemplateItem(Context context, String template) {
        this.context = context;
        this.template = template;
    }

    public HtmlTemplateItem(Context context, BindManager bindManager, String template) {
        this(context, template);
        this.bindManager = bindManager;
    }

    public CharSequence format(Object... args) {
        // Turns literal backslash-n pairs into newlines and backslash-t pairs into nine
        // non-breaking spaces.
        String str = template.replaceAll("\\\\n","\n");
        str = str.replaceAll("\\\\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");

        for(int i = 0; i < args.length; i++) {
            String varStr = String.valueOf(args[i]);
            str = str.replaceAll("%"+i+"%", varStr == null ? "<null>" : Matcher.quoteReplacement(varStr));
            if(str.contains("%s" + i + "%")) {
                // The argument is parsed as a string resource id.
                str = str.replaceAll("%s"+i+"%", varStr == null ? "<null>" : Matcher.quoteReplacement(context.getResources().getString(Integer.parseInt(varStr))));
            }
            if(bindManager != null) {
                try {
                    // Lookup failures are printed and the placeholder is left in place.
                    str = str.replaceAll("%p" + i + "%", varStr == null ? "<null>" : Matcher.quoteReplacement(String.valueOf(bindManager.get(varStr))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        try {
            Matcher matcher = bindingPattern.matcher(str);
            List<String> lista = new ArrayList<String>();
            while (matcher.find()) {
                String tag = matcher.group();
                lista.add(tag);
                for(String c:lista) {
                    // Strips the leading %b and the trailing %, so %buser.name% evaluates
                    // user.name.
                    String expressao = c.substring(2,c.length()-1);
                    String result = String.valueOf(bindManager.get(expressao));
                    // The matcher keeps scanning the string as it was before these replacements.
                    str = str.replace(c, result);
                }
            }
        } catch (Exception e) {

            throw new RuntimeException(e);
        }

        // Tokens are searched in the raw template, not in the substituted text, so argument values
        // cannot introduce tokens.
        Matcher matcher = pattern.matcher(template);
        while (matcher.find()) {
            String token = matcher.group();
            String op = formatarDecimal(token, args);
            str = str.replaceAll(token, op);
        }
        // Because the token pattern ignores a # after %, writing %# lets a template show a literal
        // # next to digits.
        str = escapeCross.matcher(str).replaceAll("#");
        return Html.fromHtml(str);
    }


    private String formatarDecimal(String token,Object... args) {
        String []ops = token.split(":");
        int campo = -1;
        // Drops the leading # to get the argument index.
        if(ops.length > 0) campo = Integer.parseInt(ops[0].substring(1));
        if(campo == -1)  {
            Log.d("TEMPLATE ITEM","TemplateItem: O campo n\ufffdo foi informado ou n\ufffdo existe. Token \"" + token + "\"");
            return token;
        }

        double valor = Double.parseDouble(String.valueOf(args[campo]));
        if(ops.length > 1) {
            // The part after the colon is the number of decimals, and only 1 to 9 have formatters;
            // 1234.5 with #0:2 gives 1,234.50 where the locale groups with commas.
            DecimalFormat formatador = formatadoresDecimal.get(Integer.parseInt(ops[1]));
            if(formatador != null) {
                return formatador.format(valor);
            } else {
                throw new RuntimeException("TemplateItem: N\ufffdo h\ufffd formatador disponivel! Token \"" + token + "\"");
            }
        } else {
            // Going through BigDecimal avoids exponent notation, so 1.0E7 comes out as 10000000.
            BigDecimal bigDecimal = new BigDecimal(Double.toString(valor));
            return bigDecimal.toPlainString();
        }
    }

    public String getTemplate() {
        return template;
    }


    static {
        // Each pattern groups thousands and keeps exactly the given number of decimals.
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

}
