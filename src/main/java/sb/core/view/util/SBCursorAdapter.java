/*
 * Abstract CursorAdapter base that adds only a settable TemplateItem and an action flag; creating
 * and binding row views is left to subclasses, as CursorAdapter requires.
 */
package sb.core.view.util;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;

import sb.core.view.AcaoItem;

/**
 * Implementação de CursorAdapter com funcionalidades padrão.
 */
public abstract class SBCursorAdapter extends CursorAdapter {

	private boolean acaoEnabled;
	/**
	 * Public as well as behind its accessors, so subclasses and callers may read or swap the
	 * template directly.
	 */
	public TemplateItem templateItem;
	
	public SBCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}
	
	public SBCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}
	
	public void setTemplateItem(TemplateItem templateItem) {
		this.templateItem = templateItem;
	}
	
	public TemplateItem getTemplateItem() {
		return templateItem;
	}
	
	public void setAcaoEnabled(boolean enabled) {
		this.acaoEnabled = enabled;
	}
	
	public AcaoItem adicionarAcao(int resId, String description, int iconeResId,
								  View.OnClickListener onClick,
								  SelectionValidator selectionValidator) {
		
		return null;
		
	}
}
