/*
 * A WebView that displays an HTML string as its text, with a transparent background. The text can
 * come from a string resource named in the XML text attribute, read at construction.
 */
package sb.core.view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.webkit.WebView;

import sb.core.R;

public class HtmlView extends WebView{

    private CharSequence text;

    public HtmlView(Context context) {
        this(context, null);

    }

    public HtmlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtmlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(attrs != null) {
            final TypedValue resourceAttr = new TypedValue();
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JustifiedTextView, defStyle, 0);
            if(a != null)  {
                a.getValue(R.styleable.JustifiedTextView_text, resourceAttr);
                // text is still unset during construction, so any resource id given in the
                // attribute is loaded; setText then makes the background transparent as well.
                if(resourceAttr.resourceId > 0  && TextUtils.isEmpty(text)) {
                    setText(context.getString(resourceAttr.resourceId));
                } else {
                    setTransparentBackground();
                }
                a.recycle();
            }
        }

    }

    @SuppressWarnings("deprecation")
    public void setTransparentBackground() {
        // Applies only on API 11 and later; older versions keep the default background.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            } catch (NoSuchMethodError e) {
                // Lets the background still be cleared where setLayerType is absent.
                e.printStackTrace();
            }
            setBackgroundColor(Color.TRANSPARENT);
            setBackgroundDrawable(new ColorDrawable(0));
            setBackgroundResource(0);
        }
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
        // Relative paths in the HTML resolve against the app's asset folder.
        loadDataWithBaseURL("file:///android_asset/",this.text.toString(),"text/html","utf-8","about:blank");
        setTransparentBackground();

    }

}
