// Replacement for Aspsine SwipeToLoadLayout (com.aspsine.swipetoloadlayout): pull-down callback.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
