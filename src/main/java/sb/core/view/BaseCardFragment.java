/*
 * Deprecated fragment that shows a grid of image-and-label cards in a RecyclerView. On first view
 * creation it makes the card list and calls onInit, where subclasses use the setters to pick
 * columns, spacing, layouts and entity loading; onCreateView then reads columns and spacing, and
 * onViewCreated reads the item layout and loader settings. If bean classes and an entity loader
 * are set, loading runs in runAsync and ready is set on the UI thread before onCreateCards, or
 * onEntityLoaderException on failure; otherwise ready is set at once. Each onResume with ready set
 * clears and rebuilds the cards through onCreateCards. Calling chain suppresses card clicks until
 * the fragment is shown again.
 */
package sb.core.view;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.DimenRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sb.core.R;
import sb.core.bean.SBBean;
import sb.core.util.AsyncRunnable;
import sb.core.view.support.ItemOffsetDecoration;

@Deprecated
@SuppressWarnings( {"rawtypes", "unchecked", "unused"} )
public abstract class BaseCardFragment extends  BaseFragment
{

    private RecyclerView                  recyclerView;
    private RecyclerView.LayoutManager    layoutManager;
    private List<CardItem>                cardItems;
    // True picks the frame card layout, where the label sits over the image; false picks the
    // linear one.
    private boolean                       imageOnBackground;
    private int                           numberOfVisibleRows;
    private int                           labelGravity;
    // Becomes true once loading is done or not needed; it gates onInit, list creation, adapter
    // refreshes in addCard and rebuilds in onResume.
    private boolean                       ready;
    private boolean                       chainCalled;
    // Null means one of the two built-in card layouts is chosen by imageOnBackground.
    private Integer                       customCardLayout;

    private String[]  entityLoaderFilters;

    private Class<? extends SBBean>[] beanClasses;

    // Zero means the default card content layout is used, as set in onViewCreated.
    private int itemResourceId;
    // Never reset by clearCards, so card ids keep growing across rebuilds: after three cards are
    // cleared, the next card gets id 4.
    private int cardLastId = 0;
    private int numberOfColumns = 1;
    // Pixel size of itemOffsetId, used twice per card in the height formula; it stays 0 when no
    // offset is set.
    private int itemOffsetPixel;

    @DimenRes
    private int itemOffsetId;

    {
        // Default grid shows four rows of cards in the fragment height.
        numberOfVisibleRows = 4;
        labelGravity = Gravity.CENTER_VERTICAL;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState)
    {
        this.recyclerView = (RecyclerView) inflater.inflate(R.layout._fragment_base_card, container, false);
        this.recyclerView.setHasFixedSize(true);

        // A retained instance whose view is rebuilt keeps its cards and settings, and onInit runs
        // only before the first load.
        if ( !this.ready) {
            this.cardItems = new ArrayList<>();
            onInit(savedInstanceState);
        }

        // Built after onInit, so setNumberOfColumns and setItemOffsetId only take effect when
        // called from onInit or earlier.
        layoutManager = new GridLayoutManager(getContext(), this.numberOfColumns);
        this.recyclerView.setLayoutManager(layoutManager);

        if (itemOffsetId > 0) {
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getContext(), itemOffsetId);
            this.recyclerView.addItemDecoration(itemDecoration);
            itemOffsetPixel = this.getResources().getDimensionPixelOffset(itemOffsetId);
        }

        return this.recyclerView;
    }

    public void onViewCreated( View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Checked after onInit, so a layout set there wins over the default.
        if (itemResourceId == 0) {
            this.itemResourceId = R.layout._card_item_content;
        }

        this.recyclerView.setAdapter(new CardAdapter());

        if ( !this.ready) {
            // Needs both setEntityLoaderParams and an entity loader; the cards are then built only
            // after loading, from onUiThread.
            if (this.beanClasses != null && getEntityLoader() != null) {
                runAsync(new AsyncRunnable()
                {
                    @Override
                    public void onBackground( ProgressDialog pgDialog ) throws Exception
                    {
                        getEntityLoader().load(beanClasses, null, null, entityLoaderFilters);
                    }

                    @Override
                    public void onUiThread( Exception e )
                    {
                        // Set before either branch, so a failed load still lets later onResume
                        // calls build cards.
                        ready = true;

                        if (e == null) {
                            onCreateCards();
                        } else {
                            onEntityLoaderException(e);
                        }
                    }
                });
            } else {
                // No load needed; onResume, which follows onViewCreated, then builds the first
                // cards.
                ready = true;
            }
        }
    }

    @Override
    public void onHiddenChanged( boolean hidden )
    {
        super.onHiddenChanged(hidden);

        if ( !hidden) {
            // Showing the fragment again clears the flag, so cards react to clicks again.
            chainCalled = false;
        }
    }

    @Override
    public void chain( Fragment child, String tag )
    {
        // Set before delegating, so clicks are blocked while the chained child is shown.
        chainCalled = true;
        super.chain(child, tag);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (this.ready) {
            clearCards();
            onCreateCards();
        }
    }

    public void clearCards()
    {
        // Clears only the list; card ids continue from cardLastId.
        this.cardItems.clear();
        this.recyclerView.getAdapter().notifyDataSetChanged();
    }


    public CardItem add(Drawable image, CharSequence text)
    {
        return addCard(image, text, null);
    }

    public CardItem addCard(Drawable image, CharSequence text, Object tag)
    {
        CardItem cardItem = new CardItem();

        // Pre-increment makes the first id 1.
        cardItem.id = ++this.cardLastId;
        cardItem.tag = tag;
        cardItem.image = image;
        cardItem.labelText = text;

        this.cardItems.add(cardItem);

        // Before ready, cards are only collected; the adapter is refreshed once after each later
        // add.
        if (this.ready) {
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }

        return cardItem;
    }

    public CardItem addCard(Bitmap image, CharSequence text, Object tag)
    {
        Drawable imageDrawable = new BitmapDrawable(getResources(), image);
        return addCard(imageDrawable, text, tag);
    }

    public CardItem addCard(int imageResourceId, CharSequence text)
    {
        return addCard(getResources().getDrawable(imageResourceId), text, null);
    }

    public CardItem addCard(int imageResourceId, CharSequence text, Object tag)
    {
        return addCard(getResources().getDrawable(imageResourceId), text, tag);
    }

    public CardItem addCard(int imageResourceId, Object tag, int textResourceId, Object... textArgs)
    {
        return addCard(getResources().getDrawable(imageResourceId), getResources().getString(textResourceId, textArgs), tag);
    }

    public CardItem addCard(Bitmap image, Object tag, int textResourceId, Object... textArgs)
    {
        Drawable imageDrawable = new BitmapDrawable(getResources(), image);
        return addCard(imageDrawable, getResources().getString(textResourceId, textArgs), tag);
    }

    public void onItemClick(final CardItem card)
    {

    }

    // Called after the default binding of image, label and click listener, so subclasses can
    // adjust or override them.
    public void render(CardViewHolder viewHolder)
    {

    }

    public abstract void onInit(Bundle bundle);

    public abstract void onCreateCards();

    public void onEntityLoaderException(Exception e)
    {
        e.printStackTrace();
    }

    public void setNumberOfColumns(int columns)
    {
        this.numberOfColumns = columns;
    }

    public void setItemOffsetId(@DimenRes int itemOffsetId)
    {
        this.itemOffsetId = itemOffsetId;
    }

    public void setImageOnBackground(boolean imageOnBackground)
    {
        this.imageOnBackground = imageOnBackground;
    }

    public void setNumberOfVisibleRows(int visibleRows) {
        this.numberOfVisibleRows = visibleRows;
    }

    public void setLabelGravity(int gravity)
    {
        this.labelGravity = gravity;
    }

    public void setItemResourceId(int itemResourceId)
    {
        this.itemResourceId = itemResourceId;
    }

    // Filters are passed straight to the entity loader's load call together with the bean classes.
    public void setEntityLoaderParams(Class[] beanClasses, String ... filters)
    {
        this.beanClasses = asBeanClassArray(beanClasses);
        this.entityLoaderFilters = filters;
    }

    public void setEntityLoaderParams(Class<? extends SBBean> beanClass, String ... filters)
    {
        this.beanClasses = asBeanClassArray(beanClass);
        this.entityLoaderFilters = filters;
    }

    public void setCustomCardLayout( @LayoutRes int customCardLayout )
    {
        this.customCardLayout = customCardLayout;
    }

    public int getNumberOfColumns()
    {
        return numberOfColumns;
    }

    public class CardAdapter extends RecyclerView.Adapter<CardViewHolder>
    {



        @Override
        public CardViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
        {
            int viewLayoutId;

            // A custom layout must also provide card_item_content, card_image, card_label and
            // card_image_progress, since they are looked up without a null check below.
            if (customCardLayout == null) {
                viewLayoutId = imageOnBackground ? R.layout._fragment_base_card_item_frame : R.layout._fragment_base_card_item_linear;
            } else {
                viewLayoutId = customCardLayout;
            }


            View view = getLayoutInflater(new Bundle()).inflate(viewLayoutId, parent, false);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            ViewGroup viewContent = (ViewGroup) view.findViewById(R.id.card_item_content);

            // The item content layout is nested inside the card's content container.
            viewContent.addView(getLayoutInflater(new Bundle()).inflate(itemResourceId, parent, false));

            CardViewHolder viewHolder = new CardViewHolder(view);
            viewHolder.image = (ImageView) view.findViewById(R.id.card_image);
            viewHolder.label = (TextView) view.findViewById(R.id.card_label);
            viewHolder.imageProgress = (ProgressBar) view.findViewById(R.id.card_image_progress);

            viewHolder.image.setAdjustViewBounds(true);
            viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if(((ViewGroup) viewHolder.label.getParent()).getLayoutParams() instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) ((ViewGroup) viewHolder.label.getParent()).getLayoutParams()).gravity = labelGravity;
            } else {
                ((LinearLayout.LayoutParams) ((ViewGroup) viewHolder.label.getParent()).getLayoutParams()).gravity = labelGravity;
            }

            ((LinearLayout)viewHolder.label.getParent()).setGravity(labelGravity);

            // Card height: fragment height split by visible rows, minus top and bottom offset
            layoutParams.height = (getView().getHeight() / numberOfVisibleRows) - (itemOffsetPixel * 2);

            // With a 1200 px fragment, 4 visible rows and an 8 px offset, the card height is 300
            // minus 16, which is 284 px; the minimum height keeps the card from shrinking below
            // that. This needs the fragment to be laid out already and numberOfVisibleRows to be
            // nonzero.
            view.setMinimumHeight(layoutParams.height);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder( CardViewHolder cardViewHolder, int position )
        {
            CardItem cardItem = cardItems.get(position);
            cardViewHolder.item = cardItem;
            cardViewHolder.image.setImageDrawable(cardItem.image);
            cardViewHolder.label.setText(cardItem.labelText);
            // Only the image takes clicks, not the whole card.
            cardViewHolder.image.setOnClickListener(new CardClickListener(cardItem));

            render(cardViewHolder);
        }

        @Override
        public int getItemCount()
        {
            return cardItems.size();
        }
    }

    // Holds the card's views and the CardItem bound last; the view field is the inflated card
    // root.
    public class CardViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;
        public TextView label;
        public ProgressBar imageProgress;
        public View view;
        public CardItem item;

        public CardViewHolder( View itemView )
        {
            super(itemView);
            this.view = itemView;
        }
    }

    public class CardClickListener implements View.OnClickListener
    {
        private CardItem item;

        CardClickListener(CardItem item)
        {
            this.item = item;
        }

        @Override
        public void onClick( View v )
        {
            // Clicks are ignored while a chained child fragment is active.
            if (chainCalled == false) {
                onItemClick(item);
            }
        }
    }

    // Card data created only by addCard; label and image are read by the adapter, and id and tag
    // are exposed to subclasses.
    public class CardItem
    {
        private Integer id;
        private Object tag;
        private CharSequence labelText;
        private Drawable image;

        public Integer getCardId()
        {
            return this.id;
        }

        public Object getTag()
        {
            return this.tag;
        }
    }
}
