/*
 * Serves a BarraFiltro's view as the action view of a menu item, wrapping it in a new full-size
 * RelativeLayout each time the menu asks for one.
 */
package sb.core.view.support;

import android.content.Context;
import android.view.ActionProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import sb.core.view.BarraFiltro;

public class BarraFiltroActionProvider extends ActionProvider {

    private Context context;
    private BarraFiltro barraFiltro;

    public BarraFiltroActionProvider(Context context, BarraFiltro barraFiltro) {
        super(context);
        this.context = context;
        this.barraFiltro = barraFiltro;
    }

    @Override public View onCreateActionView() {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // A view can have only one parent, so it is detached from any earlier wrapper; otherwise
        // addView below would throw IllegalStateException when the action view is recreated.
        if (barraFiltro.getView().getParent() != null)
            ((ViewGroup)barraFiltro.getView().getParent()).removeView(barraFiltro.getView());

        // Makes the filter view fill the wrapper in both directions.
        barraFiltro.getView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(barraFiltro.getView());
        return layout;
    }
}
