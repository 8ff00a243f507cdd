package com.mibevo.neomobile.activity.main_activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.activity.BaseActivity;

/** The main screen: the search, contacts and settings tabs, and the screens they open. */
public class MainActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    static final int TAB_SEARCH = 0;
    static final int TAB_CONTACTS = 1;
    static final int TAB_SETTINGS = 2;

    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MibevoApplication.getComponent(this).inject(this);
        setContentView(R.layout.activity_main);
        tabs = findViewById(R.id.main_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.MAIN__tab_search));
        tabs.addTab(tabs.newTab().setText(R.string.MAIN__tab_contacts));
        tabs.addTab(tabs.newTab().setText(R.string.MAIN__tab_settings));
        tabs.addOnTabSelectedListener(this);
        if (savedInstanceState == null) {
            showTab(TAB_SEARCH);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void showTab(int position) {
        getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = createTab(position);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
        }
    }

    /** The fragment a tab shows; the tabs' screens join as they come into the build. */
    private Fragment createTab(int position) {
        return null;
    }
}
