/*
 * Hosts a tab bar whose tabs each show a child fragment, with subclasses supplying the tabs. On
 * every view creation the layout is inflated and the tab host is bound to the child fragment
 * manager. onInit runs only before the first view, onCreateTabs runs every time, and onReady runs
 * once after the first view exists.
 */
package sb.core.view.util;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sb.core.R;
import sb.core.view.BaseFragment;

public abstract class BaseViewPagerTabHostFragment extends BaseFragment {
    private boolean initialized;
    private FragmentTabHost mTabHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout._fragment_tabs, container, false);
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        // The flag is set only in onViewCreated, so a recreated view skips onInit but still
        // rebuilds its tabs on the new tab host.
        if(!initialized) onInit(savedInstanceState);
        onCreateTabs();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!initialized) {
            onReady();
            initialized = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean visivel) {
        super.onHiddenChanged(visivel);
        // Forwards the visibility change to the current tab's fragment, which is looked up by the
        // tag given to addTab.
        getChildFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag()).onHiddenChanged(visivel);
    }

    public void addTab(String idTab, String descricao, Class<? extends Fragment> fragmentClass, Bundle args) {
        mTabHost.addTab(mTabHost.newTabSpec(idTab).setIndicator(descricao), fragmentClass,args);
    }

    public void onReady(){};


    public abstract void onInit(Bundle savedInstanceState);
    public abstract void onCreateTabs();
    public FragmentTabHost getTabHost(){return mTabHost;};
}
