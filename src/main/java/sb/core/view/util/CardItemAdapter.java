/*
 * Binds cursor rows to card views, can inject an extra content layout into each card, and can size
 * cards so a set number of rows fills the host view. Each bind sets the card's activated state
 * from the inherited multiselector. It then fills the main text from the first column or the
 * template and hands the holder to the renderer for the rest. Long clicks go to the inherited
 * selection handling.
 */
package sb.core.view.util;

import android.app.Activity;
import android.database.Cursor;
import androidx.annotation.DimenRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sb.core.R;

public class CardItemAdapter extends CursorCollectionAdapter implements View.OnLongClickListener, View.OnLayoutChangeListener {

    private TemplateItem templateItem;
    private Integer contentResLayout;
    private Integer numberOfVisibleRows;
    private int layoutMarginOffsetPixel;
    private int itemOffsetPixel;
    private View.OnClickListener onClickListener;
    private CollectionItemRenderer itemRenderer;
    /**
     * Host view whose measured height is divided among the visible rows.
     */
    private View view;

    public CardItemAdapter(Activity activity, @LayoutRes int _itemResLayout, Cursor cursor, View layout, TemplateItem _templateItem, Integer contentResLayout, CollectionItemRenderer itemRenderer, View.OnClickListener onClickListener) {
        super(activity, _itemResLayout, cursor);
        this.templateItem = _templateItem;
        this.contentResLayout = contentResLayout;
        this.onClickListener = onClickListener;
        this.itemRenderer = itemRenderer;
        this.view = layout;
    }

    public CardItemAdapter(Activity activity, @LayoutRes int _itemResLayout, Cursor cursor, View layout, TemplateItem _templateItem, Integer contentResLayout, CollectionItemRenderer itemRenderer) {
        this(activity, _itemResLayout, cursor, layout, _templateItem, contentResLayout, itemRenderer, null);
        layout.addOnLayoutChangeListener(this);
    }

    @Override
    public void onBindView(CollectionItemHolder vh, Cursor c,int position) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)vh.itemView.getLayoutParams();
        String idItem = String.valueOf(vh.uid);
        if(numberOfVisibleRows != null) {
            // Example: height 1000 px, layout offset 20, 4 rows and item offset 8 give (1000 - 40)
            // / 4 - 16 - 5 = 219 px; integer division drops any remainder.
            layoutParams.height = (view.getMeasuredHeight() - (layoutMarginOffsetPixel * 2)) / numberOfVisibleRows - (itemOffsetPixel * 2) - 5;
            vh.itemView.setMinimumHeight(layoutParams.height);
        }
        // The long-press handler is attached only once the adapter has actions, which is what
        // makes items selectable.
        if(multiselector.isSelectable()) vh.itemView.setOnLongClickListener(this);
        vh.itemView.setActivated(multiselector.isSelected(idItem));
        // With no template, the first column is shown, or a fallback marker when the cursor has no
        // columns.
        if(templateItem == null)
            vh.mainText.setText((c.getColumnCount() > 0) ? c.getString(0) : "!ERRO!");
        else
            vh.mainText.setText(templateItem.format(c));

        // Runs after the default text is set, so the renderer can replace it.
        itemRenderer.onItemRendering(vh, getActivity(), c);

    }

    @Override
    public CollectionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CollectionItemHolder holder = super.onCreateViewHolder(parent, viewType);
        if(contentResLayout != null) {
            // The extra layout goes inside the card's content area, and mainText is looked up
            // again across the whole card after it is added.
            ViewGroup itemContent = (ViewGroup) holder.itemView.findViewById(R.id.collection_item_content);
            itemContent.addView(LayoutInflater.from(parent.getContext()).inflate(contentResLayout, itemContent, false));
            holder.mainText = (TextView) holder.itemView.findViewById(R.id.collection_item_maintext);
        }
        holder.mainImage.setAdjustViewBounds(true);
        holder.mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every card shares one click listener; changing it later with setOnClickListener only
        // reaches cards created afterwards.
        if(onClickListener != null) holder.itemView.setOnClickListener(onClickListener);
        return holder;
    }

    public void setNumberOfVisibleRows(Integer numberOfVisibleRows) {
        this.numberOfVisibleRows = numberOfVisibleRows;
    }

    public void setItemOffset(@DimenRes int dimenResource) {
        // Converts the dimension resource to whole pixels once; later binds use the stored value.
        itemOffsetPixel = getActivity().getResources().getDimensionPixelOffset(dimenResource);
    }

    public void setLayoutOffset(@DimenRes int dimenResource) {
        layoutMarginOffsetPixel = getActivity().getResources().getDimensionPixelOffset(dimenResource);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    @Override
    public boolean onLongClick(View v) {
        // The tag is the holder stored by CollectionAdapter.onCreateViewHolder; returning true
        // consumes the press so no click follows.
        onItemSelected((CollectionItemHolder) v.getTag());
        return true;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        view.removeOnLayoutChangeListener(this);
    }

    public void setItemRenderer(CollectionItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }
}
