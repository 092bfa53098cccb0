/*
 * Binds cursor rows to CollectionItemHolder views in a list where several rows can be picked. Each
 * row's main text comes from the first column or from a TemplateItem. A round letter badge, a
 * check mark and the background then show whether the row's uid is selected in the inherited
 * multiselector, and the item renderer runs last. A long press, or a tap on the image while
 * selection is on, passes the holder to onItemSelected.
 */
package sb.core.view.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import androidx.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import sb.core.R;

public class ListItemAdapter extends CursorCollectionAdapter implements View.OnLongClickListener {

	private View.OnClickListener onClickListener;
	private CollectionItemRenderer itemRenderer;
	private TemplateItem templateItem;
	private static final int HIGHLIGHT_COLOR = 0x999BE6FF;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();

	public ListItemAdapter(Activity context, @LayoutRes int layoutId, Cursor cursor, TemplateItem templateItem, CollectionItemRenderer itemRenderer, View.OnClickListener onClickListener) {
		super(context, layoutId, cursor);
		this.onClickListener = onClickListener;
		this.templateItem = templateItem;
		this.itemRenderer = itemRenderer;
	}

	@Override
	public CollectionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CollectionItemHolder viewHolder = super.onCreateViewHolder(parent, viewType);

		// One listener per holder, so a tap on the image knows its row without any lookup.
		viewHolder.mainImage.setOnClickListener(new ImageClickListener(viewHolder));

		if (onClickListener != null)
			viewHolder.itemView.setOnClickListener(onClickListener);

		return viewHolder;
	}

	@Override
	public void onBindView(CollectionItemHolder viewHolder, Cursor cursor, int position) {
		// Selection is keyed by the uid as a String, so ids stored elsewhere must use the same
		// form to match.
		String uid = String.valueOf(viewHolder.uid);
		if (multiselector.isSelectable())
			viewHolder.itemView.setOnLongClickListener(this);

		viewHolder.itemView.setActivated(multiselector.isSelected(uid));

		// Without a template the first column is shown; a cursor with no columns shows the marker
		// text instead.
		if (templateItem == null)
			viewHolder.mainText.setText(cursor.getColumnCount() > 0 ? cursor.getString(0) : "!ERRO!");
		else
			viewHolder.mainText.setText(templateItem.format(cursor));

		// Runs after the text is set because the unchecked badge takes its letter and color from
		// that text.
		updateCheckedState(viewHolder, multiselector.isSelected(uid));

		itemRenderer.onItemRendering(viewHolder, getActivity(), cursor);

	}

	private void updateCheckedState(CollectionItemHolder viewHolder, boolean checked) {
		ImageView view = viewHolder.mainImage;
		ImageView viewCheck = (ImageView) viewHolder.itemView.findViewById(R.id.collection_item_mainimage_check);
		String nome = viewHolder.mainText.getText().toString();

		try {

			if (checked) {

				view.setImageDrawable(mDrawableBuilder.build(" ", 0xFF616161));
				viewHolder.itemView.setBackgroundColor(HIGHLIGHT_COLOR);
				viewCheck.setVisibility(View.VISIBLE);

			} else {

				// Letter and color both come from the name, so equal names get equal badges; an
				// empty name makes charAt throw, and the catch below only logs it.
				view.setImageDrawable(mDrawableBuilder.build(String.valueOf(nome.charAt(0)), mColorGenerator.getColor(nome)));
				viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
				viewCheck.setVisibility(View.GONE);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Expects the item view's tag to hold its CollectionItemHolder; returning true consumes
		// the long press.
		onItemSelected((CollectionItemHolder) v.getTag());
		return true;
	}

	public void setItemRenderer(CollectionItemRenderer itemRenderer) {
		this.itemRenderer = itemRenderer;
	}

	private class ImageClickListener implements View.OnClickListener {
		private CollectionItemHolder holder;

		public ImageClickListener(CollectionItemHolder holder) {
			this.holder = holder;
		}

		public void onClick(View v) {

			if (multiselector.isSelectable())
				onItemSelected(holder);
		}
	}
}
