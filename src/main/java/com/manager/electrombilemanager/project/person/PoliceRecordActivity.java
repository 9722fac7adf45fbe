/*
 * Shows the alarm records linked to the phone number saved under SP_PHONE in the SP_USER
 * preferences, and opens a detail screen for a tapped record. initView registers with EventBus and
 * attaches the adapter. initData then sends one request, and a valid reply replaces mDatas and
 * refreshes the adapter. The adapter reads mDatas directly, so any change to the rows needs an
 * adapter notification. While registered, comment events from the detail screen mark matching
 * records as evaluated, and onDestroy unregisters.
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

import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.eventbus.EventBusCommentEntity;
import com.manager.electrombilemanager.project.entity.request.RequestPoliceRecordEntity;
import com.manager.electrombilemanager.project.entity.response.ResponsePoliceRecordEntity;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.SPUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

public class PoliceRecordActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_content)
    RecyclerView rvContent;

    @Override
    protected void initView() {
        // Registration here is undone in onDestroy. Without it onCommentEvent is never called.
        // Without the matching unregister the bus keeps a reference to a finished activity.
        EventBus.getDefault().register(this);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.main_color));
        tvTitle.setText("报警信息");
        rvContent.setLayoutManager(new LinearLayoutManager(mContext));
        // mAdapter is assigned inline so the response callback can notify the same instance the
        // list uses.
        rvContent.setAdapter(mAdapter=new PoliceRecordAdapter());
    }

    @Override
    protected void initData() {
        requestPoliceRecord();
    }

    private void requestPoliceRecord() {
        String phone = SPUtils.getInstance("SP_USER").getString("SP_PHONE");
        ArrayList<RequestPoliceRecordEntity> params = new ArrayList<>();
        params.add(new RequestPoliceRecordEntity(phone));
        // The request names a server class and method, and passes the one-element list as their
        // parameters.
        HttpEntity entity = new HttpEntity("secretCls", "getBjlist", params);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                // An earlier network-error view is cleared as soon as any reply arrives, even one
                // that then turns out empty.
                hideNetError();
                ResponsePoliceRecordEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponsePoliceRecordEntity.class);
                // Rows are replaced only when the reply parses, code is the string "1", status is
                // 0 and payload has at least one item. Anything else, including an empty payload,
                // shows the no-data view and leaves the previous rows in mDatas as they were.
                if (entity!=null&&"1".equals(entity.code)&&entity.status==0&&entity.payload.size()>0){
                    // Clearing first keeps a repeated load from appending the same records twice.
                    mDatas.clear();
                    mDatas.addAll(entity.payload);
                    mAdapter.notifyDataSetChanged();
                }else {
                    showNotData();
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                showNetError();
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_police_record;
    }

    /**
     * The adapter, the response callback and onCommentEvent all share this backing list.
     */
    ArrayList<ResponsePoliceRecordEntity.PayloadBean> mDatas=new ArrayList<>();
    PoliceRecordAdapter mAdapter;

    class PoliceRecordAdapter extends RecyclerView.Adapter<PoliceRecordAdapter.PoliceRecordViewHolder> {

        @Override
        public PoliceRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PoliceRecordViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_police_record, parent, false));
        }

        @Override
        public void onBindViewHolder(PoliceRecordViewHolder holder, int position) {
            // bean is final so the click listener can open the detail screen with the record bound
            // at this position.
            final ResponsePoliceRecordEntity.PayloadBean bean = mDatas.get(position);
            holder.tvTime.setText(bean.bjsj);
            holder.tvAddress.setText(bean.dcdd);
            // zt 0, 3 and 2 each map to a status label. Any other value leaves the status text
            // empty.
            String status="";
            if(bean.zt==0){
                status="未接警";
            }else if(bean.zt==3){
                status="布控中";
            }else if(bean.zt==2){
                status="已结案";
            }
            holder.tvStatus.setText(status);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PoliceRecordInfoActivity.toThis(mContext,bean);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class PoliceRecordViewHolder extends RecyclerView.ViewHolder {
            public TextView tvTime;
            public TextView tvAddress;
            public TextView tvStatus;

            public PoliceRecordViewHolder(View itemView) {
                super(itemView);
                tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
                tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            }
        }
    }

    /**
     * Runs on the main thread when the detail screen posts a successful comment. Every record with
     * the same bid gets pjzt set to 1, so opening that record's details again shows the
     * already-rated label. No adapter notification is made, because the list rows don't display
     * pjzt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentEvent(EventBusCommentEntity messageEvent) {
        for (int i = 0; i < mDatas.size(); i++) {
            if(messageEvent.bid==mDatas.get(i).bid){
                mDatas.get(i).pjzt=1;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.iv_left)
    public void onClick() {
        finish();
    }

    public static void toThis(Context context) {
        context.startActivity(new Intent(context,PoliceRecordActivity.class));
    }
}
