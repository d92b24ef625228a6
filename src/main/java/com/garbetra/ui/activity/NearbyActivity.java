/*
 * Takes the module class from a Serializable extra and passes it to NearbyFragment.newInstance.
 * The activity receives both the search overlay's callbacks and module taps. A finished search
 * calls the fragment's search with the keyword, location and focused module instead of opening a
 * result screen. A tapped module is passed to an OnModuleSelectionListenerImpl built for this
 * activity.
 */
package com.garbetra.ui.activity;

import android.os.Bundle;

import com.garbetra.OnEditSearchListener;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.OnModuleSelectionListenerImpl;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.fragment.NearbyFragment;
import com.tasmanianfoodguide.R;

/**
 * Hosts the nearby map and list of one module ("module" extra) under the "title" extra. The search
 * overlay searches in place, and taps on the map or list open the item's detail.
 */
public class NearbyActivity extends BaseActivity implements OnEditSearchListener, OnModuleSelectionListener {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MODULE = "module";

    private NearbyFragment mFragment;
    private OnModuleSelectionListener mModuleListener;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        mModuleListener = new OnModuleSelectionListenerImpl(this);

        // The extra holds a Class object, which is Serializable; the generic bound cannot be
        // checked at run time, hence the suppressed warning.
        Class<? extends MapItem> moduleCls = (Class<? extends MapItem>) getIntent().getSerializableExtra(EXTRA_MODULE);
        mFragment = NearbyFragment.newInstance(moduleCls);
        // Replace, rather than add, keeps one fragment in the container; mFragment is assigned
        // only here, so onDone always searches the fragment committed by the latest onCreate.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
    }

    @Override
    public void onDone(String keyword, String location, Class<? extends Module> focusedModule) {
        mFragment.search(keyword, location, focusedModule);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onModuleSelected(int position, Module module) {
        mModuleListener.onModuleSelected(position, module);
    }
}
