/*
 * Accepts when attributes is empty or its text parses as an int; widget and valor are ignored.
 */
package sb.core.view.util;

public class IntegerValidator implements Validator {
    @Override
    public boolean validate(Object widget, String valor, Object attributes) {
        boolean status = false;
        try {
            if(!"".equals(attributes)) Integer.parseInt(String.valueOf(attributes));
            status = true;
        }catch (Exception e) {

        }
        return status;
    }
}
