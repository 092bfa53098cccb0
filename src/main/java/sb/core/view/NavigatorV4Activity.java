/*
 * Base activity for a drawer-based app that reads a menu.properties resource in onCreate. It maps
 * each menu item id to a fragment class and, on selection, swaps a new instance of that class into
 * the content frame. Before switching to a BaseFragment, it hands the currently shown fragment a
 * delegate that wraps changeMenu, through onDelegation. A back press closes the drawer first, then
 * lets the visible fragment react, falling back to the home item whose id subclasses supply.
 * currentAppFragment and currentMenuFragment track what is on screen across these paths.
 */
package sb.core.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import com.google.android.material.navigation.NavigationView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.bumptech.glide.manager.SupportRequestManagerFragment;

import java.util.List;
import java.util.Properties;

import sb.core.R;
import sb.core.foundation.SBApplication;
import sb.core.util.ExecutionDelegate;

public abstract class NavigatorV4Activity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigationView;
    /**
     * Id of the item last passed to changeMenu; the back handler compares it with the home id.
     */
    private int currentItemId;
    /**
     * The fragment whose onDelegation gates the next navigation; it is updated on fragment swaps
     * and on back-stack changes.
     */
    private Fragment currentAppFragment;
    /**
     * The fragment last placed by changeFragment; the back handler checks whether it is still
     * visible.
     */
    private Fragment currentMenuFragment;
    /**
     * Holds the raw menu.properties entries after onCreate loads them.
     */
    private Properties menuItensDescr;
    /**
     * Maps menu item ids to the fragment classes that onMenuClick and getHomeFragment instantiate;
     * onCreate fills it from menu.properties.
     */
    public SparseArray<Class> fragmentByItemId;

    public NavigatorV4Activity() {

        menuItensDescr = new Properties();
        fragmentByItemId = new SparseArray<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout._navigator);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar appBar = getSupportActionBar();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // This toggle hides the soft keyboard when the drawer opens and forwards the event to this
        // activity's onDrawerOpened hook.
        ActionBarDrawerToggle toggle = new CustomActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        
        if (appBar != null) {
            appBar.setDisplayShowHomeEnabled(false);            
        }
        
        try {
            // Entries are read as item.N.* for N = 1, 2, 3 and so on, stopping at the first N
            // without a fragmentclass key. A gap therefore ends the menu: with items 1, 2 and 4
            // defined, item 4 is never read.
            menuItensDescr.load(SBApplication.getCompanyProfile().getResource("menu.properties"));
            
            boolean hasItem = true;
            
            for (int x = 1; hasItem; x++) {
                String key = "item."+x+".fragmentclass";
                hasItem = menuItensDescr.containsKey(key);
                if (hasItem) {
                    int id;
                    String key2 = "item."+x+".itemid";
                    if (menuItensDescr.containsKey(key2)) {
                        id = Integer.parseInt(menuItensDescr.getProperty(key2));
                    }
                    else {
                        // Without an explicit itemid, the 1-based entry number becomes the item
                        // id.
                        id = x;   
                    }
                    String resourceName= null;
                    String key3 = "item."+x+".icon";
                    if (menuItensDescr.containsKey(key3)) {
                        resourceName = menuItensDescr.getProperty(key3);
                    }
                    // Class.forName, or parseInt on a missing groupid, throws and ends the loop in
                    // the catch below; items added before then stay in place.
                    fragmentByItemId.put(id, Class.forName(menuItensDescr.getProperty(key)));
                    // An absent icon key gives 0, so that item has no icon; the title key is
                    // turned into a string resource id through SBApplication.
                    addMenu(id, Integer.parseInt(menuItensDescr.getProperty("item."+x+".groupid")),
                        resourceName == null ? 0 : getResources().getIdentifier(resourceName, "drawable", getApplication().getApplicationInfo().packageName),
                        getApplication().getString(SBApplication.getStringResId(String.valueOf(menuItensDescr.getProperty("item."+x+".title")))));

                }
            }

            // Items in group 0 show a checked state with exclusive selection; items in groups 1
            // and 2 never do.
            navigationView.getMenu().setGroupCheckable(0, true, true);
            navigationView.getMenu().setGroupCheckable(1, false, false);
            navigationView.getMenu().setGroupCheckable(2, false, false);

        }
        catch (Exception e) {
            // A menu-building failure is reported to the user as a critical error, and the
            // activity keeps running with whatever items were loaded.
            alert(getResString(R.string._error_critical, e.getMessage()));
            e.printStackTrace();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                
                // Treats the first fragment the manager reports as the one that gates the next
                // navigation.
                currentAppFragment = getSupportFragmentManager().getFragments().get(0);
            }
        });

        // Opens the home screen at start; getHomeFragmentId must name an item that was loaded from
        // menu.properties.
        onNavigationItemSelected(navigationView.getMenu().findItem(getHomeFragmentId()));
    }
    
    @Override
    public void onBackPressed() {
        
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The soft keyboard is hidden on every back press, whether the drawer then closes or the
        // fragment handles it.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().findViewById(android.R.id.content).getWindowToken(), 0);
        }
        
        if (drawerLayoutIsOpen(drawer)) {
            closeDrawerLayout(drawer);
        }
        else {
            manageEventsToOnBackPressed();
        }
    }
    
    /**
     * Menu item id of the screen opened at start, and of the screen other menu screens return to
     * on back.
     */
    public abstract int getHomeFragmentId();
    
    /**
     * Picks by position: the menu item used is the one at the index idx has among the registered
     * ids in ascending order. For example, ids 10, 20, 30 with idx 20 select menu position 1. idx
     * must be a registered id.
     */
    public void gotoMenu(int idx) {
        MenuItem menuItem = navigationView.getMenu().getItem(fragmentByItemId.indexOfKey(idx));
        menuItem.setChecked(true);
        onNavigationItemSelected(menuItem);
    }
    
    /**
     * On a visible menu screen other than home, a BaseCoreFragment or BaseFragment handles back
     * first, and the app returns home if afterOnbackPressed is true; any other fragment returns
     * home at once. Otherwise, such as on home or when the menu fragment is hidden, each visible
     * BaseCoreFragment or BaseFragment gets _onBackPressed.
     */
    private void manageEventsToOnBackPressed() {
        
        // the newer screens (sb.exalla.view.BaseFragment) are BaseCoreFragment, with the same back methods
        if (isCurrentFragment(currentMenuFragment) && (getHomeFragmentId() != currentItemId)) {
            if (currentMenuFragment instanceof BaseCoreFragment) {
                ((BaseCoreFragment)currentMenuFragment).onBackPressed();
                if (((BaseCoreFragment)currentMenuFragment).afterOnbackPressed()) {
                    comebackToHomeMenu();
                }
                return;
            }
            if (!(currentMenuFragment instanceof BaseFragment)) {
                comebackToHomeMenu();
                return;
            }
            ((BaseFragment)currentMenuFragment).onBackPressed();
            if (((BaseFragment)currentMenuFragment).afterOnbackPressed()) {
                comebackToHomeMenu();                
            }
        }
        else {
            // Walks every managed fragment, so more than one visible fragment can receive the
            // call.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (isCurrentFragment(fragment) && fragment instanceof BaseCoreFragment) {
                    ((BaseCoreFragment)fragment)._onBackPressed();
                }
                else if (isCurrentFragment(fragment) && fragment instanceof BaseFragment) {
                    ((BaseFragment)fragment)._onBackPressed();
                }
            }
        }
        
    }
    
    private void comebackToHomeMenu() {
        // The home item is checked only when found, and is then passed to
        // onNavigationItemSelected.
        MenuItem menuItem = navigationView.getMenu().findItem(getHomeFragmentId());
        
        if (menuItem != null) {
            menuItem.setChecked(true);
        }
        onNavigationItemSelected(menuItem);
    }

    public void closeDrawerLayout(DrawerLayout drawer) {
        drawer.closeDrawer(GravityCompat.START);
    }
    
    private boolean drawerLayoutIsOpen(DrawerLayout drawer) {
        return drawer.isDrawerOpen(GravityCompat.START);
    }
    
    /**
     * A null or non-visible fragment is never treated as the one on screen.
     */
    private boolean isCurrentFragment(Fragment fragment) {
        return ((fragment != null) && fragment.isVisible());
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        int id = item.getItemId();

        // The settings action is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Creates a fresh instance of the class registered for the item id through its no-argument
     * constructor; if the id has no class or creation fails, prints the error and returns null.
     */
    public Fragment onMenuClick(MenuItem item) {

        Fragment fragment = null;        
        
        try {
            
            Class fragmentClass = fragmentByItemId.get(item.getItemId());
            fragment = (Fragment) fragmentClass.newInstance();
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return fragment;
    }
    
    /**
     * Works like onMenuClick for the home id, but also alerts the user on failure before returning
     * null.
     */
    public Fragment getHomeFragment() {
        try {
            return (Fragment) fragmentByItemId.get(getHomeFragmentId()).newInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
            alert(getResString(R.string._error_critical, e.getMessage()));
        }
        return null;
    }
    
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Handle navigation view item clicks here.

        Fragment fragment = onMenuClick(item);

        // The new instance is used here to test the target's type. On the first selection, or
        // while only Glide's request-manager fragment is known, it also becomes
        // currentAppFragment, so in that case it receives the delegation itself.
        if (currentAppFragment == null || currentAppFragment instanceof SupportRequestManagerFragment) {
            currentAppFragment = fragment;
        }

        // Se o novo fragment for um BaseFragment, o fragment atual pode realizar algum tipo de tratamento
        // e então acontecerá a navegação para o outro fragment.
        if (fragment instanceof BaseFragment) {

            // Instead of switching directly, the switch is handed to the current fragment's
            // onDelegation; changeMenu then builds its own new instance.
            ExecutionDelegate delegate = new ExecutionDelegate(new ExecutionDelegate.AbstractExecutionHandler() {

                @Override
                public void onExecution(Object caller, List<Object> params) {

                    changeMenu(item);
                }
            });

            try {
                if (currentAppFragment instanceof BaseCoreFragment) {
                    ((BaseCoreFragment) currentAppFragment).onDelegation(this, delegate);
                }
                else if (currentAppFragment instanceof BaseFragment) {
                    ((BaseFragment) currentAppFragment).onDelegation(this, delegate);
                }
                else {
                    changeMenu(item);
                }
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            }
        }
        // ...se não, simplesmente realiza a navegação.
        else {
            changeMenu(item);
        }
        
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes on every selection, even when the switch is left to the current
        // fragment.
        drawer.closeDrawer(GravityCompat.START);
        
        return true;
    }
    
    /**
     * Enabling replaces the title with a centered, full-size view from _app_bar_custom_view and
     * hides the title and logo; disabling hides that view and restores the title and logo.
     */
    public void setEnableAppBarCustomView(boolean enable) {
        
        ActionBar appbar = getSupportActionBar();
        
        if (enable) {
            
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
            
            layoutParams.gravity = Gravity.CENTER;

            appbar.setCustomView(getLayoutInflater().inflate(R.layout._app_bar_custom_view,
                (ViewGroup) findViewById(R.id.drawer_layout), false), layoutParams);
            
            appbar.setDisplayShowTitleEnabled(false);
            appbar.setDisplayShowCustomEnabled(true);
            appbar.setDisplayUseLogoEnabled(false);
        }
        else {
            if (appbar.getCustomView() != null) {
                appbar.getCustomView().setVisibility(View.GONE);
            }
            appbar.setDisplayShowCustomEnabled(false);
            appbar.setDisplayUseLogoEnabled(true);
            appbar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Builds another fragment instance rather than reusing the one created in
     * onNavigationItemSelected, and records the item id before the swap.
     */
    public void changeMenu(MenuItem item) {
        
        Fragment fragment = onMenuClick(item);
        setTitle(item.getTitle());

        currentItemId = item.getItemId();
        changeFragment(fragment);
    }

    public void changeFragment(Fragment fragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        tx.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // The fragment is tagged with its class name, and replace removes whatever flContent held.
        tx.replace(R.id.flContent, fragment, fragment.getClass().getName());
        // Both trackers point at the new fragment before commit, so back handling and the next
        // navigation see it right away.
        currentMenuFragment = fragment;
        currentAppFragment = fragment;

        tx.commit();
    }

    public void addMenu(int itemId, int groupId, @DrawableRes int icon, CharSequence title) {
        // Every item gets order 0, so items keep insertion order within their group.
        navigationView.getMenu().add(groupId, itemId, 0, title).setIcon(icon);
    }

    public void addMenu(int itemId, int groupId, CharSequence title) {
        navigationView.getMenu().add(groupId, itemId, 0, title);
    }
    
    public void dispose() {
        this.finish();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs on every resume so subclasses can adjust the menu; showItensMenu does nothing by
        // default.
        showItensMenu(navigationView.getMenu());
    }

    public void showItensMenu(Menu menu) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so this class adds no options menu items.
        return true;
    }

    private class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {

        CustomActionBarDrawerToggle(
            Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, @StringRes int openDrawerContentDescRes,
            @StringRes int closeDrawerContentDescRes) {
                super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerOpened(View drawerView) {

            View focusedView = getCurrentFocus();

            // Hides the soft keyboard of the focused view as the drawer opens.
            if (focusedView != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    focusedView.getWindowToken(), 0);
            }

            // The subclass hook runs before the toggle's own open handling.
            NavigatorV4Activity.this.onDrawerOpened(drawerView);

            super.onDrawerOpened(drawerView);
        }
    }

    /**
     * Empty hook for subclasses, called each time the drawer finishes opening.
     */
    public void onDrawerOpened(View drawerView) {

    }
}
