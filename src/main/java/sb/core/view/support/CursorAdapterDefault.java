/*
 * Renders each cursor row as a swipeable list item with optional side buttons, a round letter
 * avatar and a line of text taken from a TemplateItem or, without one, from the first column.
 * Registered actions make rows selectable by long-click or an avatar tap; selecting starts an
 * ActionMode whose menu holds one item per action, shown or hidden by that action's
 * SelectionValidator. newView builds the ViewHolder and side buttons once per view, and bindView
 * refreshes them for each row. The ListView's single checked position, actionMode and
 * contextualMenu are the state that the selection methods and the action-mode callback share.
 */
package sb.core.view.support;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import androidx.annotation.LayoutRes;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.CursorSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

import sb.core.R;
import sb.core.view.AcaoItem;
import sb.core.view.BarraFiltro;
import sb.core.view.BaseFragment;
import sb.core.view.BotaoItem;
import sb.core.view.RenderizadorItem;
import sb.core.view.util.SelectionValidator;
import sb.core.view.util.TemplateItem;

public class CursorAdapterDefault extends CursorSwipeAdapter {

	protected static final String TAG = CursorAdapterDefault.class.getSimpleName();
	/**
	 * Background of a checked row; as an ARGB int its top byte 0x99 leaves it partly see-through.
	 */
	private static final int HIGHLIGHT_COLOR = 0x999BE6FF;

	private List<AcaoItem> acaoList = new ArrayList<AcaoItem>();
	/**
	 * Read only in newView, so buttons added after rows are inflated appear only on views inflated
	 * later; reused views keep the set they were built with.
	 */
	private List<BotaoItem> botaoItemList = new ArrayList<BotaoItem>();
	private LayoutInflater inflater;
	/**
	 * Null whenever no action mode is running; onDestroyActionMode resets it.
	 */
	private ActionMode actionMode;
	/**
	 * Stays null until onCreateActionMode first runs, which is why adicionarAcao and setAcaoList
	 * check it before registering.
	 */
	private Menu contextualMenu;
	private BaseFragment fragment;
	private TemplateItem template;
	private int itemResLayout;
	private RenderizadorItem renderizador;
	private ListView listv;

	/**
	 * Colours come from the label, so equal labels get the same avatar colour.
	 */
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();

	/**
	 * Per-row cache stored as the row view's tag by newView and read back by bindView,
	 * onRowSelection and onDestroyActionMode; tag holds the first column as a string, or -1 when
	 * the cursor has no columns.
	 */
	public class ViewHolder {
		public View view;
		public ImageView imagemEsquerda;
		private Object tag;
		public SwipeLayout swipeLayout;
		public List<View> botoesLaterais = new ArrayList<View>();
		public ProgressBar carregandoImagemEsquerda;
		public TextView texto;

		public Object getTag() {
			return tag;
		}
	}

	/**
	 * Flag 0 keeps the base adapter from registering a content observer; the list is set to single
	 * choice because selection relies on one checked position.
	 */
	public CursorAdapterDefault(Context context, Cursor cursor, TemplateItem template, BaseFragment fragment, ListView listv, @LayoutRes int itemResLayout, RenderizadorItem renderizador) {
		super(context, cursor, 0);

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.template = template;
		this.fragment = fragment;
		this.renderizador = renderizador;
		this.listv = listv;
		this.itemResLayout = itemResLayout;
		this.listv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * Takes effect the next time rows are bound.
	 */
	public void setTemplate(String template) {
		this.template = new TemplateItem(template);
	}

	public void bindView(View view, Context context, Cursor cursor) {


		final ViewHolder vh = (ViewHolder) view.getTag();
		// Rows can only be swiped open when the view was built with at least one side button.
		vh.swipeLayout.setSwipeEnabled(vh.botoesLaterais.size() > 0);
		for (final View v : vh.botoesLaterais) {
			BotaoItem item = (BotaoItem) v.getTag();
			ImageView iv = (ImageView) v.findViewById(R.id.base_list_item_slider_opt_icon);
			TextView tv = (TextView) v.findViewById(R.id.base_list_item_slider_opt_text);
			v.setOnClickListener(item.getClickListener());

			if (item.getCor() != null)
				v.setBackgroundColor(item.getCor());

			if (item.getTexto() != null) {
				tv.setText(item.getTexto());
				tv.setVisibility(View.VISIBLE);
			} else
				tv.setVisibility(View.GONE);

			if (item.getIconeId() > 0) {
				// The drawable is reloaded only when the id cached in the ImageView tag differs,
				// so reused views that already show the icon skip it.
				if (iv.getTag() == null || item.getIconeId() != (Integer) iv.getTag()) {
					iv.setImageDrawable(context.getResources().getDrawable(item.getIconeId()));
					iv.setTag(item.getIconeId());
				}
				iv.setVisibility(View.VISIBLE);
			} else
				iv.setVisibility(View.GONE);

		}

		Log.d(TAG, "bindView - template: "+template);
		if (template == null) {
			// Without a template the first column is shown, and a cursor with no columns gets a
			// fixed text instead.
			vh.texto.setText(cursor.getColumnCount() > 0 ? cursor.getString(0) : "!ERRO!");
		} else
			vh.texto.setText(template.format(cursor));

		// Runs after the text is set because the avatar letter comes from it; checked state is
		// read from the ListView, not the cursor.
		updateCheckedState(view, this.listv.isItemChecked(cursor.getPosition()), vh.texto.getText().toString());
		DisplayMetrics metrics = new DisplayMetrics();
		fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The screen width less 50 pixels and, when the avatar is visible, its width: a 1080 px
		// screen with a 120 px avatar gives 1080 - 50 - 120 = 910.
		int largura = metrics.widthPixels - 50;

		if (vh.imagemEsquerda.getVisibility()!=View.GONE)
			largura -= vh.imagemEsquerda.getLayoutParams().width;

		vh.texto.setMaxWidth(largura);
		vh.texto.setWidth(largura);
		vh.tag = cursor.getColumnCount() > 0 ? cursor.getString(0) : -1;
		// This tag is what onRowSelection passes to each action's validator and what an action
		// click receives.
		vh.imagemEsquerda.setTag(cursor.getColumnCount() > 0 ? cursor.getString(0) : -1);
        Typeface tpRegularText = Typeface.createFromAsset(context.getAssets(), "fonts/roboto-light.ttf");

        vh.texto.setTypeface(tpRegularText);
		// Rebound on every bind so the listener carries this row's current position.
		vh.imagemEsquerda.setOnClickListener(new SelecaoClickListener(view, cursor.getPosition()));
		// Called last so the renderer can override anything set above.
		renderizador.OnRenderizarItem(vh, context, cursor);

	}

	/**
	 * Turns an avatar tap into a selection toggle for its row.
	 */
	private class SelecaoClickListener implements View.OnClickListener {
		private View rowView;
		private int position;

		public SelecaoClickListener(View rowView, int position) {
			this.rowView = rowView;
			this.position = position;
		}

		@Override public void onClick(View v) {
			Log.d(TAG, "OnClick esquerda View: " + v);
			if (v != rowView) {                   //nunca mande clicks diretamente para a linha selectionavel
				// Long-click is switched on only once actions exist, so it also serves as the flag
				// that selection is possible.
				if (listv.isLongClickable())
					onRowSelection(rowView, position);
			}
		}
	}

	/**
	 * Inflates the swipe layout, adds one side-button view per BotaoItem into the slider and
	 * stores the holder as the row tag, which bindView relies on being present.
	 */
	public View newView(Context context, final Cursor cursor, ViewGroup parent) {
		final SwipeLayout v = (SwipeLayout) inflater.inflate(itemResLayout, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.swipeLayout = v;
		for (final BotaoItem item : botaoItemList) {
			final View view;
			view = inflater.inflate(R.layout._base_list_item_slider_opt, v, false);
			holder.botoesLaterais.add(view);
			// The BotaoItem rides on the button view so bindView can restyle it from the tag.
			view.setTag(item);
			((ViewGroup) v.findViewById(R.id.base_list_item_slider)).addView(view);
			// The swipe marker shows only on rows built with at least one button.
			v.findViewById(R.id.base_list_item_swipe_marker).setVisibility(View.VISIBLE);
			view.setOnClickListener(item.getClickListener());
		}

		holder.imagemEsquerda = (ImageView) v.findViewById(R.id.base_list_item_imagemesquerda3);
		holder.texto = (TextView) v.findViewById(R.id.base_list_item_texto);
		holder.carregandoImagemEsquerda = ((ProgressBar) v.findViewById(R.id.base_list_item_imagemEsquerdaProgress));
		v.setTag(holder);
		holder.view = v;
		holder.imagemEsquerda.setTag(cursor.getColumnCount() > 0 ? cursor.getString(0) : -1);
		return v;
	}

	/**
	 * Checked rows get a blank grey avatar, the highlight background and the check icon; others
	 * get the label's first character, e.g. "zebra" gives "z", on a colour derived from the label,
	 * or a blank when the label is empty.
	 */
	private void updateCheckedState(View view, boolean checked, String label) {
		ImageView image = (ImageView) view.findViewById(R.id.base_list_item_imagemesquerda3);
		ImageView check = (ImageView) view.findViewById(R.id.base_list_item_imagemcheckesquerda);
		if (checked) {
			image.setImageDrawable(mDrawableBuilder.build(" ", 0xff616161));
			view.setBackgroundColor(HIGHLIGHT_COLOR);

			check.setVisibility(View.VISIBLE);

		} else {
			image.setImageDrawable(mDrawableBuilder.build(label.isEmpty() ? " " : label.charAt(0) + "", mColorGenerator.getColor(label)));
			view.setBackgroundColor(Color.TRANSPARENT);
			check.setVisibility(View.GONE);
		}

	}

	private void registerAcao(final AcaoItem acao) {
		// The action id is used as both item id and order, so items sort by id; onRowSelection
		// finds them again by that id.
		MenuItem item = contextualMenu.add(Menu.NONE, acao.getId(), acao.getId(), acao.getDescricao());
		item.setIcon(fragment.getContext().getResources().getDrawable(acao.getIconeId()));
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override public boolean onMenuItemClick(MenuItem item) {
				//gambiarra para recarregar o layout
				View v = listv.getChildAt(listv.getCheckedItemPosition() - listv.getFirstVisiblePosition());
				if (v == null) {
					v = listv.getAdapter().getView(listv.getCheckedItemPosition(), null, listv);
				}
				// The action receives the avatar ImageView, whose tag holds the row's first
				// column.
				acao.getClick().onClick(v.findViewById(R.id.base_list_item_imagemesquerda3));
				// Finishes the action mode when one is running, or else clears the choices
				// directly.
				clearSelections();
				return true;
			}
		});
	}

	/**
	 * Seta uma barra de filtro para ser mostrada na lista
	 */
	public void showFilterBar(final BarraFiltro barraFiltro) {
		// contextualMenu here is the menu that onCreateActionMode stored for the new mode; its
		// action items are cleared so that only the filter item, id and order 12, remains, always
		// shown.
		Activity activity = fragment.getActivity();
		actionMode = activity.startActionMode(new AcaoListenerCallback());
		contextualMenu.clear();
		MenuItem itemFiltro = contextualMenu.add(Menu.NONE, 12, 12, "");
		itemFiltro.setActionProvider(new BarraFiltroActionProvider(mContext, barraFiltro));
		itemFiltro.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	/**
	 * Side buttons are read only when rows are inflated, so these overloads must be called before
	 * the list builds its views.
	 */
	public BotaoItem adicionarBotaoLateral(int iconeId, int cor, int descricao, CharSequence character, View.OnClickListener listener) {
		BotaoItem item = new BotaoItem(iconeId, cor, character, descricao);
		item.setClickListener(listener);
		botaoItemList.add(item);
		return item;
	}

	public BotaoItem adicionarBotaoLateral(int iconeId, int cor, int descricao, View.OnClickListener listener) {
		BotaoItem item = new BotaoItem(iconeId, cor, descricao);
		item.setClickListener(listener);
		botaoItemList.add(item);
		return item;
	}

	public BotaoItem adicionarBotaoLateral(int iconeId, int cor, CharSequence character, View.OnClickListener listener) {
		BotaoItem item = new BotaoItem(iconeId, cor, character);
		item.setClickListener(listener);
		botaoItemList.add(item);
		return item;
	}

	/**
	 * The first action switches on long-click with a listener that toggles selection; later
	 * actions skip this. When a contextual menu already exists, the action is also added to it at
	 * once.
	 */
	public AcaoItem adicionarAcao(int id, String descricao, int iconeId, View.OnClickListener listener, SelectionValidator selectionValidator) {
		AcaoItem item = new AcaoItem(id, descricao, iconeId, listener, selectionValidator);
		acaoList.add(item);
		if (!listv.isLongClickable()) {
			listv.setLongClickable(true);
			listv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					onRowSelection(view, position);
					return true;
				}
			});
		}
		if (contextualMenu != null)
			registerAcao(item);
		return item;
	}

	public AcaoItem adicionarAcao(int id, String descricao, int iconeId, View.OnClickListener listener) {
		return adicionarAcao(id, descricao, iconeId, listener, new DumbSelectionValidator());
	}

	/**
	 * Tapping the checked row unchecks it and ends the action mode; any other row becomes the only
	 * checked one, an action mode starts if none is running, and each action's item is shown or
	 * hidden by its validator. With no actions only a toast is shown.
	 */
	private void onRowSelection(View rowView, int position) {
		if (acaoList.size() > 0) {
			if (listv.isItemChecked(position)) {
				listv.setItemChecked(position, false);
				actionMode.finish();
			} else {
				listv.clearChoices();
				listv.setItemChecked(position, true);
				if (actionMode == null) {
					Activity activity = fragment.getActivity();
					// Walks up to the outermost parent activity and starts the action mode there.
					while (activity.getParent() != null)
						activity = activity.getParent();
					actionMode = activity.startActionMode(new AcaoListenerCallback());
				}
				for (AcaoItem acao : acaoList) {
					// findItem relies on registerAcao having added an item with the action's id.
					contextualMenu.findItem(acao.getId()).setVisible(acao.getSelectionValidator().onSelection(rowView, position, ((ViewHolder)rowView.getTag()).imagemEsquerda.getTag()));
				}
			}
			updateCheckedState(rowView, listv.isItemChecked(position), ((ViewHolder) rowView.getTag()).texto.getText().toString());
		} else
			Toast.makeText(rowView.getContext(), "Sem ações para essa lista.", Toast.LENGTH_LONG).show();
	}

	/**
	 * With an action mode running, finishing it calls onDestroyActionMode, which nulls actionMode
	 * and calls back here to take the clearing branch.
	 */
	public void clearSelections() {
		if (actionMode == null) {
			listv.clearChoices();
			listv.deferNotifyDataSetChanged();
			listv.invalidate();
		} else {
			actionMode.finish();
		}

	}

	private class AcaoListenerCallback implements ActionMode.Callback {

		@Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Kept so registerAcao and showFilterBar can add items to this menu.
			contextualMenu = menu;
			for (AcaoItem acao : acaoList)
				registerAcao(acao);

			return true;
		}

		@Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Clicks are handled by the listener that registerAcao sets on each item.
			return false;
		}

		@Override public void onDestroyActionMode(ActionMode mode) {
			// Resets the look of the checked row, rebuilding its view through the adapter if it is
			// off screen, before the selection is cleared.
			if (listv.getCheckedItemPosition() >= 0) {
				View v = listv.getChildAt(listv.getCheckedItemPosition() - listv.getFirstVisiblePosition());
				if (v == null) {
					v = listv.getAdapter().getView(listv.getCheckedItemPosition(), null, listv);
				}
				ViewHolder holder = (ViewHolder) v.getTag();
				updateCheckedState(holder.view, false, holder.texto.getText().toString());
			}
			// Must be nulled before clearSelections, or that call would try to finish this mode
			// again instead of clearing the choices.
			actionMode = null;
			clearSelections();
		}

	}

	/**
	 * Long-click is enabled only for a non-empty list; when a menu already exists, every action in
	 * the new list is registered into it.
	 */
	public void setAcaoList(List<AcaoItem> acaoList) {
		this.acaoList = acaoList;
		if (!listv.isLongClickable() && acaoList.size() > 0) {
			listv.setLongClickable(true);
			listv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					onRowSelection(view, position);
					return true;
				}
			});
		}
		if (contextualMenu != null)
			for (AcaoItem acao : acaoList)
				registerAcao(acao);
	}

	public List<AcaoItem> getAcaoList() {
		return acaoList;
	}

	public void setBotaoItemList(List<BotaoItem> botaoItemList) {
		this.botaoItemList = botaoItemList;
	}

	public List<BotaoItem> getBotaoItemList() {
		return botaoItemList;
	}

	/**
	 * Overridden with an empty body, so the swipe adapter's close-all does nothing here.
	 */
	@Override public void closeAllItems() {
	}

	/**
	 * Every row uses the same root id for its swipe layout, whatever the position.
	 */
	@Override public int getSwipeLayoutResourceId(int position) {
		return R.id.base_list_item_rootlayout;
	}

	public void onPause() {
		if (actionMode != null) {
			// All action items sit in group Menu.NONE, so this disables every one before finishing
			// the mode, which runs onDestroyActionMode and clears the selection.
			actionMode.getMenu().setGroupEnabled(Menu.NONE, false);
			actionMode.finish();
		}
	}
}
