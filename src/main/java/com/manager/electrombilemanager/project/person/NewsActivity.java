/*
 * Shows a paged list of announcements from the "平台公告" category, with pull-to-refresh and
 * load-more. page is shared state. Refresh and the error view reset it to 1, load-more raises it
 * before requesting, and a failed load-more lowers it again. A successful reply replaces mDatas,
 * or appends to it while the layout is loading more. The inner adapter reads mDatas directly and
 * opens an item's url in HtmlActivity when tapped.
 */
package com.manager.electrombilemanager.project.person;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.common.HtmlActivity;
import com.manager.electrombilemanager.project.entity.request.RequestNewsEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseNewsEntity;
import com.manager.electrombilemanager.utils.L;

import java.util.ArrayList;
import java.util.List;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

public class NewsActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.swipe_target)
    RecyclerView rvContent;
    @BindView(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;

    NewsAdapter mAdapter;
    List<ResponseNewsEntity.PayloadBean> mDatas = new ArrayList<>();
    /**
     * One-based page number sent with each request. It only changes in the refresh, load-more,
     * retry and failure handlers.
     */
    int page = 1;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color));
        tvTitle.setText("网站公告");
        rvContent.setLayoutManager(new LinearLayoutManager(mContext));
        rvContent.setAdapter(mAdapter = new NewsAdapter());
    }

    @Override
    protected void initData() {
        requestNewsDatas();
    }

    private void requestNewsDatas() {
        ArrayList<RequestNewsEntity> params = new ArrayList<>();
        params.add(new RequestNewsEntity("平台公告", page));
        HttpEntity httpEntity = new HttpEntity("newsCls", "getNews", params);
        request(1, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                // The blocking dialog is shown only while the list is empty. Later refreshes rely
                // on the swipe layout's own indicator.
                if (mDatas.size() == 0) {
                    startMyDialog();
                }
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseNewsEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseNewsEntity.class);
                // An empty payload is treated as a failure. So if a load-more for page 3 returns
                // nothing, onFailed moves page back to 2 and the loaded rows stay.
                if (entity != null && "1".equals(entity.code) && entity.status == 0 && entity.payload.size() > 0) {
                    hideNetError();
                    // The loading-more flag decides between appending and replacing. The first
                    // load, a refresh and a retry all replace the list.
                    if (!swipeToLoadLayout.isLoadingMore()) {
                        mDatas.clear();
                    }
                    mDatas.addAll(entity.payload);
                    mAdapter.notifyDataSetChanged();
                } else {
                    onFailed(1, new Exception());
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                // The empty view appears only when nothing has ever loaded. Otherwise the existing
                // rows stay on screen. A failed load-more is rolled back either way.
                if (mDatas.size() == 0) {
                    showNotData();
                }
                // Reading the flag here is only meaningful because onFinish, which clears it,
                // comes after this callback.
                if (swipeToLoadLayout.isLoadingMore()) {
                    page--;
                }
            }

            @Override
            public void onFinish(int what) {
                // Both swipe indicators are cleared whatever gesture started the request, and the
                // dialog is stopped even if it was never shown.
                stopMyDialog();
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    @Override
    protected void initListener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1. The reply then replaces the list, because
                // loading-more is not active.
                page = 1;
                requestNewsDatas();
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is raised before the request goes out, and onFailed lowers it again if the
                // page fails or comes back empty.
                page++;
                requestNewsDatas();
            }
        });
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_news;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_net_error:
                // Retrying from the error view also restarts at page 1, the same as a refresh.
                page = 1;
                requestNewsDatas();
                break;
            default:
                break;
        }
    }

    /**
     * A separate overload handles the bound back icon, so the View-taking onClick above only has
     * to handle the error view.
     */
    @OnClick(R.id.iv_left)
    public void onClick() {
        finish();
    }

    public static void toThis(Context context) {
        context.startActivity(new Intent(context, NewsActivity.class));
    }

    class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewViewHodler> {

        @Override
        public NewViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NewViewHodler(LayoutInflater.from(mContext).inflate(R.layout.item_news, parent, false));
        }

        @Override
        public void onBindViewHolder(NewViewHodler holder, int position) {
            // bean is final so the click listener can capture it. The listener is set again on
            // every bind, so a recycled row always opens the url of the item it now shows.
            final ResponseNewsEntity.PayloadBean bean = mDatas.get(position);
            holder.tvTitle.setText(bean.tit);
            holder.tvDate.setText(bean.time);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HtmlActivity.toThis(mContext, bean.url, 3);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes straight from mDatas, so every change to that list has to be
            // followed by a notifyDataSetChanged call, as onSucceed does.
            return mDatas.size();
        }

        /**
         * Finds the title and date views once per inflated row, so binding only sets their text.
         */
        class NewViewHodler extends RecyclerView.ViewHolder {

            TextView tvTitle;
            TextView tvDate;

            public NewViewHodler(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            }
        }
    }
}
