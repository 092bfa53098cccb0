package sb.core.view.util;

/**
 * Validador de campos para formularios. Verifica se o campo contem um valor real válido.
 * 
 */
public class RealValidator implements Validator{

	@Override
	public boolean validate(Object target, String field, Object value) {
		boolean valido = false;
		
		try {
		    // An empty string counts as valid; null becomes "null" and fails parsing.
		    if (!"".equals(value)) Double.parseDouble(String.valueOf(value));
			valido = true;
		} catch (Exception e) {
		}
					
		return valido;
	}
}
