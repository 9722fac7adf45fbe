/*
 * Common base for the app's screens. onCreate inflates the subclass layout, starts Umeng push
 * tracking, binds ButterKnife views and wires the shared rl_net_error overlay, then calls
 * initView, initData and initListener in that order. Network calls go through the shared
 * RequestQueueWrapper and are tagged with a cancel sign, so onDestroy can cancel them. The class
 * also owns one lazily created loading dialog and helpers that reuse the overlay for empty-data
 * and network-error messages.
 */
package com.manager.electrombilemanager.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.manager.electrombilemanager.BikeApplication;
import com.manager.electrombilemanager.R;
import com.umeng.message.PushAgent;
import com.yanzhenjie.nohttp.Priority;

import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;
import zd.doc.baselib.view.MyLoading;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Context mContext;

    protected RelativeLayout rl_net_error;

    protected RequestQueueWrapper requestQueueWrapper;

    private Dialog myloading;

    protected BikeApplication app;

    protected ViewGroup root_viewGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind and findViewById, or both find no views.
        setContentView(getContentResId());
        PushAgent.getInstance(this).onAppStart();
        requestQueueWrapper = RequestQueueWrapper.getInstance();
        ButterKnife.bind(this);
        // mContext is assigned before the init hooks, so subclasses can rely on it there.
        mContext = this;
        rl_net_error = (RelativeLayout) findViewById(R.id.rl_net_error);
        if (rl_net_error != null) {
            rl_net_error.setOnClickListener(this);
        }

        app = (BikeApplication) getApplication();
        // This looks up the same rl_net_error id, so root_viewGroup refers to the overlay view
        // too.
        root_viewGroup = (ViewGroup) findViewById(R.id.rl_net_error);
        if (root_viewGroup != null) {
            root_viewGroup.setOnClickListener(this);
        }

        // Hooks run only after views, mContext, app and the request queue are ready.
        initView();
        initData();
        initListener();
    }

    /**
     * Layout resource inflated first in onCreate; it may include rl_net_error, tv_warning and
     * iv_empty for the overlay helpers.
     */
    protected abstract int getContentResId();

    protected abstract void initView();

    /**
     * 请求网络接口
     *
     * @param what     请求码
     * @param request  HttpEntity对象
     * @param listener 回调 OnSimpleResponseListener对象
     */
    public void request(int what, HttpEntity request, RequestQueueWrapper.OnSimpleResponseListener listener) {
        // Each shorter overload fills the missing priority or cancel sign with null and defers to
        // the five-argument version.
        request(what, request, listener, null, null);
    }

    public void request(int what, HttpEntity request, RequestQueueWrapper.OnSimpleResponseListener listener, Priority level) {
        request(what, request, listener, level, null);
    }

    public void request(int what, HttpEntity request, RequestQueueWrapper.OnSimpleResponseListener listener, Object cancelSign) {
        request(what, request, listener, null, cancelSign);
    }

    /**
     * All request overloads end here; a null level is passed through unchanged, and a request
     * without a cancelSign of its own is signed with this activity.
     */
    public void request(int what, HttpEntity request, RequestQueueWrapper.OnSimpleResponseListener listener, Priority level, Object cancelSign) {
        requestQueueWrapper.addRequest(what, request, listener, level, cancelSign == null ? this : cancelSign);
    }

    protected void initData() {

    }

    protected void initListener() {

    }

    /**
     * Ignores every click by default, including taps on the error overlay; subclasses override to
     * react.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // Cancels the requests this activity made without a sign of their own.
        if (requestQueueWrapper != null)
            requestQueueWrapper.cancelBySign(this);
        // Any exception from dismiss is swallowed, so destruction always reaches super.onDestroy.
        if (myloading != null) {
            try {
                myloading.dismiss();
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    /**
     * Reuses one dialog until stopMyDialog clears it; the next call after that builds a new
     * dialog.
     */
    public void startMyDialog() {
        if (myloading == null) {
            myloading = MyLoading.createLoadingDialog(mContext);
        }
        myloading.show();
    }

    public void stopMyDialog() {
        if (myloading != null) {
            try {
                myloading.dismiss();
            } catch (Exception e) {
            }
            myloading = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back while loading finishes the activity; super.onBackPressed still runs afterwards.
        if (myloading != null && myloading.isShowing()) {
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Does nothing when the layout lacks rl_net_error; the overlay's text and icon are then read
     * from tv_warning and iv_empty in the same layout.
     */
    protected void showNotData(String msg) {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_warning)).setText(msg);
            ((ImageView) findViewById(R.id.iv_empty)).setImageResource(R.drawable.icon_warning_empty);
        }
    }

    protected void showNotData() {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_warning)).setText(R.string.net_empty);
            ((ImageView)findViewById(R.id.iv_empty)).setImageResource(R.drawable.icon_warning_empty);
        }
    }

    protected void showNetError(String msg) {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_warning)).setText(msg);
            ((ImageView) findViewById(R.id.iv_empty)).setImageResource(R.drawable.icon_net_error);
        }
    }

    protected void showNetError() {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_warning)).setText(R.string.net_error);
            ((ImageView)findViewById(R.id.iv_empty)).setImageResource(R.drawable.icon_net_error);
        }
    }

    /**
     * Same as the other overlay helpers, but the caller picks the icon resource.
     */
    protected void showWarningWithMsgAndImgRes(String msg, int imgRes) {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_warning)).setText(msg);
            ((ImageView)findViewById(R.id.iv_empty)).setImageResource(imgRes);
        }
    }

    /**
     * GONE also frees the overlay's layout space, unlike INVISIBLE.
     */
    protected void hideNetError() {
        if (rl_net_error != null) {
            rl_net_error.setVisibility(View.GONE);
        }
    }
}
