/*
 * Shows the signed-in user's record. Name and phone are read from the "SP_USER" preferences store
 * and shown masked. Two server calls keyed on that stored phone then fill in the ID number,
 * address, registration time and one row per vehicle. Both requests read the phone field that
 * initView sets, so initView has to run before initData. The info call shows a progress dialog and
 * falls back to placeholder text on any failure. The vehicle call shows no dialog and leaves the
 * list untouched when it fails.
 */
package com.manager.electrombilemanager.project.person;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.request.RequestUserBaseInfoEntity;
import com.manager.electrombilemanager.project.entity.request.ReuqestMyDevicesEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseMyDevicesEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseUserBaseInfoEntity;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.utils.SecretUtils;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

public class KeepInfoActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_userName)
    TextView tvUserName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_cardNum)
    TextView tvCardNum;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_registTime)
    TextView tvRegistTime;
    @BindView(R.id.ll_device)
    LinearLayout llDevice;

    /**
     * Filled once in initView. phone is the key both requests send, and userName is only shown.
     */
    String userName;
    String phone;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color));
        tvTitle.setText("备案信息");
        userName = SPUtils.getInstance("SP_USER").getString("SP_USERNAME");
        // SecretUtils masks the stored values before display, so the full name and phone never
        // reach the screen.
        tvUserName.setText("用户姓名：" + SecretUtils.hideName(userName));
        phone = SPUtils.getInstance("SP_USER").getString("SP_PHONE");
        tvPhone.setText("用户手机号：" + SecretUtils.hidePhone(phone));
    }

    @Override
    protected void initData() {
        // Both requests go out back to back and are told apart by their what codes, 1 for info and
        // 2 for vehicles. Only the info request opens and closes the progress dialog.
        requestUserBaseInfo();
        requestUserDevices();
    }

    private void requestUserDevices() {
        ArrayList<ReuqestMyDevicesEntity> params = new ArrayList<>();
        params.add(new ReuqestMyDevicesEntity(phone));
        HttpEntity httpEntity = new HttpEntity("userCls", "getCarsByPhone", params);
        // This listener overrides no onStart or onFinish, so this call never touches the progress
        // dialog.
        request(2, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseMyDevicesEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseMyDevicesEntity.class);
                if (entity != null) {
                    if (entity.status == 0) {
                        // Each payload entry becomes one row inflated from item_device.
                        // attachToRoot is false so that addView can attach it explicitly. Rows are
                        // appended, not replaced, so two entries on top of an empty llDevice give
                        // two rows, and calling this again would add the rows a second time.
                        if (entity.payload.size() > 0) {
                            for (int i = 0; i < entity.payload.size(); i++) {
                                ResponseMyDevicesEntity.PayloadBean devicesEntity = entity.payload.get(i);
                                TextView tvDevice = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_device, llDevice, false);
                                // The row shows the entry's cph value as received, without
                                // masking.
                                tvDevice.setText(devicesEntity.cph);
                                llDevice.addView(tvDevice);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Exception e) {

            }
        });
    }

    private void requestUserBaseInfo() {
        ArrayList<RequestUserBaseInfoEntity> params = new ArrayList<>();
        params.add(new RequestUserBaseInfoEntity(phone));
        HttpEntity httpEntity = new HttpEntity("userCls", "getUinfoByphone", params);
        // what code 1. Its onStart and onFinish are the only places this screen opens and closes
        // the progress dialog.
        request(1, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseUserBaseInfoEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseUserBaseInfoEntity.class);
                if (entity != null) {
                    if (entity.status == 0) {
                        if (entity.payload.size() > 0) {
                            // Only the first payload entry is shown, and any further entries are
                            // ignored.
                            ResponseUserBaseInfoEntity.PayloadBean infoEntity = entity.payload.get(0);
                            // The ID number is masked by hideCardCode. Address and registration
                            // time are shown unchanged.
                            tvCardNum.setText("证件号码：" + SecretUtils.hideCardCode(infoEntity.sfzh));
                            tvAddress.setText("现居住地址：" + infoEntity.dz);
                            tvRegistTime.setText("注册时间：" + infoEntity.zcsj);
                        } else {
                            // An empty payload, a non-zero status and an unparseable response all
                            // end in onFailed with a blank exception. That keeps the fallback
                            // display in one place.
                            onFailed(what, new Exception());
                        }
                    } else {
                        onFailed(what, new Exception());
                    }
                } else {
                    onFailed(what, new Exception());
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                tvCardNum.setText("证件号码：未绑定");
                tvAddress.setText("现居住地址：未设置");
                // Registration time has no placeholder, so its row is hidden instead.
                tvRegistTime.setVisibility(View.GONE);
                ToastUtils.ToastShort(mContext, "请求用户信息失败");
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_keep_info;
    }

    @OnClick({R.id.iv_left, R.id.tv_reKeep})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Starts this screen from any Context. No extras are needed because everything shown comes
     * from preferences and the server.
     */
    public static void toThis(Context context) {
        context.startActivity(new Intent(context, KeepInfoActivity.class));
    }
}
