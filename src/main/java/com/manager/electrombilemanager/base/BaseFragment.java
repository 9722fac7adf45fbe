/*
 * Fragment counterpart of the activity base. The content view is inflated and initialised once per
 * fragment instance, then reused and detached from any old parent each time onCreateView runs.
 * Requests go through the shared RequestQueueWrapper and are cancelled by sign in onDestroy. A
 * lazily created loading dialog and the rl_net_error overlay helpers mirror those of the activity
 * base, but first check that the fragment still has a host activity.
 */
package com.manager.electrombilemanager.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.manager.electrombilemanager.R;
import com.yanzhenjie.nohttp.Priority;

import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;
import zd.doc.baselib.view.MyLoading;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {


    /**
     * Kept from the first bind so onDestroy can release the ButterKnife bindings.
     */
    Unbinder unbinder;
    protected Context mContext;

    protected RequestQueueWrapper requestQueueWrapper;

    private Dialog myloading;

    /**
     * Cached root view; it outlives view recreation, so views and their state survive a return
     * from the back stack.
     */
    protected View viewContent;


    protected RelativeLayout rl_net_error;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        requestQueueWrapper = RequestQueueWrapper.getInstance();
        // mContext is refreshed on each call, while the view is built only once.
        mContext = getActivity();
        // Init hooks run only when no cached view exists, so they run once per instance, not once
        // per view creation.
        if (viewContent == null) {
            // Inflating with a null parent ignores the root's layout_ attributes; the container
            // later supplies its own layout params.
            viewContent = LayoutInflater.from(mContext).inflate(getContentView(), null);
            rl_net_error = (RelativeLayout) viewContent.findViewById(R.id.rl_net_error);
            if (rl_net_error != null) {
                rl_net_error.setOnClickListener(this);
            }
            unbinder = ButterKnife.bind(this, viewContent);
            // Order: initContentView, then initMap with this first call's saved state, then
            // initData and initListener.
            initContentView(viewContent);
            initMap(savedInstanceState);
            initData();
            initListener();
        }
        // A cached view can still be attached to its old container; removing it first avoids the
        // "child already has a parent" error when the framework adds it again.
        ViewGroup view = (ViewGroup) viewContent.getParent();
        if (view != null) {
            view.removeView(viewContent);
        }
        return viewContent;
    }
    /**
     * Layout resource inflated once into viewContent.
     */
    public abstract int getContentView();

    /**
     * Receives the inflated root after the overlay lookup and ButterKnife binding.
     */
    public abstract void initContentView(View v);

    /**
     * Gets savedInstanceState only from the first onCreateView call, because later calls skip
     * initialisation.
     */
    protected void initMap(Bundle savedInstanceState) {

    }

    public void initListener() {

    }

    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 请求网络接口
     *
     * @param what     请求码
     * @param request  HttpEntity对象
     * @param listener 回调 OnSimpleResponseListener对象
     */
    public void request(int what, HttpEntity request, RequestQueueWrapper.OnSimpleResponseListener listener) {
        request(what, request, listener, null, null);
    }

    public void request(int what, HttpEntity request, RequestQueueWrapper.OnSimpleResponseListener listener, Priority level) {
        request(what, request, listener, level, null);
    }

    public void request(int what, HttpEntity request, RequestQueueWrapper.OnSimpleResponseListener listener, Object cancelSign) {
        request(what, request, listener, null, cancelSign);
    }

    public void request(int what, HttpEntity request, RequestQueueWrapper.OnSimpleResponseListener listener, Priority level, Object cancelSign) {
        // Requests without their own sign are tagged with this fragment, which onDestroy cancels
        // by.
        requestQueueWrapper.addRequest(what, request, listener, level, cancelSign == null ? this : cancelSign);
    }



    @Override
    public void onDestroy() {
        // Cancels the requests this fragment made without a sign of their own.
        if (requestQueueWrapper != null)requestQueueWrapper.cancelBySign(this);
        if (myloading != null){
            try {
                myloading.dismiss();
            }catch (Exception e){}
        }
        super.onDestroy();
        unbinder.unbind();
    }

    /**
     * Shows only while the host activity exists, is not finishing and the dialog is not already
     * visible, so repeated calls do not stack.
     */
    public void startMyDialog(){
        if (myloading == null){
            myloading = MyLoading.createLoadingDialog(mContext);
        }
        if (getActivity() != null && !getActivity().isFinishing() && !myloading.isShowing()) myloading.show();
    }

    public void stopMyDialog(){
        if (myloading != null){
            // Dismiss is skipped once the host is gone or finishing, but the reference is still
            // cleared so the next start builds a fresh dialog.
            if (getActivity() != null && !getActivity().isFinishing()) {
                try {
                    myloading.dismiss();
                } catch (Exception e) {
                }
            }
            myloading = null;
        }
    }


    protected void showNotData() {
        // Every overlay helper is a no-op once detached or when the layout lacks the overlay;
        // lookups go through viewContent, not the activity.
        if(getActivity() != null && rl_net_error != null){
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView)viewContent.findViewById(R.id.tv_warning)).setText(R.string.net_empty);
            ((ImageView)viewContent.findViewById(R.id.iv_empty)).setImageResource(R.drawable.icon_warning_empty);
        }
    }

    protected void showNotData(String msg) {
        if(getActivity() != null && rl_net_error != null){
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView)viewContent.findViewById(R.id.tv_warning)).setText(msg);
            ((ImageView)viewContent.findViewById(R.id.iv_empty)).setImageResource(R.drawable.icon_warning_empty);
        }
    }

    protected void showNetError() {
        if(getActivity() != null && rl_net_error != null){
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView)viewContent.findViewById(R.id.tv_warning)).setText(R.string.net_error);
            ((ImageView)viewContent.findViewById(R.id.iv_empty)).setImageResource(R.drawable.icon_net_error);
        }
    }

    protected void showNetError(String msg) {
        if(getActivity() != null && rl_net_error != null){
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView)viewContent.findViewById(R.id.tv_warning)).setText(msg);
            ((ImageView) viewContent.findViewById(R.id.iv_empty)).setImageResource(R.drawable.icon_net_error);
        }
    }

    protected void showWarningWithMsgAndImgRes(String msg, int imgRes) {
        if(getActivity() != null && rl_net_error != null){
            rl_net_error.setVisibility(View.VISIBLE);
            ((TextView)viewContent.findViewById(R.id.tv_warning)).setText(msg);
            ((ImageView)viewContent.findViewById(R.id.iv_empty)).setImageResource(imgRes);
        }
    }

    protected void hideNetError() {
        if(getActivity() != null && rl_net_error != null){
            rl_net_error.setVisibility(View.GONE);
        }
    }
}
