package net.sf.evraro.binders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindManager;
import net.sf.evraro.BindRule;
import net.sf.evraro.HtmlTemplateItem;
import net.sf.evraro.MiniExpressionLanguage;
import net.sf.evraro.ViewBinder;

/**
 * Implements the 1-way binding for view {@link TextView}<br>
 * 
 * We consider one-way binding for TextView as TextView
 * do not let to change the content of the control
 */
public class TextViewBinder implements ViewBinder {
	/**
	 * The handler is static and shared by all instances. It is bound to the main looper so posted
	 * updates run on the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	private BindListener listener;
	private HtmlTemplateItem templateFormatter;
	private Context context;
	
	/**
	 * Constructor of TextViewBinder
	 * 
	 * @param context context used by the template formatter
	 * @param bindManager bind manager used by the template formatter
	 * @param listener listener to handle exception while
	 * binding operation
	 */
	public TextViewBinder(Context context, BindManager bindManager, BindListener listener) {
		this.context = context;
		this.listener = listener;
		templateFormatter = new HtmlTemplateItem(context,bindManager);
	}

	@Override
	public void onRefreshView(final BindRule rule, MiniExpressionLanguage mel) throws Exception {
		// The model read and the conversion happen on the calling thread. Only setText is posted.
		final Object value = rule.getConverter() != null? 
				rule.getConverter().toString(mel.getValue(rule.getExpr())) : 
				mel.getValue(rule.getExpr());
		final TextView textView = (TextView)rule.getView();
		// EditText, CompoundButton and Button subclass TextView. They are excluded so this binder
		// never overwrites their text.
		if (!EditText.class.isInstance(textView)
				&& !CompoundButton.class.isInstance(textView)
				&& !Button.class.isInstance(textView)) {
			// the text is updated on the main thread
			handler.post(new Runnable(){
				@Override
				public void run() {
					// A null value shows "" and is not passed to the formatter.
					textView.setText(value != null? templateFormatter.formatTemplate(rule.getFormat(),value) : "");
				}
			});
		}
	}

	/**
	 * Nothing is attached on bind. The text changes only when onRefreshView is called.
	 */
	@Override
	public void onBind(BindRule rule, MiniExpressionLanguage mel) throws Exception {
	}

	@Override
	public void onUnbind(BindRule rule) throws Exception {
	}
}
