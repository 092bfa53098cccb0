/*
 * Turns a format string and a map of named values into a String.
 */
package sb.exalla.business.pedido;

import java.util.Map;

public interface SelectFormatter {
    String format(String logMessageForamt, Map<String, Object> context);
}
