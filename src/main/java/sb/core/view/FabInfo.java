/*
 * Immutable holder pairing a drawable resource id with an optional background color and a click
 * listener, exposed only through getters.
 */
package sb.core.view;

import android.view.View;

class FabInfo {

    private int drawableId;
    private View.OnClickListener clickListener;
    /**
     * Boxed so that null can mean no color was given.
     */
    private Integer backgroundColor;

    public FabInfo(int drawableId, Integer backgroundColor, View.OnClickListener clickListener) {
        this.drawableId = drawableId;
        this.clickListener = clickListener;
        this.backgroundColor = backgroundColor;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }
}
