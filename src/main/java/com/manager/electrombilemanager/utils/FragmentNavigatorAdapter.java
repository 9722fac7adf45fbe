/*
 * Supplies a fragment and its tag for each position, plus the count.
 */
package com.manager.electrombilemanager.utils;

import android.support.v4.app.Fragment;

public interface FragmentNavigatorAdapter {
    Fragment onCreateFragment(int position);

    String getTag(int position);

    int getCount();
}
