/*
 * Shows a paged list of messages for the current device, whose id is read from stored user data.
 * requestBangMsg fetches the page number held in page. A successful pull-to-refresh resets page to
 * 1 and replaces mDatas, while a load-more increments page and appends to mDatas. MsgAdapter
 * renders mDatas directly. Each request carries a cancel sign, so a newer request or onDestroy
 * drops the pending one, and a failed load-more steps page back so the next attempt asks for the
 * same page.
 */
package com.manager.electrombilemanager.project;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseFragment;
import com.manager.electrombilemanager.project.entity.request.RequestDeviceBangMsgEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseDeviceBangMsgEntity;
import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

/**
 * 消息fragment
 */
public class MsgFragment extends BaseFragment {
    @BindView(R.id.rl_status_bar)
    RelativeLayout rlStatusBar;
    @BindView(R.id.swipe_target)
    RecyclerView rvContent;
    @BindView(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    public static final int MSGDEVICEMSGWHAT = 1111;
    /**
     * Tag attached to each message request. requestBangMsg and onDestroy cancel by it, so only one
     * such request is pending at a time.
     */
    public static final String REQUESTDEVICEMSGCANCELSIGN = "REQUESTDEVICEMSGCANCELSIGN";
    MsgAdapter mAdapter;
    /**
     * Shared by the response handlers and MsgAdapter. Any change must be followed by
     * notifyDataSetChanged for the list to match.
     */
    List<ResponseDeviceBangMsgEntity.PayloadBean> mDatas = new ArrayList<>();
    /**
     * One-based page to request next. At page 2, a load-more moves to 3, and a failure moves it
     * back to 2.
     */
    int page = 1;

    @Override
    public void initContentView(View viewContent) {
        ViewGroup.LayoutParams layoutParams = rlStatusBar.getLayoutParams();
        layoutParams.height = StatusBarUtil.getStatusBarHeight(mContext);
        rlStatusBar.setLayoutParams(layoutParams);
        rvContent.setLayoutManager(new LinearLayoutManager(mContext));
        rvContent.setAdapter(mAdapter = new MsgAdapter());
    }

    @Override
    public void initData() {
       // The first load runs with page still at 1 and no pull gesture active, so a failure shows
       // the empty or network-error state.
       requestBangMsg();
    }

    /**
     * 请求绑定消息
     */
    private void requestBangMsg() {
        // Cancelling first stops a slower earlier reply, such as a refresh, from landing after a
        // quick load-more.
        requestQueueWrapper.cancelBySign(REQUESTDEVICEMSGCANCELSIGN);
        int cid = SPUtils.getInstance("SP_USER").getInt("SP_CURRENTCID", 0);
        // A cid of 0 means no current device is stored, so no request is sent, the empty state
        // is shown and a pull gesture is ended on the first page.
        if (cid == 0) {
            showNotData();
            page = 1;
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
            return;
        }
        ArrayList<RequestDeviceBangMsgEntity> params = new ArrayList<>();
        params.add(new RequestDeviceBangMsgEntity(cid, page));
        // Sends the stored device id and the current page to the getZdlist call.
        HttpEntity httpEntity = new HttpEntity("secretCls", "getZdlist", params);
        request(1, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onSucceed(int what, String result) {
                hideNetError();
                if(swipeToLoadLayout==null){
                    return;
                }
                ResponseDeviceBangMsgEntity entity =
                        GsonWrapper.instanceOf().parseJson(result, ResponseDeviceBangMsgEntity.class);
                if (entity != null && "1".equals(entity.code) && entity.status == 0 && entity.payload.size() > 0) {
                    // A load-more reply is appended. A first load or refresh replaces the list, so
                    // page 1 never duplicates old rows.
                    if (!swipeToLoadLayout.isLoadingMore()) {
                        mDatas.clear();
                    }
                    mDatas.addAll(entity.payload);
                    mAdapter.notifyDataSetChanged();
                } else if(swipeToLoadLayout.isLoadingMore()){
                    page--;
                    ToastUtils.ToastShort(mContext, "加载失败");
                }else if(swipeToLoadLayout.isRefreshing()){
                    ToastUtils.ToastShort(mContext, "刷新失败");
                }else{
                    showNotData();
                }
            }


            @Override
            public void onFailed(int what, Exception e) {
                // Like onSucceed, this drops the result once the view is destroyed.
                if (swipeToLoadLayout == null) {
                    return;
                }
                // Same branching as a bad reply, except that a first load shows the network error
                // state instead of the empty state.
                if (swipeToLoadLayout.isLoadingMore()) {
                    page--;
                    ToastUtils.ToastShort(mContext, "加载失败");
                }else if (swipeToLoadLayout.isRefreshing()) {
                    ToastUtils.ToastShort(mContext, "刷新失败");
                } else {
                    showNetError();
                }
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
                // Both pull indicators are ended whatever the outcome, so a gesture never stays
                // spinning after a reply.
                if (swipeToLoadLayout != null) {
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                }
            }
        }, REQUESTDEVICEMSGCANCELSIGN);
    }

    @Override
    public void initListener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 before the request makes the success handler's replace branch
                // start from the first page.
                page = 1;
                requestBangMsg();
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is incremented before the request, and the failure paths undo it.
                page++;
                requestBangMsg();
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_msg;
    }

    @Override
    public void onDestroy() {
        // Cancelling before super drops any pending reply, so its handlers do not run against a
        // torn-down view.
        requestQueueWrapper.cancelBySign(REQUESTDEVICEMSGCANCELSIGN);
        super.onDestroy();
    }

    class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.MsgViewHolder> {
        @Override
        public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MsgViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_msg, parent, false));
        }

        @Override
        public void onBindViewHolder(MsgViewHolder holder, int position) {
            // Each row shows the message title field and its time string as stored in the
            // response.
            ResponseDeviceBangMsgEntity.PayloadBean bean = mDatas.get(position);
            holder.tvTitle.setText(bean.tit);
            holder.tvDate.setText(bean.time);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class MsgViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle, tvDate;

            public MsgViewHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            }
        }
    }

}
