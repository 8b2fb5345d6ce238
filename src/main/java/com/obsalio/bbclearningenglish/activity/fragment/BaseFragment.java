/*
 * Base class for the app's fragments, driven in the order onCreate, onCreateView,
 * onActivityCreated. onCreate loads AppPreferences and keeps any saved bundle. onCreateView
 * inflates the subclass layout, binds fields with ButterKnife, then calls initViews.
 * onActivityCreated picks a lifecycle hook, stores the host as MainActivity and finally calls
 * onViewReady. If the fragment is saved again before its activity is created, the kept bundle is
 * written back out.
 */
package com.obsalio.bbclearningenglish.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;

public abstract class BaseFragment extends Fragment {
    public MainActivity activity;
    public AppPreferences settings;
    private Bundle savedState;
    /**
     * Set only in onCreate when a bundle exists, and cleared at the start of onActivityCreated.
     */
    private boolean restoring = false;
    /**
     * Set true after the first onActivityCreated, so any later call on this same instance goes to
     * onRecreated.
     */
    private boolean activityCreatedOnce = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppPreferences.getInstance(getContext());
        if (savedInstanceState != null) {
            this.savedState = savedInstanceState;
            restoring = true;
        }
    }

    protected abstract void initViews(View rootView);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        restoring = false;
        super.onActivityCreated(savedInstanceState);

        if (activityCreatedOnce) {
            onRecreated();
        } else {
            // A saved bundle on the first call means the instance was restored, so neither
            // onFirstLaunch nor onRecreated runs.
            if (savedInstanceState == null) {
                onFirstLaunch();
            }
        }
        activityCreatedOnce = true;

        // Assigned before onViewReady so subclasses can use it there; a host that is not a
        // MainActivity makes this cast throw.
        activity = (MainActivity) getActivity();
        onViewReady();
    }

    protected void onFirstLaunch() {

    }

    protected void onRecreated() {

    }

    protected void onViewReady() {

    }

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the view is not attached here and the fragment machinery
        // attaches the returned root.
        View rootView = inflater.inflate(getLayoutId(), null);
        // Binding comes before initViews so subclasses already see the injected fields populated.
        ButterKnife.inject(this, rootView);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keep the restored state if the fragment is saved again before its activity was created
        if (restoring && savedState != null) {
            outState.putAll(savedState);
        }
    }

    public final void showToast(String msg) {
        // An exception from building or showing the toast, for example when there is no host
        // activity, is logged instead of propagated.
        try {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            AnalyticsHelper.logError(e);
        }
    }
}
