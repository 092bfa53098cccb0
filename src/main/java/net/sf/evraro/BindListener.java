/*
 * Callbacks for binding value changes and for exceptions raised while binding or refreshing.
 */
package net.sf.evraro;

import android.view.View;

public interface BindListener {

	public abstract boolean onBindValueChange(View view, String expr, Object newValue);

	public abstract void onBindException(View view, String expr, Object value, Exception e);

}
