/*
 * Shows the stored user's devices in a list and either opens a device's detail screen or hands the
 * chosen device back to the caller. initView reads the launch mode and attaches the inner adapter
 * to the RecyclerView. initData then reads the saved phone number and asks the server for that
 * user's cars, and a good reply replaces mDatas, which the adapter reads directly. When the screen
 * is started through toThis4Result with mode 1, tapping a device that has a device id ends the
 * screen with resultCode and the device attached. In any other mode the tap opens
 * DeviceInfoActivity.
 */
package com.manager.electrombilemanager.project.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.request.ReuqestMyDevicesEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseMyDevicesEntity;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

public class DeviceListActivity extends BaseActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_content)
    RecyclerView rvContent;
    /**
     * Backing list shared with DeviceListAdapter; it is only replaced as a whole in onSucceed,
     * followed by notifyDataSetChanged so the adapter re-reads its size and items.
     */
    public List<ResponseMyDevicesEntity.PayloadBean> mDatas = new ArrayList<>();
    DeviceListAdapter mAdapter;
    /**
     * Launch mode: 1 means pick-and-return, anything else means browse. toThis sets no extra, so
     * the mode falls back to 0 and taps open the detail screen.
     */
    int fromWhere;
    /**
     * Result code the caller receives with the picked device; it is independent of the requestCode
     * the caller passed to toThis4Result.
     */
    public static final int resultCode = 1003;


    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color));
        tvTitle.setText("设备列表");


        fromWhere = getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE", 0);


        rvContent.setLayoutManager(new LinearLayoutManager(mContext));
        rvContent.setAdapter(mAdapter = new DeviceListAdapter());
    }

    @Override
    protected void initData() {
        // The phone number saved under SP_PHONE in the SP_USER preferences decides whose devices
        // are fetched.
        String phone = SPUtils.getInstance("SP_USER").getString("SP_PHONE");
        requestUserDevices(phone);

    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_deviceinfo;
    }

    //获取用户拥有的设备
    private void requestUserDevices(String phone) {
        ArrayList<ReuqestMyDevicesEntity> params = new ArrayList<>();
        params.add(new ReuqestMyDevicesEntity(phone));
        HttpEntity httpEntity = new HttpEntity("userCls", "getCarsByPhone", params);

        request(2, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {

            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseMyDevicesEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseMyDevicesEntity.class);
                // A null parse, a non-zero status or an empty payload shows the no-data view and
                // leaves mDatas as it was, so a previously loaded list is kept.
                if (entity == null || entity.status != 0 || entity.payload.size() <= 0) {
                    showNotData();
                    return;
                }
                mDatas.clear();
                mDatas.addAll(entity.payload);
                mAdapter.notifyDataSetChanged();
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

    /**
     * 返回
     */
    @OnClick(R.id.iv_left)
    public void onClick() {
        finish();
    }

    public static void toThis(Context context){
        Intent intent = new Intent(context,DeviceListActivity.class);
        context.startActivity(intent);
    }

    public static void toThis4Result(Activity activity,int requestCode,int fromWhere){
        Intent intent = new Intent(activity,DeviceListActivity.class);
        intent.putExtra("INTENT_EXTRA_FROMWHERE",fromWhere);
        activity.startActivityForResult(intent,requestCode);
    }


    class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceListViewHodler> {

        @Override
        public DeviceListViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item layout's root view must be a TextView, since the holder casts itemView to
            // one.
            return new DeviceListViewHodler(LayoutInflater.from(mContext).inflate(R.layout.item_device, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceListViewHodler holder, int position) {
            final ResponseMyDevicesEntity.PayloadBean bean = mDatas.get(position);
            holder.tvDevice.setText(bean.cph);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In pick mode a device without a bound terminal id can't be returned; the
                    // user gets a toast and the screen stays open.
                    if (1 == fromWhere) {

                        if (TextUtils.isEmpty(bean.deviceid)) {
                            ToastUtils.ToastShort(mContext, "该设备尚未绑定终端");
                            return;
                        }
                        Intent intent = new Intent();
                        // The bean goes into the Intent as an extra, so PayloadBean has to be
                        // Serializable or Parcelable for this call to compile.
                        intent.putExtra("INTENT_EXTRA_ENTITY", bean);
                        setResult(resultCode, intent);
                        finish();
                    } else {
                        // Browse mode passes the car id and device id on; deviceid may be empty
                        // here because only pick mode checks it.
                        DeviceInfoActivity.toThis(mContext, bean.cid,bean.deviceid);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class DeviceListViewHodler extends RecyclerView.ViewHolder {
            TextView tvDevice;

            public DeviceListViewHodler(View itemView) {
                super(itemView);
                tvDevice = (TextView) itemView;
            }
        }
    }
}
