/*
 * Base fragment that ties a screen to activity-level widgets and to the app's binding and loading
 * services. It places a floating action button in an activity container and shares one options
 * menu with its parent fragments. It resolves %-style filter expressions through a BindManager and
 * loads entities off the UI thread. It also caches downloaded files until destroy and posts
 * toasts, alerts, confirmations and progress tasks to the UI thread. onAttach must run first,
 * because it creates the BindManager and finds the button container. A ViewFactory must be set
 * before any button is added, since each rebuild of the button in onViewCreated, onResume and
 * onHiddenChanged goes through it. App events arrive through the SBApplication registration made
 * in the constructor and are handed to handleEvent on the UI thread.
 */
package sb.core.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindManager;

import org.apache.commons.io.FileUtils;

import sb.core.R;
import sb.core.bean.EntityLoader;
import sb.core.bean.SBBean;
import sb.core.foundation.AppEvent;
import sb.core.foundation.SBApplication;
import sb.core.foundation.SBEventListener;
import sb.core.util.AsyncRunnable;
import sb.core.util.ExecutionDelegate;
import sb.core.util.ProgressAsyncTask;
import sb.core.view.util.ComboWrapper;
import sb.core.view.util.HtmlTemplateItem;
import sb.core.view.util.ViewUtils;

public class BaseFragment extends Fragment implements BindListener, SBEventListener {

	/**
	 * Answers java.net password challenges with one fixed username and password; when host is set,
	 * it answers only requests whose host matches it, ignoring case.
	 */
	public static class CustomAuthenticator extends Authenticator {
		String username = null;
		String password = null;
		String host = null;

		public CustomAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}

		// Called when password authentication is needed
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// With host left null, every requesting host receives the credentials; any other host
			// gets null, so no credentials are offered.
			if (host != null && !host.equalsIgnoreCase(getRequestingHost())) {
				return null;
			}
			return new PasswordAuthentication(username, password.toCharArray());
		}
	}

	private static final String TAG = "BaseFragment";
	private BindManager bindManager;
	private EntityLoader entityLoader;

	/**
	 * Kept so the button can be rebuilt each time the view is recreated or shown again; fab itself
	 * is a fresh view after each rebuild.
	 */
	private FabInfo fabInfo;
	protected FloatingActionButton fab;
	/**
	 * Activity view with id static_space, found in onAttach; the button lives here rather than in
	 * this fragment's layout, so it must be removed and hidden explicitly.
	 */
	private ViewGroup fabContainer;
	private Menu menu;
	@SuppressWarnings("FieldCanBeLocal")
	private ViewUtils viewUtils;
	/**
	 * Maps URL.toString() to the downloaded temp file; onDestroy deletes every file in it.
	 */
	private Map<String, File> fileCache = new HashMap<String, File>();

	private boolean fragmentLoaded = false;

	/**
	 * Matches "%b" plus letters, digits, '_' or '.', closed by '%', when not preceded by another
	 * '%'; for example "id = %bcliente.id%" yields the match "%bcliente.id%".
	 */
	private static Pattern bindingPattern = Pattern.compile("(?<!%)%b[a-zA-Z0-9_.]+%");
	AQuery aquery = new AQuery(getContext());

	private ViewFactory viewFactory;
	private List<OpcaoItem> opcoes = new ArrayList<>();

	/**
	 * Registration makes onEvent receive application events; the matching unregister happens only
	 * in finalize.
	 */
	public BaseFragment() {
		aquery = new AQuery(getContext());
		SBApplication.registerEventListener(this);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	/**
	 * The button sits in the activity container, so it has to be taken out here or it would
	 * outlive this view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (getView() != null) {
			if (fab != null) {
				fabContainer.removeView(fab);
			}
		}
	}

	/**
	 * Only the fragment holding fabInfo builds a button; child fragments hand theirs to the parent
	 * through addFloatingButton.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// preparing the floating button. The function addFloatingButton registers the
		// fab, and showFAB() shows the
		// button on onResume

		if (fabInfo != null) {
			_addFloatingButton(fabInfo);
			fab.hide();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The button is rebuilt on every resume, so a view recreated while paused still gets a
		// fresh one.
		if (fabInfo != null) {
			_addFloatingButton(fabInfo);
			showFAB();
		}

		// Only a top-level fragment controls the tab strip and soft input mode; children leave
		// both to their parent.
		if (getParentFragment() == null) {
			// ocultar as abas se esse fragment não possui outro como pai
			getActivity().findViewById(R.id.tabs).setVisibility(hasTabs() ? View.VISIBLE : View.GONE);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		// The activity must contain R.id.toolbarCustomContent and R.id.tabs, or these lookups fail
		// with a null pointer.
		ViewGroup toolbarCustomContent = (ViewGroup) getActivity().findViewById(R.id.toolbarCustomContent);

		View viewCustomizada = getToolbarCustomView(toolbarCustomContent);
		// Cleared on every resume so a view left by the previous fragment does not stay; a null
		// custom view leaves the area empty.
		toolbarCustomContent.removeAllViews();
		if (viewCustomizada != null) {
			toolbarCustomContent.addView(viewCustomizada);
		}

		// Fragments inside a BaseTabHostFragment skip onVisible here; every other fragment,
		// top-level or not, gets it on each resume.
		if (!(getParentFragment() instanceof BaseTabHostFragment)) {
			onVisible();
		}
	}

	@Override
	public void onPause() {
		// Hides the activity-level button so it does not stay on screen over whatever replaces
		// this fragment.
		super.onPause();
		if (getView() != null) {
			hideFAB();
		}
	}

	@Override
	public void onDestroy() {
		// Cached downloads live only as long as the fragment instance.
		super.onDestroy();
		for (File f : fileCache.values()) {
			f.delete();
		}
	}

	/**
	 * The delegate always runs against this fragment; the activity argument is not used.
	 */
	public void onDelegation(Object activity, ExecutionDelegate delegate) {
		delegate.execute(this);
	}

	@Override
	public void onDetach() {
		// Closes the soft keyboard tied to this view's window so it does not stay open after
		// detach.
		super.onDetach();
		if (getView() != null) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}

	}

	@Override
	public void onAttach(Context context) {
		// fabContainer and bindManager are only valid after this point; "this" is stored in the
		// binding context under that name.
		super.onAttach(context);
		this.fabContainer = (ViewGroup) getActivity().findViewById(R.id.static_space);
		bindManager = new BindManager(context, this);
		getBindManager().put("this", this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Shown again: the button is rebuilt only when one was built before, that is, fab is
		// non-null and fabInfo is set.
		if (hidden) {
			hideFAB();
		} else {
			if (this.fabInfo != null) {
				if (fab != null) {
					_addFloatingButton(fabInfo);
					showFAB();
				}
			}
		}
	}

	public BindManager getBindManager() {
		return bindManager;
	}

	/**
	 * The option is stored in opcoes so setUserVisibleHint can re-add it after each menu clear; it
	 * goes straight into the menu only when one is already known. The returned item lets the
	 * caller keep a handle.
	 */
	@SuppressLint("RestrictedApi")
	public OpcaoItem adicionarOpcao(CharSequence text, int icon) {
		OpcaoItem opcao = new OpcaoItem(text, icon);

		opcoes.add(opcao);
		if (!hasOptionsMenu()) {
			setHasOptionsMenu(true);
		}

		if (menu != null) {
			putOpcaoOnMenu(opcao);
		}

		return opcao;
	}

	/**
	 * A top-level fragment detaches and reattaches itself in one transaction, which destroys and
	 * recreates its view. A child asks its parent, which must be a BaseFragment. With neither a
	 * parent nor an activity, nothing happens.
	 */
	public void rebuildView() {
		if (getParentFragment() == null && getActivity() != null) {
			getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).detach(this).attach(this).commit();
		} else if (getParentFragment() != null) {
			BaseFragment parent = (BaseFragment) getParentFragment();
			parent.rebuildChild(this);
		}
	}

	/**
	 * Default handling rebuilds this parent's whole view, which in turn climbs to the top-level
	 * fragment.
	 */
	protected void rebuildChild(Fragment child) {
		rebuildView();
	}

	/**
	 * The default tag is the class's simple name, ':' and the current time in milliseconds, so
	 * chaining the same class twice gives distinct back-stack entries.
	 */
	public void chain(Fragment newFragment) {
		chain(newFragment, newFragment.getClass().getSimpleName() + ":" + new Date().getTime());
	}

	/**
	 * Opens newFragment over the top-level fragment of this chain and adds the step to the back
	 * stack, where unchain's popBackStack reverses it.
	 */
	public void chain(Fragment newFragment, String tag) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		Fragment currentFragment = this;
		// Walks up to the top-level fragment, because it is the one occupying the activity
		// container.
		while (currentFragment.getParentFragment() != null) {
			currentFragment = currentFragment.getParentFragment();
		}

		if (getView() != null) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}

		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// The new fragment goes into the container holding the top-level fragment's view; that
		// view must exist and its parent must have an id.
		transaction.add(((ViewGroup) currentFragment.getView().getParent()).getId(), newFragment, tag);
		transaction.addToBackStack(tag);
		// Hiding and detaching the top-level fragment in the same back-stack entry means a pop
		// brings it back.
		transaction.hide(currentFragment);
		transaction.detach(currentFragment);

		transaction.commit();
	}

	/**
	 * Builds the button immediately as well as keeping fabInfo for later rebuilds; fr is not used.
	 */
	public void registerFAB(Fragment fr, FabInfo fabInfo) {
		this.fabInfo = fabInfo;
		_addFloatingButton(fabInfo);
	}

	public void addFloatingButton(int drawableId, Integer cor, View.OnClickListener clickListener) {
		// A child stores the button on its direct parent, which then builds and shows it through
		// its own lifecycle.
		if (getParentFragment() == null) {
			registerFAB(this, new FabInfo(drawableId, cor, clickListener));
		} else {
			((BaseFragment) getParentFragment()).registerFAB(this, new FabInfo(drawableId, cor, clickListener));
		}
	}

	/**
	 * A null colour means no "color" entry is passed, leaving the factory's default.
	 */
	public void addFloatingButton(int drawableId, View.OnClickListener clickListener) {
		addFloatingButton(drawableId, null, clickListener);
	}

	/**
	 * Replaces the current button with a new hidden one built from fabInfo; showFAB must follow to
	 * reveal it.
	 */
	protected void _addFloatingButton(FabInfo fabInfo) {
		Map<String, Object> map = new HashMap<String, Object>();

		if (fabInfo.getBackgroundColor() != null) {
			map.put("color", fabInfo.getBackgroundColor());
		}
		// The old button is removed first so repeated rebuilds never leave two buttons in the
		// container.
		fabContainer.removeView(fab);

		if (getView() != null) {
			// The parent of this fragment's view is passed as root to the factory; without a view,
			// null is passed.
			ViewGroup rootView = (ViewGroup) getView().getParent();
			fab = viewFactory.createFloatingActionButton(getContext(), rootView, map);
		} else {
			fab = viewFactory.createFloatingActionButton(getContext(), null, map);
		}

		Drawable icon = getActivity().getResources().getDrawable(fabInfo.getDrawableId());
		fab.setImageDrawable(icon);
		fab.setOnClickListener(fabInfo.getClickListener());
		// Built hidden so callers decide when it appears with the pop_up animation.
		fab.hide();

		fabContainer.addView(fab);
	}

	public void showFAB() {
		if (fab != null) {
			fab.setVisibility(View.VISIBLE);
			fab.setClickable(true);
			// Any running hide animation is cleared first so pop_up starts from a clean state.
			fab.clearAnimation();
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_up);
			fab.startAnimation(anim);
			fab.show();
		}
	}

	public void hideFAB() {
		if (fab != null) {
			fab.clearAnimation();
			// Taps are ignored as soon as hiding starts, while the pop_down animation is still
			// running.
			fab.setClickable(false);
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_down);
			fab.startAnimation(anim);
			fab.hide();
		}
	}

	/**
	 * Pops the back stack once, after the keyboard has been dealt with: when the hide request is
	 * accepted, KeyboardStatusReceiver pops once the input method reports back. Otherwise the pop
	 * happens at once. It must run on a thread with a Looper, because the receiver's handler binds
	 * to the calling thread.
	 */
	public void unchain() {
		if (getView() != null) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isClosed = imm.hideSoftInputFromWindow(getView().getWindowToken(), 0, new KeyboardStatusReceiver(getActivity().getSupportFragmentManager()));
			if (!isClosed) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		} else {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only a top-level fragment keeps the menu here; children reach the same menu through
		// getMenu.
		if (getParentFragment() == null) {
			this.menu = menu;
		}
	}

	@Override
	@CallSuper
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		this.menu = menu;
		setUserVisibleHint(isVisible());
	}

	/**
	 * Climbs through BaseFragment parents so every child shares the top-level menu; it is null
	 * until that menu has been created.
	 */
	public Menu getMenu() {

		if (getParentFragment() instanceof BaseFragment) {
			return ((BaseFragment) getParentFragment()).getMenu();
		}

		return this.menu;
	}

	@Override
	@CallSuper
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		this.menu = getMenu();

		if (isVisibleToUser && this.menu != null) {
			this.menu.clear();
			if (getParentFragment() != null) {
				getParentFragment().onPrepareOptionsMenu(this.menu);
			}
			for (OpcaoItem op : opcoes) {
				putOpcaoOnMenu(op);
			}
		}

	}

	/**
	 * menu must be non-null; both callers check it first.
	 */
	private void putOpcaoOnMenu(OpcaoItem op) {
		menu.add(op.getText()).setIcon(op.getIcon()).setOnMenuItemClickListener(new OpcaoItemMenuItemClickListener(op)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	private class OpcaoItemMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

		private OpcaoItem opcao;

		public OpcaoItemMenuItemClickListener(OpcaoItem opcao) {
			this.opcao = opcao;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			aoSelecionarOpcao(opcao);
			// Returning false leaves the click unconsumed, so the usual options-item handling
			// still runs after the hook.
			return false;
		}
	}

	@CallSuper
	protected void aoSelecionarOpcao(OpcaoItem op) {
	}

	/**
	 * Works on an array copy, so the given list is not modified; each entry goes through
	 * solveFilterBindings.
	 */
	protected String[] solveFiltersBindings(List<String> filters) {
		String[] filtersArray = filters.toArray(new String[filters.size()]);

		for (int i = 0; i < filtersArray.length; i++) {
			filtersArray[i] = solveFilterBindings(filtersArray[i]);
		}

		return filtersArray;
	}

	public ComboWrapper wrapList(List<?> list, String valueField, String labelField) {
		return new ComboWrapper(list, valueField, labelField);
	}

	/**
	 * The value field is fixed to "UID".
	 */
	public List<ComboItem> toItemList(List<?> list, String labelField) {
		return ViewUtils.toItemList(list, "UID", labelField);
	}

	public List<ComboItem> toItemList(List<?> list, String valueField, String labelField) {
		return ViewUtils.toItemList(list, valueField, labelField);
	}

	public CharSequence[] getTextArray(int resourceId) {
		return getResources().getTextArray(resourceId);
	}

	public String[] getStringArray(int resourceId) {
		return getResources().getStringArray(resourceId);
	}

	public boolean isFileOnCache(URL url) {
		return fileCache.containsKey(url.toString());
	}

	/**
	 * Downloads each URL once per fragment and returns the cached file afterwards. Files are named
	 * "fileCache", a millisecond timestamp and a temp suffix, always ending ".jpg" whatever the
	 * content.
	 */
	public File toFile(URL url, String username, String password) throws IOException {
		String key = url.toString();
		if (!fileCache.containsKey(key)) {
			File cacheDir = getContext().getCacheDir();
			String dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());

			File tempFile = File.createTempFile("fileCache" + dateFormat, ".jpg", cacheDir);

			// Default Authenticator is process-wide, so it is installed only around the copy and
			// reset in finally, even when the copy throws.
			CustomAuthenticator authenticator = new CustomAuthenticator(username, password);
			authenticator.host = url.getHost();
			Authenticator.setDefault(authenticator);
			try {
				FileUtils.copyURLToFile(url, tempFile);
			} finally {
				Authenticator.setDefault(null);
			}

			fileCache.put(key, tempFile);
		}

		return fileCache.get(key);
	}

	/**
	 * Same caching as the authenticated variant, without installing any Authenticator.
	 */
	public File toFile(URL url) throws IOException {
		String key = url.toString();
		if (!fileCache.containsKey(key)) {
			File cacheDir = getContext().getCacheDir();
			String dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
			File tempFile = File.createTempFile("fileCache" + dateFormat, ".jpg", cacheDir);

			FileUtils.copyURLToFile(url, tempFile);

			fileCache.put(key, tempFile);
		}

		return fileCache.get(key);
	}

	public String strFormat(String format, Object... args) {
		// Locale.GERMAN gives comma decimals and dot grouping, e.g. strFormat("%.2f", 1.5) returns
		// "1,50".
		return String.format(Locale.GERMAN, format, args);
	}

	public CharSequence html(String template, Object... params) {
		return new HtmlTemplateItem(getContext(), getBindManager(), template).format(params);
	}

	/**
	 * Overloads taking a List resolve %name% bindings first; varargs overloads pass filters
	 * unchanged. Every overload passes a null offset.
	 */
	public final void loadEntity(Class entityClass, List<String> filters) {
		String[] filtersArray = solveFiltersBindings(filters);
		loadEntity(asBeanClassArray(entityClass), null, null, filtersArray);
	}

	public final void loadEntity(Class entityClass, String... filters) {
		loadEntity(asBeanClassArray(entityClass), null, null, filters);
	}

	public final void loadEntity(Class[] entities, List<String> filters) {
		String[] filtersArray = solveFiltersBindings(filters);
		loadEntity(asBeanClassArray(entities), null, null, filtersArray);
	}

	public final void loadEntity(Class[] entities, String... filters) {
		loadEntity(asBeanClassArray(entities), null, null, filters);
	}

	public final void loadEntity(Class[] entities, Integer limit, String... filters) {
		loadEntity(asBeanClassArray(entities), limit, null, filters);
	}

	public final void loadEntity(Class[] entities, Integer limit, List<String> filters) {
		String[] filtersArray = solveFiltersBindings(filters);
		loadEntity(asBeanClassArray(entities), limit, null, filtersArray);
	}

	/**
	 * Does nothing without an entityLoader. On the main thread the load runs through runAsync with
	 * the default progress dialog. Either result then reaches onEntitiesLoaded or
	 * onEntityLoadError, followed by refreshBindings.
	 */
	public final void loadEntity(final Class[] entities, final Integer limit, final Integer offset, final String... filters) {
		if (entityLoader != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				runAsync(new AsyncRunnable() {
					@Override
					public void onBackground(ProgressDialog dialog) throws Exception {
						entityLoader.load(asBeanClassArray(entities), limit, offset, filters);
					}

					@Override
					public void onUiThread(Exception ex) {
						if (ex == null) {
							onEntitiesLoaded(entities);
						} else {
							ex.printStackTrace();
							onEntityLoadError(entities, ex);
						}
						refreshBindings();
					}
				});
			} else {
				// Off the main thread the load is synchronous, with no callbacks and no binding
				// refresh; checked failures come back wrapped in RuntimeException.
				try {
					entityLoader.load(asBeanClassArray(entities), limit, offset, filters);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	public void onEntitiesLoaded(Class[] entities) {
	}

	public void onEntityLoadError(Class[] entities, Exception ex) {
		ex.printStackTrace();
	}

	/**
	 * Replaces each %b...% token with the bound value of the text between "%b" and the closing
	 * '%'. For example "%bcliente.nome%" looks up "cliente.nome"; a null value becomes "null". Any
	 * failure is rethrown as RuntimeException.
	 */
	@SuppressWarnings({ "unchecked" })
	protected String solveBindings(String filterWithAnnotation) {
		try {
			Matcher matcher = bindingPattern.matcher(filterWithAnnotation);
			List<String> mapping = new ArrayList<String>();
			while (matcher.find()) {
				mapping.add(matcher.group());

				// Each pass re-replaces every token found so far; earlier ones are already gone
				// from the string, and the matcher keeps scanning the unchanged original input.
				for (String binding : mapping) {
					String property = binding.substring(2, binding.length() - 1);
					String valor = String.valueOf(bindManager.get(property));

					filterWithAnnotation = filterWithAnnotation.replace(binding, valor);
				}
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return filterWithAnnotation;
	}

	/**
	 * Collects tokens that begin with '%' and run up to the next space or '%', whichever comes
	 * first, or to the end of the string. A "%%" pair is skipped and becomes a single '%' at the
	 * end.
	 */
	protected String solveFilterBindings(String filterWithAnnotation) {
		int index = filterWithAnnotation.indexOf("%");
		List<String> variables = new ArrayList<String>();

		while (index > -1) {
			String s = filterWithAnnotation.substring(index);
			if (s.length() > 1) {
				if (s.charAt(1) == '%') {
					// Escaped "%%" is passed over by restarting the search two characters on.
					index = filterWithAnnotation.indexOf("%", index + 2);

				} else if (s.contains(" ") || s.substring(1).contains("%")) {
					int range = s.indexOf(" ");
					int next = s.indexOf("%", 1);
					// Picks the nearer end. For "id = %cliente.id and x = 1", the space at offset
					// 11 in the suffix wins, giving token "%cliente.id".
					range = range < 0 || (next > -1 && next < range) ? next : range;
					variables.add(s.substring(0, range));
					index = filterWithAnnotation.indexOf("%", index + range);
				} else {
					variables.add(s);
					index = -1;
				}
			} else {
				index = -1;
			}
		}

		// Tokens whose value is null or whose lookup throws stay in the text unchanged; each
		// resolved token replaces all its occurrences.
		for (String binding : variables) {
			try {
				Object objValue = bindManager.get(binding.substring(1));
				if (objValue != null) {
					String value = String.valueOf(objValue);
					filterWithAnnotation = filterWithAnnotation.replace(binding, value);
				}
			} catch (Exception e) {
			}
		}

		return filterWithAnnotation.replace("%%", "%");
	}

	/**
	 * Unchecked: the array is returned as is and its elements are not checked to be SBBean types.
	 */
	protected Class<? extends SBBean>[] asBeanClassArray(Class... entities) {
		return entities;
	}

	/**
	 * Refresh failures are only printed, never thrown to the caller.
	 */
	public void refreshBindings() {
		try {
			getBindManager().refresh();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Blocks the calling thread; an interrupt is printed and swallowed, so the caller returns
	 * early without being told.
	 */
	public void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built on the application context, so the ResString does not hold the activity.
	 */
	public ResString getResString(@StringRes int id, Object... formatArgs) {
		Context context = getActivity().getApplicationContext();
		return new ResString(context, id, formatArgs);
	}

	public ResString getResString(@StringRes int id) {
		Context context = getActivity().getApplicationContext();
		return new ResString(context, id);
	}

	/**
	 * Posted to the UI thread so it can be called from background work; a new ViewUtils is made
	 * each time rather than using the viewUtils field.
	 */
	public void confirm(final ResString str, final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewUtils utils = new ViewUtils(getContext());
				utils.confirm(str.toString(), yesListener, noListener);
			}
		});
	}

	public void confirm(final ResString str, final DialogInterface.OnClickListener yesListener) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewUtils utils = new ViewUtils(getContext());
				// The default "no" action only dismisses the dialog.
				utils.confirm(str.toString(), yesListener, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		});
	}

	public void confirm(final int strResId, final DialogInterface.OnClickListener yesListener) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewUtils utils = new ViewUtils(getContext());
				utils.confirm(getActivity().getResources().getString(strResId), yesListener, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		});
	}

	public void confirm(final int strResId, final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewUtils utils = new ViewUtils(getContext());
				utils.confirm(getActivity().getResources().getString(strResId), yesListener, noListener);
			}
		});
	}

	@Deprecated
	public void toast(final String msg) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int dur = Toast.LENGTH_LONG;
				Toast.makeText(getActivity(), msg, dur).show();
			}
		});
	}

	/**
	 * getString formats on the calling thread; only showing the toast is posted.
	 */
	public void toast(final int rstr, Object... args) {
		toast(getString(rstr, args));
	}

	public void toast(final ResString resstr) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int dur = Toast.LENGTH_LONG;
				Toast.makeText(getActivity(), resstr.toString(), dur).show();
			}
		});
	}

	public void toast(final int resId) {
		toast(getString(resId));
	}

	/**
	 * Same as toast, but with Toast.LENGTH_SHORT.
	 */
	public void stoast(final String msg) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int dur = Toast.LENGTH_SHORT;
				Toast.makeText(getActivity(), msg, dur).show();
			}
		});
	}

	public void stoast(final int resource) {
		stoast(getString(resource));
	}

	public void stoast(final int resource, Object... args) {
		stoast(getString(resource, args));
	}

	public void alert(final int resource) {
		alert(getResString(resource), null);
	}

	public void alert(final int resource, final DialogInterface.OnDismissListener onDismissListener) {
		alert(getResString(resource), onDismissListener);
	}

	public void alert(final ResString msg) {
		alert(msg, null);
	}

	/**
	 * The neutral "OK" button has no listener, so it just closes the dialog; a null dismiss
	 * listener is allowed.
	 */
	public void alert(final ResString msg, final DialogInterface.OnDismissListener onDismissListener) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext()).setMessage(msg.toString()).setNeutralButton("OK", null).setOnDismissListener(onDismissListener);
				AlertDialog alert = alertBuilder.create();
				alert.show();
			}
		});
	}

	@Deprecated
	public void alert(final String msg) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext()).setMessage(msg).setNeutralButton("OK", null);
				AlertDialog alert = alertBuilder.create();
				alert.show();
			}
		});
	}

	@Deprecated
	public void alert(final String msg, final DialogInterface.OnDismissListener onDismissListener) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext()).setMessage(msg).setNeutralButton("OK", null).setOnDismissListener(onDismissListener);
				AlertDialog alert = alertBuilder.create();
				alert.show();
			}
		});
	}

	/**
	 * ProgressAsyncTask owns the dialog and runs the runnable; the dialog is returned so callers
	 * can change or dismiss it. Overloads without texts use fixed Portuguese defaults.
	 */
	public ProgressDialog runAsync(final ResString title, final ResString message, final AsyncRunnable runnable) {
		ProgressAsyncTask sbTask = new ProgressAsyncTask(getActivity(), title.toString(), message.toString(), runnable);
		ProgressDialog progressDialog = sbTask.getProgressDialog();
		sbTask.execute();
		return progressDialog;
	}

	public ProgressDialog runAsync(@StringRes final int title, final ResString message, final AsyncRunnable runnable) {
		ProgressAsyncTask sbTask = new ProgressAsyncTask(getActivity(), getString(title), message.toString(), runnable);
		ProgressDialog progressDialog = sbTask.getProgressDialog();
		sbTask.execute();
		return progressDialog;
	}

	public ProgressDialog runAsync(@StringRes final int title, @StringRes final int message, final AsyncRunnable runnable) {
		ProgressAsyncTask sbTask = new ProgressAsyncTask(getActivity(), getString(title), getString(message), runnable);
		ProgressDialog progressDialog = sbTask.getProgressDialog();
		sbTask.execute();
		return progressDialog;
	}

	public ProgressDialog runAsync(@StringRes final int title, final AsyncRunnable runnable) {
		ProgressAsyncTask sbTask = new ProgressAsyncTask(getActivity(), getString(title), "Por favor, aguarde...", runnable);
		ProgressDialog progressDialog = sbTask.getProgressDialog();
		sbTask.execute();
		return progressDialog;
	}

	public ProgressDialog runAsync(final ResString title, final AsyncRunnable runnable) {
		ProgressAsyncTask sbTask = new ProgressAsyncTask(getActivity(), title.toString(), "Por favor, aguarde...", runnable);
		ProgressDialog progressDialog = sbTask.getProgressDialog();
		sbTask.execute();
		return progressDialog;
	}

	public ProgressDialog runAsync(final AsyncRunnable runnable) {
		ProgressAsyncTask sbTask = new ProgressAsyncTask(getActivity(), "Carregando dados...", "Por favor, aguarde...", runnable);
		ProgressDialog progressDialog = sbTask.getProgressDialog();
		sbTask.execute();
		return progressDialog;
	}

	/**
	 * With showLoading false, a plain AsyncTask runs instead, onBackground receives a null dialog
	 * and this method returns null.
	 */
	public ProgressDialog runAsync(final boolean showLoading, final AsyncRunnable runnable) {
		ProgressDialog progressDialog = null;

		if (showLoading) {
			ProgressAsyncTask sbTask = new ProgressAsyncTask(getActivity(), "Carregando dados...", "Por favor, aguarde...", runnable);
			progressDialog = sbTask.getProgressDialog();
			sbTask.execute();
		} else {
			new AsyncTask<Void, Void, Exception>() {
				@Override
				protected Exception doInBackground(Void... params) {
					try {
						runnable.onBackground(null);
					} catch (Exception ex) {
						return ex;
					}

					return null;
				}

				@Override
				protected void onPostExecute(Exception ex) {
					// When the fragment is no longer attached, onUiThread is skipped and the
					// result or exception is dropped.
					if (getActivity() != null) {
						runnable.onUiThread(ex);
					}
				}

			}.execute();
		}

		return progressDialog;
	}

	@Override
	public boolean onBindValueChange(View view, String bindExpr, Object value) {
		return true;
	}

	@Override
	public void onBindException(View view, String bindExpr, Object value, Exception ex) {
		Log.d(TAG, strFormat("error on binding: view=%s ;; bindExpr=%s ;; value=%s", String.valueOf(view), bindExpr, String.valueOf(value)));
		ex.printStackTrace();
	}

	@CallSuper
	public void onVisible() {

	}

	public void setViewFactory(ViewFactory viewFactory) {
		this.viewFactory = viewFactory;
	}

	public final void setEntityLoader(EntityLoader entityLoader) {
		this.entityLoader = entityLoader;
	}

	public EntityLoader getEntityLoader() {
		return entityLoader;
	}

	public ViewFactory getViewFactory() {
		return viewFactory;
	}

	public void setViewUtils(ViewUtils viewUtils) {
		this.viewUtils = viewUtils;
	}

	public ViewUtils getViewUtils() {
		return viewUtils;
	}

	public View getToolbarCustomView(ViewGroup container) {
		return null;
	}

	/**
	 * Events can come from any thread, so handling is posted to the UI thread; isAlive reports
	 * whether this fragment is still attached.
	 */
	@Override
	public final void onEvent(final AppEvent event, final Bundle args, final Object... extra) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleEvent(event, args, extra);
			}
		});
	}

	public void handleEvent(AppEvent event, Bundle args, Object... extra) {
	}

	@Override
	public boolean isAlive() {
		return getActivity() != null;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		SBApplication.unregisterEventListener(this);
	}

	public boolean hasTabs() {
		return false;
	}

	/**
	 * Runs the onBackPressed hook, then unchains unless afterOnbackPressed returns false.
	 */
	public void _onBackPressed() {
		onBackPressed();
		if (afterOnbackPressed()) {
			unchain();
		}
	}

	public void onBackPressed() {
	}

	public boolean afterOnbackPressed() {
		return true;
	}

	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that creates it.
	 */
	private static class DumbHandler extends Handler {
	}

	// Pops the back stack once the keyboard has been hidden
	private static class KeyboardStatusReceiver extends ResultReceiver {

		/**
		 * Receives the input method's result on the handler's thread, then pops the back stack
		 * once.
		 */
		private FragmentManager fragmentManager;

		KeyboardStatusReceiver(FragmentManager fragmentManager) {
			super(new DumbHandler());
			this.fragmentManager = fragmentManager;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle result) {
			super.onReceiveResult(resultCode, result);
			fragmentManager.popBackStack();
		}
	}

	/**
	 * Gives empty implementations of all three callbacks, so subclasses override only the ones
	 * they need.
	 */
	private abstract static class AbstractAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Do nothing
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// Do nothing
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Do nothing
		}
	}
}
