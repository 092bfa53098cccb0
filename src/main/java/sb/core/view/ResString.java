/*
 * Defers resolving a string resource until toString is called. The varargs constructor keeps
 * format arguments and formats with them, while the two-argument one leaves formatArgs null, so a
 * plain lookup is used.
 */
package sb.core.view;

import android.content.Context;
import androidx.annotation.StringRes;

class ResString {
    
    private Context context;
    private @StringRes int strResId;
    private Object[] formatArgs;
    
    ResString(Context context, @StringRes int strResId, Object... formatArgs) {
        this.context = context;
        this.strResId = strResId;
        this.formatArgs = formatArgs;
    }
    
    ResString(Context context, @StringRes int strResId) {
        this.context = context;
        this.strResId = strResId;
    }
    
    @Override
    public String toString() {
        
        return formatArgs == null ? context.getString(strResId) : context.getString(strResId, formatArgs);
    }
}
