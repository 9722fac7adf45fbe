/*
 * Keeps one fragment per adapter position in a container, identified by the adapter's tag, and
 * makes only the requested one visible on each showFragment call.
 */
package com.manager.electrombilemanager.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Switches the adapter's fragments with show()/hide(), so hidden ones keep their state and get
 * onHiddenChanged.
 */
public class FragmentNavigator {

    private FragmentManager mFragmentManager;
    private FragmentNavigatorAdapter mAdapter;
    private int mContainerViewId;

    public FragmentNavigator(FragmentManager fragmentManager, FragmentNavigatorAdapter adapter, int containerViewId) {
        mFragmentManager = fragmentManager;
        mAdapter = adapter;
        mContainerViewId = containerViewId;
    }

    public void showFragment(int position) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Fragments are looked up by tag, so a fragment that the manager already holds is
            // reused instead of being created again.
            Fragment fragment = mFragmentManager.findFragmentByTag(mAdapter.getTag(i));
            if (i == position) {
                if (fragment == null) {
                    // Created lazily on first show, so positions that are never visited never
                    // build a fragment.
                    transaction.add(mContainerViewId, mAdapter.onCreateFragment(i), mAdapter.getTag(i));
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
        // Runs the transaction now, so the fragment exists and is shown by the time showFragment
        // returns.
        mFragmentManager.executePendingTransactions();
    }
}
