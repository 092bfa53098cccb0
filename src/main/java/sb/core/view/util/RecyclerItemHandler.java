package sb.core.view.util;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Interface para criar adaptadores para coleções Android.
 */
public interface RecyclerItemHandler <T extends RecyclerView.ViewHolder>{

	/**
	 * Number of items to show.
	 */
	int count();
	/**
	 * Fills the holder for the item at position.
	 */
	void render(Context activity, T holder, int position);
}
