/*
 * Provides a base for fragments that combine lifecycle handling, a floating action button placed
 * in an activity-wide container, fragment chaining on the back stack, binding-based text and
 * filter substitution, cached URL downloads and background work with UI callbacks. onAttach
 * creates the BindManager and looks up the FAB container, so binding and FAB calls depend on it
 * having run first. The FAB description is kept in fabInfo, and the button is rebuilt from it in
 * onViewCreated, onResume and when the fragment is shown again. Entity loading goes through the
 * injected EntityLoader on a background task and then refreshes bindings on the UI thread, while
 * downloaded files are tracked in fileCache by URL string and deleted in onDestroy.
 */
package sb.core.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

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

/**
 * Registers itself for application events when constructed, and receives binding callbacks from
 * the BindManager it creates on attach.
 */
public class BaseCoreFragment extends Fragment implements BindListener, SBEventListener {

  private static final String TAG = BaseCoreFragment.class.getSimpleName();
  /**
   * Matches binding tokens such as "%buser.name%": "%b", then letters, digits, underscores or
   * dots, then a closing "%". The lookbehind rejects a "%b" preceded by another "%", so "%%buser%"
   * is left alone.
   */
  private static Pattern bindingPattern;

  static {
    bindingPattern = Pattern.compile("(?<!%)%b[a-zA-Z0-9_.]+%");
  }

  private BindManager bindManager;
  private ViewFactory viewFactory;
  private ViewUtils viewUtils;
  private ViewGroup fabContainer;
  /**
   * Maps a URL's exact string form to the temporary file downloaded for it, so two spellings of
   * one address are two entries. onDestroy deletes the files but does not clear the map.
   */
  private Map<String, File> fileCache = new HashMap<>();
  private EntityLoader entityLoader;
  private boolean fragmentLoaded = false;
  private Menu menu;
  /**
   * The last FAB description registered on this fragment; while it is non-null, the button is
   * recreated on view creation, on resume and when the fragment is unhidden.
   */
  private FabInfo fabInfo;
  /**
   * The current button instance. Each _addFloatingButton call replaces it with a new one.
   */
  FloatingActionButton fab;

  /**
   * Registration happens here, before attach, so events can arrive while there is no activity;
   * onEvent drops them in that state. The listener is removed only in finalize.
   */
  public BaseCoreFragment() {
    SBApplication.registerEventListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // fab is only non-null after _addFloatingButton has run with fabContainer, so removing it here
    // detaches the activity-level button together with this fragment's view.
    if (this.getView() != null) {
      if (this.fab != null) {
        this.fabContainer.removeView(this.fab);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so the host delivers options-menu callbacks to this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (getActivity() != null) {
      AppBarLayout appBarLayout = getActivity().findViewById(R.id.appBarLayout);
      if (appBarLayout != null) {
        // Expands the app bar with animation so each new view starts with the toolbar fully shown.
        appBarLayout.setExpanded(true, true);
      }
    }

    if (this.fabInfo != null) {
      // Builds a button for the fresh view and keeps it hidden; onResume rebuilds it again and
      // shows it with the pop-up animation.
      this._addFloatingButton(this.fabInfo);
      this.fab.hide();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (this.fabInfo != null) {
      // _addFloatingButton removes the previous button first, so rebuilding here does not stack
      // duplicates in the container.
      this._addFloatingButton(this.fabInfo);
      showFAB();
    }

    FragmentActivity activity = getActivity();

    // Change tabhost visibility
    if (this.getParentFragment() == null && activity != null) {
      try {
        View tabs = activity.findViewById(R.id.tabs);
        tabs.setVisibility(this.hasTabs() ? View.VISIBLE : View.GONE);
      } catch (NullPointerException e) {
        e.printStackTrace();
      }

      Window window = activity.getWindow();
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    if (activity != null) {
      try {
        // The custom toolbar area is cleared on every resume so a view left by another fragment
        // does not remain; a null from getToolbarCustomView leaves the area empty. The catch
        // covers layouts without this container.
        ViewGroup toolbarCustomLayout = activity.findViewById(R.id.toolbarCustomContent);
        View view = this.getToolbarCustomView(toolbarCustomLayout);
        toolbarCustomLayout.removeAllViews();
        if (view != null) {
          toolbarCustomLayout.addView(view);
        }
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }

    // When the parent is a BaseTabHostFragment, onVisible is not called from here.
    if (!(this.getParentFragment() instanceof BaseTabHostFragment)) {
      this.onVisible();
    }
  }

  /**
   * Hook for subclasses: the returned view is placed in the toolbar's custom area on each resume,
   * and null leaves that area empty.
   */
  public View getToolbarCustomView(ViewGroup toolbarCustomLayout) {
    return null;
  }

  /**
   * Hook for subclasses, called at the end of onResume unless the parent is a BaseTabHostFragment.
   */
  public void onVisible(){

  }

  public void onHide(){

  }

  @Override
  public void onPause() {
    super.onPause();

    // hideFAB runs only while a view exists. The button itself stays in the container until
    // onDestroyView removes it.
    if (this.getView() != null) {
      this.hideFAB();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Deletes every file downloaded through toFile. The return value of delete is not checked.
    for (File file : this.fileCache.values()) {
      file.delete();
    }
  }

  /**
   * Runs the delegate synchronously on the caller's thread, passing this fragment as its target.
   */
  public void onDelegation(Object source, ExecutionDelegate execDelegate) {
    execDelegate.execute(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();

    FragmentActivity activity = this.getActivity();
    // Hides the soft keyboard using the view's window token, so a keyboard opened by this fragment
    // does not stay up after it leaves.
    if (this.getView() != null && activity != null) {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The context must be a FragmentActivity, otherwise this cast throws ClassCastException.
    FragmentActivity activity = (FragmentActivity) context;

    this.fabContainer = activity.findViewById(R.id.static_space);

    // A new BindManager is made on each attach. Registering the fragment under the name "this"
    // lets binding expressions reach this fragment's members.
    this.bindManager = new BindManager(context, this);
    this.getBindManager().put("this", this);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    // Hiding always animates the button away. Showing again rebuilds it only if both a description
    // and an earlier button exist.
    if (hidden) {
      hideFAB();
    }
    else {
      if (this.fabInfo != null && this.fab != null) {
        this._addFloatingButton(this.fabInfo);
        showFAB();
      }
    }
  }

  public BindManager getBindManager() {
    return bindManager;
  }

  /**
   * Only constructs an OpcaoItem from the text and icon resource; nothing is added to a menu here.
   */
  public OpcaoItem adicionarOpcao(CharSequence text, int icon) {
    return new OpcaoItem(text, icon);
  }

  /**
   * A top-level fragment detaches and reattaches itself in one faded transaction, which destroys
   * and recreates its view. A nested fragment asks its parent, which must be a BaseCoreFragment,
   * through rebuildChild.
   */
  public void rebuildView() {
    if (this.getParentFragment() == null && this.getActivity() != null) {
      this.getActivity().getSupportFragmentManager().beginTransaction()
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).detach(this)
          .attach(this).commit();
    }
    else if (this.getParentFragment() != null) {
      ((BaseCoreFragment) this.getParentFragment()).rebuildChild(this);
    }
  }

  /**
   * By default this rebuilds the parent as a whole. Subclasses can override it to rebuild only the
   * child.
   */
  protected void rebuildChild(Fragment child) {
    this.rebuildView();
  }

  public void chain(Fragment newFragment) {
    // Builds a default tag from the class name and the current epoch milliseconds, e.g.
    // "DetailFragment:12345", so repeated chains of the same class get distinct back-stack names.
    chain(newFragment, newFragment.getClass().getSimpleName() + ":" + new Date().getTime());
  }

  public void chain(Fragment newFragment, String tag) {
    FragmentActivity activity = this.getActivity();
    if (activity != null) {
      FragmentManager fragmentManager = activity.getSupportFragmentManager();
      FragmentTransaction ft = fragmentManager.beginTransaction();
      ft.setCustomAnimations(android.R.anim.slide_in_left,
          android.R.anim.slide_out_right);

      Fragment topFragment;
      // Walks up to the outermost fragment, so the new fragment takes the place of the whole
      // top-level screen and not just this nested child.
      for (topFragment = this; topFragment.getParentFragment() != null; topFragment = topFragment
          .getParentFragment()) {}

      if (this.getView() != null) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
        }
      }

      ft.setTransition(4097); // FragmentTransaction.TRANSIT_FRAGMENT_OPEN
      View container = topFragment.getView();

      if (container != null) {
        // The new fragment is added to the same container that holds the top fragment's view,
        // found through that view's parent, which must be a ViewGroup with an id.
        ViewGroup parentFrag = (ViewGroup) container.getParent();
        ft.add(parentFrag.getId(), newFragment, tag);
        // The back-stack entry carries the tag. Popping it reverses the transaction, removing the
        // new fragment and reattaching and showing the top fragment.
        ft.addToBackStack(tag);
        ft.hide(topFragment);
        // Detaching destroys the top fragment's view, so it is created again when the user
        // returns. When there is no container view, nothing is committed.
        ft.detach(topFragment);
        ft.commit();
      }
    }
  }

  /**
   * Stores the FloatingActionButton info and adds the button; it is added
   * again when the fragment view is created or resumed.
   */
  public void registerFAB(Fragment fragment, FabInfo fabInfo) {
    this.fabInfo = fabInfo;
    this._addFloatingButton(fabInfo);
  }

  public void addFloatingButton(int drawableId, Integer backgroundColor,
      View.OnClickListener clickListener) {
    // A top-level fragment owns its button. A nested fragment forwards the description to its
    // parent, which must be a BaseCoreFragment, so the button is kept in the parent's fabInfo and
    // follows the parent's lifecycle.
    if (this.getParentFragment() == null) {
      this.registerFAB(this, new FabInfo(drawableId, backgroundColor, clickListener));
    }
    else {
      BaseCoreFragment parentFragment = (BaseCoreFragment) this.getParentFragment();
      FabInfo newFabInfo = new FabInfo(drawableId, backgroundColor, clickListener);
      parentFragment.registerFAB(this, newFabInfo);
    }
  }

  public void addFloatingButton(int drawableId, View.OnClickListener clickListener) {
    this.addFloatingButton(drawableId, null, clickListener);
  }

  /**
   * Requires viewFactory to be set, onAttach to have found fabContainer, and an attached activity
   * for the drawable lookup. The "color" argument is passed only when a background color was
   * given.
   */
  protected void _addFloatingButton(FabInfo fabInfo) {
    Map<String, Object> args = new HashMap<>();

    if (fabInfo.getBackgroundColor() != null) {
      args.put("color", fabInfo.getBackgroundColor());
    }

    this.fabContainer.removeView(this.fab);

    // With a view, its parent is given to the factory as the parent ViewGroup; before the view
    // exists, null is passed instead.
    if (this.getView() != null) {
      this.fab = this.viewFactory.createFloatingActionButton(this.getContext(), (ViewGroup) this.getView().getParent(), args);
    }
    else {
      this.fab = this.viewFactory.createFloatingActionButton(this.getContext(), null, args);
    }

    this.fab.setImageDrawable(this.getActivity().getResources().getDrawable(fabInfo.getDrawableId()));
    this.fab.setOnClickListener(fabInfo.getClickListener());
    // The button always starts hidden; showFAB displays it with the animation.
    this.fab.hide();


    this.fabContainer.addView(this.fab);
  }

  /**
   * Clearing any running animation first lets pop_up start from the beginning. Does nothing when
   * no button has been built.
   */
  public void showFAB() {
    if (this.fab != null) {
      this.fab.setVisibility(View.VISIBLE);
      this.fab.setClickable(true);
      this.fab.clearAnimation();
      this.fab.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.pop_up));
      this.fab.show();
    }
  }

  /**
   * Disables clicks before the pop-down animation so the button cannot be tapped while it
   * disappears. Does nothing when fab is null.
   */
  public void hideFAB() {
    if (this.fab != null) {
      this.fab.clearAnimation();
      this.fab.setClickable(false);
      this.fab.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.pop_down));
      this.fab.hide();
    }
  }

  /**
   * Runs on the UI thread. If hideSoftInputFromWindow accepts the receiver and returns true,
   * KeyboardStatusReceiver pops the back stack later and the lambda returns, so only one pop is
   * made. If it returns false, or there is no view, the stack is popped here. When imm is null,
   * the lambda returns without popping.
   */
  public void unchain() {
    FragmentActivity activity = this.getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> {
        FragmentManager fragManager = activity.getSupportFragmentManager();
        if (this.getView() != null) {
          InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
          if (imm == null || imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0, new KeyboardStatusReceiver(fragManager))) {
            return;
          }
        }

        fragManager.popBackStack();
      });
    }
  }

  /**
   * Returns the varargs array as it is under an unchecked conversion; the elements are not checked
   * against SBBean.
   */
  protected Class<? extends SBBean>[] asBeanClassArray(Class... classes) {
    return classes;
  }

  /**
   * Copies the list into a new array and resolves each filter's bindings in place; the list itself
   * is left unchanged.
   */
  protected String[] solveFiltersBindings (List<String> list) {
    final String[] assignedFilters = list.toArray(new String[0]);
    for (int i = 0; i < assignedFilters.length; i++) {
      assignedFilters[i] = this.solveFilterBindings(assignedFilters[i]);
    }
    return assignedFilters;
  }

  public ComboWrapper wrapList(List<?> objList, String idField, String labelField) {
    return new ComboWrapper(objList, idField, labelField);
  }

  /**
   * Uses "UID" as the id field.
   */
  public List<ComboItem> toItemList(List<?> objList, String labelField) {
    return ViewUtils.toItemList(objList, "UID", labelField);
  }

  public List<ComboItem> toItemList(List<?> objList, String idField, String labelField) {
    return ViewUtils.toItemList(objList, idField, labelField);
  }

  public CharSequence[] getTextArray(int arrayId) {
    return this.getResources().getTextArray(arrayId);
  }

  public String[] getStringArray(int arrayId) {
    return this.getResources().getStringArray(arrayId);
  }

  public boolean isFileOnCache(URL url) {
    return this.fileCache.containsKey(url.toString());
  }

  /**
   * Turn an URL into a File. Useful when you need a file
   * in order to perform some cache operation.
   *
   * @param url URL of the file to convert
   * @return A File if success
   * @throws IOException
   */
  public File toFile(URL url, String usuario, String senha) throws IOException {
    String urlString = url.toString();

    if (!this.fileCache.containsKey(urlString)) {
      Authenticator.setDefault(new CustomAuthenticator(usuario, senha));
      File outputDir = getContext().getCacheDir();
      // The name is "fileCache" plus a millisecond timestamp. createTempFile adds its own random
      // part, so names stay unique, and the ".jpg" suffix is used whatever the content is.
      File imageFile = File.createTempFile("fileCache" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()), ".jpg", outputDir);
      try {
        FileUtils.copyURLToFile(url, imageFile);
      } finally {
        Authenticator.setDefault(null);
      }
      // The entry is added only after the copy succeeds, so a failed download is attempted again
      // on the next call.
      this.fileCache.put(urlString, imageFile);
    }

    return this.fileCache.get(urlString);
  }

  /**
   * Returns the same fixed username and password for every authentication request while it is
   * installed as the default.
   */
  public static class CustomAuthenticator extends Authenticator{

    String username, password;

    public CustomAuthenticator(String usuario, String senha){
      this.username = usuario;
      this.password = senha;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
      return new PasswordAuthentication(username, password.toCharArray());
    }
  }

  /**
   * Same caching and download as the authenticated overload, but no Authenticator is installed.
   */
  public File toFile(URL url) throws IOException {
    String urlString = url.toString();

    if (!this.fileCache.containsKey(urlString)) {
      FragmentActivity activity = getActivity();
      File outputDir = getContext().getCacheDir();
      File imageFile = File.createTempFile("fileCache" + new SimpleDateFormat("yyyyMMddHHmmssSSS", java.util.Locale.US).format(new Date()), ".jpg", outputDir);
      FileUtils.copyURLToFile(url, imageFile);
      this.fileCache.put(urlString, imageFile);
    }

    return this.fileCache.get(urlString);
  }

  /**
   * Formats with the device's default locale, so numbers follow local conventions.
   */
  private String strFormat(String format, Object... args) {
    return String.format(Locale.getDefault(), format, args);
  }

  /**
   * Formats the HTML template with args, giving it this fragment's BindManager.
   */
  public CharSequence html(String htmlStr, Object... args) {
    return new HtmlTemplateItem(getContext(), this.getBindManager(),
        htmlStr).format(args);
  }

  /**
   * List-based overloads resolve "%name" bindings in each filter first; varargs overloads pass
   * filters unchanged. All of them delegate to the four-argument form with a null offset.
   */
  public final void loadEntity(Class entity, List<String> filters) {
    this.loadEntity(this.asBeanClassArray(entity), null, null, this.solveFiltersBindings(filters));
  }

  public final void loadEntity(Class entity, String... filters) {
    this.loadEntity(this.asBeanClassArray(entity), null, null, filters);
  }

  public final void loadEntity(Class[] entities, List<String> filters) {
    this.loadEntity(this.asBeanClassArray(entities), null, null, this.solveFiltersBindings(filters));
  }

  public final void loadEntity(Class[] entities, String... filters) {
    this.loadEntity(this.asBeanClassArray(entities), null, null, filters);
  }

  public final void loadEntity(Class[] entities, Integer limit, String... filters) {
    this.loadEntity(this.asBeanClassArray(entities), limit, null, filters);
  }

  public final void loadEntity(Class[] entities, Integer limit, List<String> filters) {
    this.loadEntity(this.asBeanClassArray(entities), limit, null, this.solveFiltersBindings(filters));
  }

  /**
   * Does nothing until an EntityLoader is set. On the main thread, the load runs inside runAsync
   * with the default progress dialog; success calls onEntitiesLoaded, failure calls
   * onEntityLoadError, and bindings are refreshed in both cases. On any other thread, the load
   * runs synchronously, exceptions are wrapped in RuntimeException, and no callbacks or refresh
   * follow.
   */
  public final void loadEntity(final Class[] entities, final Integer limit, final Integer offset, final String... filters) {
    if (this.entityLoader != null) {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        this.runAsync(new AsyncRunnable() {
          @Override
          public void onBackground(ProgressDialog progressDialog) throws Exception {
            entityLoader.load(asBeanClassArray(entities), limit, offset, filters);
          }

          @Override
          public void onUiThread(Exception exception) {
            if (exception == null) {
              onEntitiesLoaded(entities);
            }
            else {
              exception.printStackTrace();
              onEntityLoadError(entities, exception);
            }

            refreshBindings();
          }
        });
      }
      else {
        try {
          this.entityLoader.load(this.asBeanClassArray(entities), limit, offset, filters);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  private void onEntitiesLoaded(Class[] entities) {
  }

  /**
   * Overridable error hook; the default only prints the stack trace.
   */
  public void onEntityLoadError(Class[] entities, Exception e) {
    e.printStackTrace();
  }

  /**
   * Replaces each "%bname%" token with the bound value's string form; when the value is null, the
   * text "null" is inserted. For "%buser%", substring(2, 6) yields "user". The matcher scans the
   * original text, and failures are wrapped in RuntimeException.
   */
  String solveBindings(String text) {
    try {
      Matcher matcher = bindingPattern.matcher(text);
      List<String> allMatches = new ArrayList<>();

      while (matcher.find()) {
        allMatches.add(matcher.group());

        for (String match : allMatches) {
          String binding = match.substring(2, match.length() - 1);
          text = text.replace(match, String.valueOf(this.bindManager.get(binding)));
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return text;
  }

  /**
   * Collects "%name" terms that end at the next space or "%", replaces each with its bound value,
   * and turns "%%" into "%" at the end. For "age > %minAge and x = 1", the space in the term is at
   * 7, so "%minAge" is collected; with minAge bound to 18, the result is "age > 18 and x = 1".
   */
  private String solveFilterBindings(String filter) {
    List<String> termList = new ArrayList<String>();

    int percentIndex = filter.indexOf("%");

    while (percentIndex > -1) {
      String term = filter.substring(percentIndex);

      if (term.length() > 1) {
        // A "%%" pair is stepped over here, so it is not read as the start of a binding.
        if (term.charAt(1) == '%') {
          percentIndex += 2;
          continue;
        }

        if (term.contains(" ") || term.substring(1).contains("%")) {
          int smallerIndex = term.indexOf(" ");

          // Uses whichever comes first, the space or the next "%". For "%a%b", no space is found,
          // so the term ends at index 2 and is "%a".
          if (smallerIndex < 0 || (term.indexOf("%", 1) > -1 && smallerIndex > term.indexOf("%", 1))) {
            smallerIndex = term.indexOf("%", 1);
          }

          termList.add(term.substring(0, smallerIndex));
          percentIndex = filter.indexOf("%", percentIndex + smallerIndex);
        }
        else {
          termList.add(term);
          percentIndex = -1;
        }
      }
      else {
        percentIndex = -1;
      }
    }

    for (String eachTerm : termList) {
      try {
        Object bindValue = this.bindManager.get(eachTerm.substring(1));
        // A null value or a failed lookup leaves the term in the filter as it was. replace
        // substitutes every occurrence of that term.
        if (bindValue != null) {
          filter = filter.replace(eachTerm, String.valueOf(bindValue));
        }
      } catch (Exception e) {
      }
    }
    return filter.replace("%%", "%");
  }

  /**
   * Refresh failures are only printed, so UI-thread callers such as the loadEntity callback are
   * not interrupted.
   */
  void refreshBindings() {
    try {
      this.getBindManager().refresh();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Top-level fragments that return true make the activity's tab strip visible in onResume.
   */
  public boolean hasTabs() {
    return false;
  }

  /**
   * Blocks the calling thread. An interrupt is printed and swallowed, and the method returns
   * early.
   */
  public void sleep(long time) {
    try {
      Thread.sleep(time);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Dereferences getActivity(), so it must be called while the fragment is attached. The
   * application context is used to resolve the string.
   */
  public ResString getResString(int strResId, Object... formatArgs) {
    return new ResString(this.getActivity().getApplicationContext(), strResId,
        formatArgs);
  }

  public ResString getResString(int strResId) {
    return new ResString(this.getActivity().getApplicationContext(), strResId);
  }

  /**
   * Shown on the UI thread and skipped when detached. When noBtn is null, BaseCoreFragmentClosure2
   * built with this fragment is used as the negative action.
   */
  public void confirm(final ResString resStr, final DialogInterface.OnClickListener yesBtn,
      final DialogInterface.OnClickListener noBtn) {
    Activity activity = this.getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> new ViewUtils(activity).confirm(resStr.toString(), yesBtn, noBtn != null ? noBtn : new BaseCoreFragmentClosure2(this)));
    }
  }

  public void confirm(final ResString resStr, final DialogInterface.OnClickListener yesBtn) {
    Activity activity = this.getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> new ViewUtils(activity).confirm(resStr.toString(), yesBtn, new BaseCoreFragmentClosure3(this)));
    }
  }

  public void confirm(final int strResId, final DialogInterface.OnClickListener yesBtn) {
    Activity activity = this.getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> new ViewUtils(activity).confirm(this.getActivity().getResources()
          .getString(strResId), yesBtn, new BaseCoreFragmentClosure4(this)));
    }
  }

  /**
   * Unlike the overloads above, noBtn is passed on exactly as given, including null.
   */
  public void confirm(final int strResId, DialogInterface.OnClickListener yesBtn,
      DialogInterface.OnClickListener noBtn) {
    Activity activity = this.getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> new ViewUtils(activity).confirm(this.getActivity().getResources()
          .getString(strResId), yesBtn, noBtn));
    }
  }

  /**
   * Long toast posted to the UI thread, so it can be called from background work; it is skipped
   * when detached.
   */
  public void toast(final String text) {
    Activity activity = this.getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
    }
  }

  /**
   * getString needs an attached fragment, so this resolves the text before the detached check in
   * toast.
   */
  public void toast(final int strResId, final Object... args) {
    toast(getString(strResId, args));
  }

  public void toast(final ResString resString) {
    Activity activity = this.getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> Toast.makeText(activity, resString.toString(),
          Toast.LENGTH_LONG).show());
    }
  }

  public void toast(final int strResId) {
    toast(getString(strResId));
  }

  /**
   * Short-duration variant, reached only through the resource-id overloads below.
   */
  private void stoast(final String text) {
    Activity activity = this.getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }
  }

  public void stoast(final int strResId) {
    this.stoast(getString(strResId));
  }

  public void stoast(final int strResId, final Object... args) {
    this.stoast(getString(strResId, args));
  }

  public void alert(int strResId) {
    this.alert(this.getResString(strResId), null);
  }

  public void alert(int strResId, DialogInterface.OnDismissListener onDismissListener) {
    this.alert(this.getResString(strResId), onDismissListener);
  }

  public void alert(ResString resString) {
    this.alert(resString, null);
  }

  /**
   * The neutral "OK" button only dismisses the dialog. onDismissListener may be null.
   */
  public void alert(ResString resString, DialogInterface.OnDismissListener onDismissListener) {
    Activity activity = this.getActivity();
    if (activity != null) {
      activity.runOnUiThread(() ->new AlertDialog.Builder(activity).setMessage(resString.toString())
          .setNeutralButton("OK", null).setOnDismissListener(onDismissListener).create().show());
    }
  }

  @Deprecated
  public void alert(final String msg) {
    Activity activity = this.getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setMessage(msg).setNeutralButton("OK", null).create().show());
    }
  }

  @Deprecated
  public void alert(final String msg, DialogInterface.OnDismissListener onDismissListener) {
    Activity activity = this.getActivity();
    if (activity != null) {
      activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setMessage(msg).setNeutralButton("OK", null).setOnDismissListener(onDismissListener).create().show());
    }
  }

  /**
   * The dialog is taken before execute and returned, so the caller holds it while the task runs.
   */
  public ProgressDialog runAsync(ResString messageRes, ResString titleRes, AsyncRunnable runnable) {
    ProgressAsyncTask progressAsyncTask =
        new ProgressAsyncTask(this.getActivity(), messageRes.toString(), titleRes.toString(), runnable);
    ProgressDialog dialog = progressAsyncTask.getProgressDialog();
    progressAsyncTask.execute();
    return dialog;
  }

  public ProgressDialog runAsync(int messageResId, ResString titleRes, AsyncRunnable runnable) {
    ProgressAsyncTask progressAsyncTask =
        new ProgressAsyncTask(this.getActivity(), this.getString(messageResId), titleRes.toString(), runnable);
    ProgressDialog dialog = progressAsyncTask.getProgressDialog();
    progressAsyncTask.execute();
    return dialog;
  }

  public ProgressDialog runAsync(int messageResId, int titleResId, AsyncRunnable runnable) {
    ProgressAsyncTask progressAsyncTask =
        new ProgressAsyncTask(this.getActivity(), this.getString(messageResId), this.getString(titleResId), runnable);
    ProgressDialog dialog = progressAsyncTask.getProgressDialog();
    progressAsyncTask.execute();
    return dialog;
  }

  /**
   * The resource text goes in the first text argument and a fixed wait text in the second,
   * following the message-then-title order of the overloads above.
   */
  public ProgressDialog runAsync(int titleResId, AsyncRunnable runnable) {
    ProgressAsyncTask progressAsyncTask =
        new ProgressAsyncTask(this.getActivity(), this.getString(titleResId), "Por favor, aguarde...",
            runnable);
    ProgressDialog dialog = progressAsyncTask.getProgressDialog();
    progressAsyncTask.execute();
    return dialog;
  }

  public ProgressDialog runAsync(ResString titleRes, AsyncRunnable runnable) {
    ProgressAsyncTask progressAsyncTask =
        new ProgressAsyncTask(this.getActivity(), titleRes.toString(), "Por favor, aguarde...",
            runnable);
    ProgressDialog dialog = progressAsyncTask.getProgressDialog();
    progressAsyncTask.execute();
    return dialog;
  }

  public ProgressDialog runAsync(AsyncRunnable runnable) {
    ProgressAsyncTask progressAsyncTask =
        new ProgressAsyncTask(this.getActivity(), "Carregando dados...",
            "Por favor, aguarde...",
            runnable);
    ProgressDialog dialog = progressAsyncTask.getProgressDialog();
    progressAsyncTask.execute();
    return dialog;
  }

  /**
   * Without a dialog, a plain AsyncTask runs onBackground with a null ProgressDialog, so the
   * runnable must accept null. Exceptions are returned and handed to onUiThread, which is skipped
   * if the fragment has no activity by then; this branch returns null.
   */
  public ProgressDialog runAsync(boolean withProgressDialog, final AsyncRunnable runnable) {
    if (withProgressDialog) {
      ProgressAsyncTask progressAsyncTask =
          new ProgressAsyncTask(this.getActivity(), "Carregando dados...",
              "Por favor, aguarde...",
              runnable);
      ProgressDialog dialog = progressAsyncTask.getProgressDialog();
      progressAsyncTask.execute();
      return dialog;
    }
    else {
      AsyncTask<Void, Void, Exception> asyncTask = new AsyncTask<Void, Void, Exception>() {

        @Override
        protected Exception doInBackground(Void... voids) {
          try {
            runnable.onBackground(null);
          }
          catch (Exception e) {
            return e;
          }
          return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
          Activity activity = BaseCoreFragment.this.getActivity();
          if (activity != null) {
            runnable.onUiThread(e);
          }
        }
      };
      asyncTask.execute();
      return null;
    }
  }

  @Override
  public void onBindException(View view, String bindExpr, Object value, Exception e) {
    Log.d(TAG, strFormat(
        "error on binding: view=%s ;; bindExpr=%s ;; value=%s",
        String.valueOf(view), bindExpr, String.valueOf(value)));
    e.printStackTrace();
  }

  @Override
  public boolean onBindValueChange(View view, String bindExpr, Object value) {
    return true;
  }

  /**
   * Hook called by OpcaoItemMenuItemClickListener when its menu item is clicked.
   */
  protected void aoSelecionarOpcao(OpcaoItem opcao) {

  }

  public void setViewFactory(ViewFactory viewFactory) {
    this.viewFactory = viewFactory;
  }

  /**
   * loadEntity does nothing until a loader is set here.
   */
  public final void setEntityLoader(EntityLoader entityLoader) {
    this.entityLoader = entityLoader;
  }

  public EntityLoader getEntityLoader() {
    return this.entityLoader;
  }

  public ViewFactory getViewFactory() {
    return this.viewFactory;
  }

  public void setViewUtils(ViewUtils viewUtils) {
    this.viewUtils = viewUtils;
  }

  public ViewUtils getViewUtils() {
    return this.viewUtils;
  }

  @Override
  public final void onEvent(AppEvent event, Bundle args, final Object... extra) {
    final Activity activity = this.getActivity();

    if (activity != null) {
      activity.runOnUiThread(() -> handleEvent(event, args, extra));
    }
  }

  @Override
  public boolean isAlive() {
    return this.getActivity() != null;
  }

  public void handleEvent(AppEvent event, Bundle args, Object... extra) {}

  @Override
  protected void finalize() throws Throwable {
    super.finalize();

    SBApplication.unregisterEventListener(this);
  }

  /**
   * Runs onBackPressed and then unchain as long as afterOnbackPressed returns true. A subclass
   * that returns false stays on screen unless its own onBackPressed unchains.
   */
  public void _onBackPressed() {
    this.onBackPressed();
    if (this.afterOnbackPressed()) {
      this.unchain();
    }
  }

  public void onBackPressed() {
    this.unchain();
  }

  public boolean afterOnbackPressed() {
    return true;
  }

  /**
   * An index out of range gives a null tab, and nothing is selected.
   */
  protected void selectTab(int index) {
    FragmentActivity activity = this.getActivity();
    if (activity != null) {
      TabLayout tabhost = activity.findViewById(R.id.tabs);
      TabLayout.Tab tab = tabhost.getTabAt(index);
      if (tab != null) {
        tab.select();
      }
    }
  }

  void startProgressAnimation() {
    this.stopProgressAnimation();
  }

  void stopProgressAnimation() {
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.post(() -> {});
  }

  /**
   * The title is resolved through the activity; nothing happens when detached.
   */
  protected void setTitle(int title) {
    final Activity activity = BaseCoreFragment.this.getActivity();
    if (activity != null) {
      activity.setTitle(activity.getString(title));
    }
  }

  protected void showToolbar() {
    // The host must be an AppCompatActivity, otherwise this cast throws. A missing action bar is
    // skipped.
    AppCompatActivity activity = ((AppCompatActivity) BaseCoreFragment.this.getActivity());
    if (activity != null) {
      ActionBar actionBar = activity.getSupportActionBar();
      if (actionBar != null) {
        actionBar.show();
      }
    }
  }

  protected void hideToolbar() {
    AppCompatActivity activity = ((AppCompatActivity) BaseCoreFragment.this.getActivity());
    if (activity != null) {
      ActionBar actionBar = activity.getSupportActionBar();
      if (actionBar != null) {
        actionBar.hide();
      }
    }
  }

  /**
   * Forwards clicks to aoSelecionarOpcao and returns false, so the click is not reported as
   * consumed.
   */
  private class OpcaoItemMenuItemClickListener implements
      MenuItem.OnMenuItemClickListener {

    private OpcaoItem opcao;

    public OpcaoItemMenuItemClickListener(OpcaoItem opcao) {
      this.opcao = opcao;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
      BaseCoreFragment.this.aoSelecionarOpcao(this.opcao);
      return false;
    }
  }

  /**
   * Created with the no-argument Handler constructor, so it is bound to the looper of the
   * constructing thread; in unchain that is the UI thread, where results are delivered.
   */
  private static class DumbHandler extends Handler {
  }

  /**
   * Pops the back stack once the input method reports its result, whatever the result code is.
   */
  private static class KeyboardStatusReceiver extends ResultReceiver {
    private FragmentManager fragmentManager;

    KeyboardStatusReceiver(FragmentManager fragmentManager) {
      super(new DumbHandler());
      this.fragmentManager = fragmentManager;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
      super.onReceiveResult(resultCode, resultData);
      this.fragmentManager.popBackStack();
    }
  }

  /**
   * Empty callbacks, so subclasses override only the animation events they need.
   */
  private abstract static class AbstractAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  }
}
