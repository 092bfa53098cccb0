/*
 * Holds the views of one collection item, filled by CollectionAdapter.onCreateViewHolder, plus the
 * uid of the row it currently shows.
 */
package sb.core.view.util;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class CollectionItemHolder extends RecyclerView.ViewHolder {

    /**
     * Selection key; the cursor adapter sets it from the row's first column on each bind.
     */
    public Object uid;
    public ViewGroup mainImageContainer;
    public ImageView mainImage;
    public TextView mainText;
    public ViewGroup itemContent;
    public ProgressBar mainImageProgressBar;
    public SwipeLayout swipeLayout;
    public List<View> botoesLaterais = new ArrayList<>();

    public CollectionItemHolder(View view) {
        super(view);
    }
}
