/*
 * Base RecyclerView adapter that inflates one item layout per row, tracks selected rows in a
 * Multiselector, and runs a contextual action mode whose menu holds the registered actions
 * (AcaoItem). A tap routed to onItemSelected toggles a row's selection. The first selection starts
 * the action mode, and each action's validator then decides whether that action is shown.
 * Finishing the mode, whether through clearSelections, an action click or the system, reaches
 * onDestroyActionMode, which clears every selection. Actions added before the mode exists are put
 * into its menu when it is created, and later ones are added at once.
 */
package sb.core.view.util;

import android.app.Activity;
import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sb.core.R;
import sb.core.view.AcaoItem;
import sb.core.view.support.DumbSelectionValidator;

public abstract class CollectionAdapter extends RecyclerView.Adapter<CollectionItemHolder> {
    /**
     * Protected so subclasses can read or change selection state directly. Selections store both
     * an id and an adapter position.
     */
    protected Multiselector multiselector = new Multiselector();
    private List<AcaoItem> acaoList = new ArrayList<>();
    private Activity activity;
    private ActionMode actionMode;
    private Menu contextualMenu;
    /**
     * Must point to a layout; inflation unboxes it.
     */
    private Integer itemResLayout;
    private ChoiceMode choiceMode;
    private ItemPositionListener itemPositionListener;


    public CollectionAdapter(Activity activity, @LayoutRes int itemResLayout) {
        this.activity = activity;
        this.itemResLayout = itemResLayout;
        this.choiceMode = ChoiceMode.SINGLE_SELECTION;
    }

    @Override
    public CollectionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemResLayout, parent, false);
        CollectionItemHolder vh = new CollectionItemHolder(v);
        // Views are found by fixed ids and are null if the layout lacks them. onItemSelected reads
        // mainImage's tag, so layouts used with selection need that view.
        vh.mainImageContainer = (ViewGroup) v.findViewById(R.id.collection_item_mainimage_container);
        vh.itemContent = (ViewGroup) v.findViewById(R.id.collection_item_content);
        vh.mainImage = (ImageView) v.findViewById(R.id.collection_item_mainimage);
        vh.mainText = (TextView) v.findViewById(R.id.collection_item_maintext);
        vh.mainImageProgressBar = (ProgressBar) v.findViewById(R.id.collection_item_mainimage_progress);
        // Stores the holder on the row view so code that only has the View can reach it.
        v.setTag(vh);
        return vh;
    }

    @CallSuper
    @Override
    public void onBindViewHolder(CollectionItemHolder holder, int position) {
        if(itemPositionListener != null) itemPositionListener.onPositionChanged(this, position);
        // A selected item rebound at a new position gets its stored position refreshed, so
        // _clearSelections later notifies the right rows.
        if(multiselector.isSelected(holder.uid)) {
            multiselector.setSelected(holder.uid, holder.getAdapterPosition(), true);
        }
    }

    public AcaoItem adicionarAcao(int id, String descricao, int iconeId, View.OnClickListener click, SelectionValidator validator) {
        AcaoItem acao = new AcaoItem(id,descricao,iconeId,click,validator);
        acaoList.add(acao);
        // The first action makes rows selectable and rebinds everything. Later actions skip the
        // full refresh.
        if(!multiselector.isSelectable()) {
            multiselector.setSelectable(true);
            notifyDataSetChanged();
        }
        // With no open action mode, the action is registered later by onCreateActionMode.
        if(contextualMenu != null) registerAcao(acao);
        return acao;
    }

    public AcaoItem adicionarAcao(int id, String descricao, int iconeId, View.OnClickListener click) {
        return adicionarAcao(id, descricao, iconeId, click, new DumbSelectionValidator());
    }

    private void registerAcao(final AcaoItem acao) {
        // The action id serves as both item id and order, so actions appear sorted by id.
        MenuItem acaoMenuItem = contextualMenu.add(0,acao.getId(),acao.getId(), acao.getDescricao());
        acaoMenuItem.setIcon(activity.getResources().getDrawable(acao.getIconeId()));
        acaoMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        acaoMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The action's listener receives a null View.
                acao.getClick().onClick(null);
                // Finishing the mode triggers onDestroyActionMode, which clears the selections.
                clearSelections();
                return true;
            }
        });
    }

    protected void onItemSelected(CollectionItemHolder holder) {
        if(choiceMode != ChoiceMode.NO_SELECTION) {
            String id = String.valueOf(holder.uid);
            // In single mode, tapping B while A is selected clears A first. Tapping A again skips
            // the clear, so A toggles off.
            if (choiceMode == ChoiceMode.SINGLE_SELECTION && multiselector.size() >= 1 && !multiselector.isSelected(id)) _clearSelections();
            multiselector.setSelected(id, holder.getAdapterPosition(), !multiselector.isSelected(id));
            holder.itemView.setActivated(multiselector.isSelected(id));
            if (multiselector.isSelected(id)) {
                if (actionMode == null) {
                    // The loop below relies on contextualMenu having been set by
                    // onCreateActionMode.
                    actionMode = activity.startActionMode(new AcaoListenerCallback());
                }
                for (AcaoItem acao : acaoList) {
                    MenuItem acaoMenuItem = contextualMenu.findItem(acao.getId());
                    // Visibility is judged only against the row just selected: its view, position
                    // and main image tag.
                    boolean visible = acao.getSelectionValidator().onSelection(holder.itemView, holder.getAdapterPosition(), holder.mainImage.getTag());
                    acaoMenuItem.setVisible(visible);
                }
            } else if (multiselector.size() == 0 && actionMode != null) actionMode.finish();
            notifyItemChanged(holder.getAdapterPosition());
        }
    }

    private void _clearSelections() {
        // Positions are collected before clearing because the lookup needs the stored entries.
        List<Integer> posicoes = new ArrayList<>();
        for(Object id:multiselector.getSelectedIds()) {
            int pos = multiselector.getPositionById(id);
            posicoes.add(pos);
        }
        multiselector.clearSelections();
        for (int pos:posicoes) {
            notifyItemChanged(pos);
        }
    }

    public void clearSelections() {
        if(actionMode != null) {
            actionMode.finish();
        }
    }

    private class AcaoListenerCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            CollectionAdapter.this.contextualMenu = menu;
            for(AcaoItem acao:acaoList) registerAcao(acao);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Reset before clearing so the next selection opens a fresh mode.
            actionMode = null;
            _clearSelections();
        }
    }

    public void setItemResLayout(int itemResLayout) {
        this.itemResLayout = itemResLayout;
    }

    public Integer getItemResLayout() {
        return itemResLayout;
    }

    public void setChoiceMode(ChoiceMode choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setItemChecked(Object idItem) {
        // The position is unknown here, so -1 is stored. onBindViewHolder stores the real one if a
        // bound holder's uid matches.
        multiselector.setSelected(idItem, -1, true);
    }

    public boolean isItemChecked(Object idItem) {
        return multiselector.isSelected(idItem);
    }

    public Object[] getCheckedItemsIds() {
        return multiselector.getSelectedIds();
    }

    public List<AcaoItem> getAcaoList() {
        return acaoList;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setAcaoList(List<AcaoItem> acaoList) {
        // Replaces the list by reference. Unlike adicionarAcao, it neither rebinds rows nor adds
        // items to an open menu.
        this.acaoList = acaoList;
        if(!multiselector.isSelectable() && acaoList.size() > 0) multiselector.setSelectable(true);
    }

    public void setItemPositionListener(ItemPositionListener itemPositionListener) {
        this.itemPositionListener = itemPositionListener;
    }

    public interface ItemPositionListener {
        /**
         * Called on every bind with the position being bound.
         */
        public void onPositionChanged(CollectionAdapter adapter, int position);
    }
}
