/*
 * Shows the details of one vehicle as a list of labelled text rows followed by one switch row that
 * arms or disarms it. initData reads an int id from the intent and requests the details. The
 * response fills mDatas with eight labelled strings and then the sfzt value, and the adapter draws
 * the last entry as the switch. Toggling the switch sends setDefence with a separate string id
 * from the intent and a token from preferences. If the token is missing or the request fails, the
 * switch is flipped back.
 */
package com.manager.electrombilemanager.project.person;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.request.RequestDeviceInfoEntity;
import com.manager.electrombilemanager.project.entity.request.RequestSafeEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseDeviceInfoEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseMsgAndStatusEntity;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

public class DeviceInfoActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_content)
    RecyclerView rvContent;
    /**
     * This int id is used only for the detail lookup; it is 0 when the extra is absent.
     */
    int cid;
    DeviceInfoAdapter mAdapter;

    /**
     * Holds rows of mixed types: strings for the text rows and, last, the sfzt value for the
     * switch row; the adapter depends on this order.
     */
    ArrayList<Object> mDatas = new ArrayList<>();

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color));

        tvTitle.setText("电动车信息");
        rvContent.setLayoutManager(new LinearLayoutManager(mContext));
        rvContent.setAdapter(mAdapter = new DeviceInfoAdapter());
    }

    @Override
    protected void initData() {
        cid = getIntent().getIntExtra("INTENT_EXTRA_DEVICEID", 0);
        requestDeviceInfo(cid);
    }


    private void requestDeviceInfo(int deviceid) {
        ArrayList<RequestDeviceInfoEntity> list = new ArrayList<>();
        list.add(new RequestDeviceInfoEntity(deviceid));
        HttpEntity entity = new HttpEntity("userCls", "getCinfoById", list);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String response) {
                L.Li(response);
                ResponseDeviceInfoEntity deviceInfoEntity = GsonWrapper.instanceOf().parseJson(response, ResponseDeviceInfoEntity.class);
                // Rows are added only when the parsed body has code "1", status 0 and a payload;
                // otherwise the list stays empty and no message is shown.
                if (deviceInfoEntity != null && "1".equals(deviceInfoEntity.code) && deviceInfoEntity.status == 0 && deviceInfoEntity.payload.size() > 0) {
                    ResponseDeviceInfoEntity.PayloadBean entity = deviceInfoEntity.payload.get(0);


                    mDatas.add("车辆类型：" + addEmptyMsg(entity.lx));
                    mDatas.add("车辆品牌：" + addEmptyMsg(entity.pinPai));
                    mDatas.add("车辆颜色：" + addEmptyMsg(entity.ys));
                    mDatas.add("保险：" + addEmptyMsg(entity.bx));
                    mDatas.add("车轮数量：" + addEmptyMsg(entity.clsl));
                    mDatas.add("登记日期：" + addEmptyMsg(entity.djrq));
                    mDatas.add("审核状态：" + addEmptyMsg(entity.shzt));
                    mDatas.add("车牌号：" + addEmptyMsg(entity.cph));
                    // Added last so that getItemViewType, which treats the final position as the
                    // switch row, binds it to the switch; the switch uses it only when it is a
                    // Boolean.
                    mDatas.add(entity.sfzt);

                    mAdapter.notifyDataSetChanged();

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


    /**
     * An empty or null value is shown as "暂无"; a null ys gives "车辆颜色：暂无".
     */
    public String addEmptyMsg(String value) {
        return TextUtils.isEmpty(value) ? "暂无" : value;
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_deviceinfo;
    }

    @OnClick(R.id.iv_left)
    public void onClick() {
        finish();
    }

    /**
     * deviceId is the int used for the detail request; deviceId2 is the string sent with
     * setDefence.
     */
    public static void toThis(Context context, int deviceId, String deviceId2) {
        Intent intent = new Intent(context, DeviceInfoActivity.class);
        intent.putExtra("INTENT_EXTRA_DEVICEID", deviceId);
        intent.putExtra("INTENT_EXTRA_DEVICEID2", deviceId2);
        context.startActivity(intent);
    }

    class DeviceInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 inflates a plain text row and any other type inflates the switch row.
            if (viewType == 0) {
                return new DeviceInfoViewHodler(LayoutInflater.from(mContext).inflate(R.layout.item_device, parent, false));
            } else {

                return new DeviceBangSwitchViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device_switch, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DeviceInfoViewHodler) {
                if (mDatas.get(position) instanceof String) {
                    ((DeviceInfoViewHodler) holder).tvDevice.setText((String) mDatas.get(position));
                }
            } else {
                final DeviceBangSwitchViewHolder switchViewHolder = (DeviceBangSwitchViewHolder) holder;
                // If the value is not a Boolean, the switch keeps its current checked state.
                if (mDatas.get(position) instanceof Boolean) {
                    switchViewHolder.switchBang.setChecked((Boolean) mDatas.get(position));
                }
                // The listener runs after the Switch has already toggled, so requestSafe sends the
                // new state; each bind replaces the listener set before.
                switchViewHolder.switchBang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestSafe(switchViewHolder.switchBang);
                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With nine entries, position 8 is type 1 and positions 0 to 7 are type 0; an empty
            // list produces no items.
            return position == mDatas.size() - 1 ? 1 : 0;
        }

        class DeviceInfoViewHodler extends RecyclerView.ViewHolder {
            TextView tvDevice;

            public DeviceInfoViewHodler(View itemView) {
                super(itemView);
                tvDevice = (TextView) itemView;
            }
        }

        class DeviceBangSwitchViewHolder extends RecyclerView.ViewHolder {
            Switch switchBang;

            public DeviceBangSwitchViewHolder(View itemView) {
                super(itemView);
                switchBang = (Switch) itemView.findViewById(R.id.switch_bang);
            }
        }
    }


    /**
     * Sends the switch's current checked state as the requested defence state. On a missing token,
     * a rejected reply or a network failure, it toggles the switch so it shows the state it had
     * before the tap.
     */
    private void requestSafe(final Switch switchBang) {


        // The token is looked up under an empty key in "SP_APP"; an empty result stops the request
        // before anything is sent and flips the switch back.
        String deviceToken = SPUtils.getInstance("SP_APP").getString("");
        if (TextUtils.isEmpty(deviceToken)) {
            switchBang.setChecked(!switchBang.isChecked());
            ToastUtils.ToastShort(mContext, "设防失败，请重新打开应用进行设防");
            return;
        }
        // The string id comes from the second extra, not from cid.
        String deviceId = getIntent().getStringExtra("INTENT_EXTRA_DEVICEID2");
        ArrayList<RequestSafeEntity> list = new ArrayList<>();
        list.add(new RequestSafeEntity(deviceId, deviceToken, switchBang.isChecked()));
        HttpEntity entity = new HttpEntity("carInfoCls", "setDefence", list);

        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
                // The switch stays disabled while the request runs so taps cannot overlap
                // requests; onFinish enables it again.
                switchBang.setEnabled(false);
            }

            @Override
            public void onSucceed(int what, String response) {
                ResponseMsgAndStatusEntity entity = GsonWrapper.instanceOf().parseJson(response, ResponseMsgAndStatusEntity.class);
                // Unlike the detail request, a payload is not needed here; code "1" with status 0
                // counts as success.
                if (entity != null && "1".equals(entity.code) && entity.status == 0) {
                    ToastUtils.ToastShort(mContext, "操作成功");
                } else {
                    switchBang.setChecked(!switchBang.isChecked());
                    ToastUtils.ToastShort(mContext, "请求失败，请稍后重试");
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                switchBang.setChecked(!switchBang.isChecked());
                ToastUtils.ToastShort(mContext, "网络链接失败，请稍后重试");
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
                switchBang.setEnabled(true);
            }
        });
    }
}
