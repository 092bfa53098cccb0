/*
 * Hosts child fragments as swipeable pages under the activity's shared TabLayout, with one tab for
 * each entry in tabList. onCreateView connects the TabLayout to this fragment and calls onInit
 * until the first onViewCreated. It calls onCreateTabs, where subclasses use addTab, only when no
 * child fragments exist yet. It then binds a fresh adapter that reads the same tabList. Tab events
 * switch the floating action button registered for each tab id, tint tab icons, refresh the
 * options menu and notify the visible child. tabIdByFragment links each child instance to its tab
 * id, so the FAB and the current tab id can be found from a fragment.
 */
package sb.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.core.R;

public abstract class BaseTabHostFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    /**
     * Maps each child fragment instance created by addTab to its tab id; it is cleared only when
     * onCreateView recreates the tabs.
     */
    private Map<Fragment, String> tabIdByFragment = new HashMap<>();

    private FragmentViewPagerAdapter adapter;

    /**
     * Set after the first onViewCreated, so onInit and onReady run only for the first view this
     * instance creates.
     */
    private boolean initialized;

    /**
     * FAB settings keyed by tab id. registerFAB fills it for child fragments and onTabSelected
     * reads it.
     */
    private Map<String, FabInfo> registeredFABs = new HashMap<>();

    /**
     * Kept on the fragment rather than in the adapter, so an adapter rebuilt for a new view still
     * lists the tabs added earlier.
     */
    private List<TabInfo> tabList = new ArrayList<>();

    /**
     * When null, onCreateView picks the mode from the tab count; otherwise this TabLayout mode is
     * applied as is.
     */
    private Integer tabMode;

    private TabLayout tabLayout;

    private String currentTabId;

    ViewPager viewPager;

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        // The TabLayout belongs to the activity layout, not to this fragment's view, so listeners
        // left by another host are cleared before this one is added.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);
        tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(this);

        View view = inflater.inflate(R.layout._fragment_tabs_viewpager, container, false);
        viewPager = (ViewPager) view;

        this.setHasOptionsMenu(true);

        adapter = new FragmentViewPagerAdapter(getChildFragmentManager());

        // Old tabs are removed first so that, after setupWithViewPager, the layout shows only this
        // fragment's pages.
        tabLayout.removeAllTabs();

        if (!initialized)
            onInit(bundle);

        // Tabs are built only when the child manager holds no fragments. When children survive,
        // tabList still holds their entries and the FAB and id maps are kept.
        if ((getChildFragmentManager().getFragments() == null) || getChildFragmentManager().getFragments().isEmpty()) {
            registeredFABs.clear();
            tabIdByFragment.clear();
            onCreateTabs();
        }

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager, true);
        // With no explicit mode, more than three tabs scroll: four tabs give MODE_SCROLLABLE and
        // three give MODE_FIXED.
        if (tabMode == null) {
            tabLayout.setTabMode(
                    (adapter.getTabList().size() > 3)
                            ? TabLayout.MODE_SCROLLABLE
                            : TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(tabMode);
        }

        // Runs after setupWithViewPager, because that call creates the tabs that getTabAt returns.
        setupTabIcons();

        // Detaching and then attaching every existing child makes the manager recreate their views
        // inside the newly inflated pager.
        if (getChildFragmentManager().getFragments() != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (Fragment frag : getChildFragmentManager().getFragments()) {
                ft = ft.detach(frag).attach(frag);
            }
            ft.commit();
        }
        return viewPager;
    }

    public FragmentViewPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Tab i matches tabList entry i. Tabs without an icon id are skipped; the first tab's icon
     * gets tabTextColor and the others get tabSelectedTextColor.
     */
    private void setupTabIcons() {

        TabInfo[] tabs = adapter.getTabList().toArray(new TabInfo[adapter.getTabList().size()]);

        for(int i = 0, l = tabs.length; i < l; i++) {
            if (tabs[i].getIconResId() == null)
                continue;
            tabLayout.getTabAt(i).setIcon(tabs[i].getIconResId());
            updateTabColors(i,
                        (i == 0)
                            ? getResources().getColor(R.color.tabTextColor)
                            : getResources().getColor(R.color.tabSelectedTextColor));

        }
    }

    /**
     * Does nothing when the tab has no icon. Otherwise it wraps the drawable with DrawableCompat,
     * tints it and sets it back on the tab.
     */
    private void updateTabColors(int position, int color) {

        Drawable drawable = tabLayout.getTabAt(position).getIcon();

        if (drawable != null) {

            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, color);

            tabLayout.getTabAt(position).setIcon(drawable);

        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onReady runs once, after the first view is created, and only then is initialized set.
        if (!initialized) {
            onReady();

            initialized = true;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes this listener from the activity-owned TabLayout, which outlives this view.
        tabLayout.removeOnTabSelectedListener(this);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replays the selection of the current tab so its FAB, icon tint, menu state and
        // visibility callback are restored on resume.
        onTabSelected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
    }

    public void addTab(String id, String title, Class<? extends Fragment> fragment, Bundle args) {
        addTab(id, title, null, fragment, args);
    }

    /**
     * Needs the adapter that onCreateView builds, so it is normally called from onCreateTabs. The
     * class needs a public no-argument constructor; if instantiation fails, the error is printed
     * and no tab is added. Each new child gets options menu support and is recorded in
     * tabIdByFragment.
     */
    public void addTab(String id, String title, @DrawableRes Integer iconResId, Class<? extends Fragment> fragment, Bundle args) {
        try {
            Fragment frag = fragment.newInstance();
            frag.setArguments(args);
            frag.setHasOptionsMenu(true);
            adapter.addTab(id, frag, title, iconResId);
            tabIdByFragment.put(frag, id);
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCreateView before the tabs are created, until the first onViewCreated, with
     * the bundle passed to onCreateView.
     */
    public abstract void onInit(Bundle sis);

    /**
     * Called when the child manager has no fragments; implementations add their pages here with
     * addTab.
     */
    public abstract void onCreateTabs();

    public void onReady() {

    }

    @Override
    public void registerFAB(Fragment fragment, FabInfo fabInfo) {
        // The host's own FAB goes to the base class. A child's FAB is stored under its tab id and
        // is shown at once only when that child is the current page.
        if (fragment == this) {
            super.registerFAB(fragment, fabInfo);
        } else {
            registeredFABs.put(tabIdByFragment.get(fragment), fabInfo);
            if (adapter.getItem(viewPager.getCurrentItem()) == fragment) {
                hideFAB();
                _addFloatingButton(fabInfo);
                showFAB();
            }
        }
    }

    @Override
    protected void rebuildChild(Fragment fragment) {
        // Detaching and attaching the child makes the manager rebuild its view.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        ft = ft.detach(fragment).attach(fragment);
        ft.commit();
    }

    @Override
    @CallSuper
    public void onTabSelected(TabLayout.Tab tab) {
        // The fragment comes from the pager's current item, not from the tab's position.
        Fragment f = adapter.getItem(viewPager.getCurrentItem());
        currentTabId = tabIdByFragment.get(f);
        // A tab with no registered FAB leaves the button as it is.
        if (registeredFABs.containsKey(currentTabId)) {
            _addFloatingButton(registeredFABs.get(currentTabId));
            showFAB();
        }

        // The selected tab's icon is tinted textColorPrimary; onTabUnselected tints it
        // textColorPrimaryDark.
        updateTabColors(tab.getPosition(), getResources().getColor(R.color.textColorPrimary));

        refreshTabState(f);

        if (f instanceof BaseFragment) {
            Log.d(BaseTabHostFragment.class.getSimpleName(), "instance: " + f);

            ((BaseFragment) f).onVisible();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @CallSuper
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // The keyboard is closed only while this fragment still has a view, because the window
        // token comes from that view.
        if (getView() != null) {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        updateTabColors(tab.getPosition(), getResources().getColor(R.color.textColorPrimaryDark));

        Fragment f = adapter.getItem(tab.getPosition());

        String tabId = tabIdByFragment.get(f);
        // The FAB is hidden when the tab being left registered one, or when the fab field is null.
        if (registeredFABs.containsKey(tabId))
            hideFAB();
        if (fab == null)
            hideFAB();

        // A child with a filter bar has it hidden when its tab is left.
        forceHideFiltro(f);

    }

    private void forceHideFiltro(Fragment fragment) {
        if (fragment instanceof BaseFilteredFragment) {
            ((BaseFilteredFragment)fragment).hideFilterBar();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Lets the fragment update the host's menu; does nothing while getMenu returns null.
     */
    public void refreshTabState(Fragment fragment) {
        if (getMenu() != null) {
            fragment.onPrepareOptionsMenu(getMenu());
        }
    }

    public void selectTab(int index) {
        tabLayout.getTabAt(index).select();
    }

    /**
     * Pages come straight from the outer tabList, so position i is entry i and the count is the
     * list size.
     */
    private class FragmentViewPagerAdapter extends FragmentPagerAdapter {

        public FragmentViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabList.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabList.get(position).getTitle();
        }

        public void addTab(String id, Fragment fragment, String title, Integer iconResId) {
            tabList.add(new TabInfo(id, fragment, title, iconResId));
        }

        public void addTab(String id, Fragment fragment, Integer iconResId) {
            tabList.add(new TabInfo(id, fragment, null, iconResId));
        }

        public void addTab(String id, Fragment fragment, String title) {
            tabList.add(new TabInfo(id, fragment, title, null));
        }

        /**
         * Returns the live outer list, not a copy.
         */
        public List<TabInfo> getTabList() {
            return tabList;
        }
    }

    /**
     * Holds one tab's id, child fragment, title and optional icon resource id; the title is null
     * for icon-only tabs.
     */
    private class TabInfo {

        private String tabId;

        private Fragment fragment;

        private String title;

        private Integer iconResId;

        public TabInfo(String tabId, Fragment fragment, String title, Integer iconResId) {
            this.tabId = tabId;
            this.fragment = fragment;
            this.title = title;
            this.iconResId = iconResId;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public Integer getIconResId() {
            return iconResId;
        }

        public String getTitle() {
            return title;
        }

        public String getTabId() {
            return tabId;
        }
    }

    public void setTabMode(Integer tabMode) {
        this.tabMode = tabMode;
    }

    /**
     * Each call builds a new FragmentTabHost that is not attached to any layout.
     */
    @Deprecated
    public FragmentTabHost getTabHost() {
        return new FragmentTabHost(getContext());
    }

    @Override
    public void _onBackPressed() {

        // The back press goes first to the current child, when it is a BaseFragment, and then to
        // this host's own onBackPressed.
        Fragment child = tabList.get(viewPager.getCurrentItem()).getFragment();

        if (child instanceof BaseFragment)
            ((BaseFragment) child)._onBackPressed();

        onBackPressed();
    }

    public String getCurrentTabId() {
        return currentTabId;
    }

    @Override
    public boolean hasTabs() {
        return true;
    }
}
