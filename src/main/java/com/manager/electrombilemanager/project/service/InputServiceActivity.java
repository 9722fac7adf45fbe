/*
 * Collects a new service site's details and posts them to the server as one record. The user fills
 * the text fields, picks a service type from a bottom sheet (stored in serviceType) and a city and
 * area from SelectCityActivity (stored through onActivityResult). Latitude and longitude can be
 * typed in or filled from a location fix. The fix comes from an AMap client that initView creates,
 * a tap on the locate view starts, and that stops itself after the first good fix. Submitting runs
 * checkData, which validates every required field in a fixed order before submitInfo sends the
 * request.
 */
package com.manager.electrombilemanager.project.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.request.RequestAddServiceEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseMsgAndStatusEntity;
import com.manager.electrombilemanager.project.map.SelectCityActivity;
import com.manager.electrombilemanager.utils.FormatUtils;
import com.manager.electrombilemanager.utils.GpsUtils;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;
import zd.doc.baselib.view.MyEditText;

public class InputServiceActivity extends BaseActivity implements AMapLocationListener {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.et_service_name)
    MyEditText etServiceName;
    @BindView(R.id.et_userName)
    MyEditText etUserName;
    @BindView(R.id.et_phone)
    MyEditText etPhone;
    @BindView(R.id.tv_service_type)
    TextView tvServiceType;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.tv_local)
    TextView tvLocal;
    @BindView(R.id.et_lat)
    EditText etLat;
    @BindView(R.id.et_long)
    EditText etLong;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.et_feedConent)
    EditText etFeedConent;
    /**
     * 1, 2 or 3 as set by the service-type sheet; -1 until chosen, which blocks submission.
     */
    int serviceType = -1;
    /**
     * city and area stay null until SelectCityActivity returns a result; only city is checked
     * before submit.
     */
    String city;
    String area;
    public AMapLocationClient mLocationClient;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Lets the no-GPS warning show only once per activity: the first tap with GPS off shows it,
     * and later taps start locating even if GPS is still off.
     */
    boolean isWarning = true;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color));
        tvTitle.setText("录入站点");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("提交");
        initLocation();
    }

    /**
     * Only configures the client; locating starts on a tap on tv_local. Because the client is
     * created here, onDestroy can always stop it.
     */
    private void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mLocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }


    @Override
    protected int getContentResId() {
        return R.layout.activity_inputservice;
    }

    public static void toThis(Context context) {
        Intent intent = new Intent(context, InputServiceActivity.class);
        context.startActivity(intent);
    }

    @Override
    @OnClick({R.id.iv_left, R.id.tv_right, R.id.tv_service_type, R.id.tv_city, R.id.tv_local})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_service_type:
                showServiceType();
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                checkData();
                break;
            case R.id.tv_city:
                // Request code 1002; onActivityResult ignores the request code and checks only the
                // result code.
                SelectCityActivity.toThis4Result(this, 1002);
                break;
            case R.id.tv_local:
                // When the warning is shown, no location request starts on that tap; the user has
                // to tap again.
                if (!GpsUtils.isOpen(mContext) && isWarning) {
                    showWarningDialog();
                    isWarning = false;
                } else {
                    // The progress dialog opened here is closed only in onLocationChanged after a
                    // fix with error code 0.
                    startMyDialog();
                    mLocationClient.startLocation();
                }
                break;
        }
    }

    private void showWarningDialog() {
        new MaterialDialog.Builder(mContext)
                .title("温馨提示")
                .content("检测到您还未开启GPS，开启之后定位更准确")
                .positiveText("关闭弹框")
                .positiveColorRes(R.color.main_color)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Each check toasts and returns at the first failure, so the user sees one problem at a time.
     * The order is name, contact, phone (non-empty, then format), service type, city, latitude,
     * longitude, address. The remark is the only optional field and may be empty.
     */
    private void checkData() {
        String serviceName = etServiceName.getText().toString().trim();
        if (TextUtils.isEmpty(serviceName)) {
            ToastUtils.ToastShort(mContext, "站点名称不能为空");
            return;
        }
        String userName = etUserName.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.ToastShort(mContext, "联系人不能为空");
            return;
        }
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.ToastShort(mContext, "手机号不能为空");
            return;
        }
        if (!FormatUtils.isMobileNO(phone)) {
            ToastUtils.ToastShort(mContext, "手机号格式不正确");
            return;
        }
        if (serviceType == -1) {
            ToastUtils.ToastShort(mContext, "请先选择站点服务类型");
            return;
        }
        if (TextUtils.isEmpty(city)) {
            ToastUtils.ToastShort(mContext, "请选择城市");
            return;
        }
        // Latitude and longitude are checked only for being non-empty; they are sent as the text
        // the user typed or that the fix filled in.
        String lat = etLat.getText().toString().trim();
        if (TextUtils.isEmpty(lat)) {
            ToastUtils.ToastShort(mContext, "请输入纬度");
            return;
        }
        String lng = etLong.getText().toString().trim();
        if (TextUtils.isEmpty(lng)) {
            ToastUtils.ToastShort(mContext, "请输入经度");
            return;
        }
        String addressDetail = etAddress.getText().toString().trim();
        if (TextUtils.isEmpty(addressDetail)) {
            ToastUtils.ToastShort(mContext, "请输入站点详细地点。");
            return;
        }
        String remark = etFeedConent.getText().toString().trim();
        submitInfo(serviceName, userName, phone, addressDetail, remark, lng, lat);
    }

    /**
     * The argument order differs from the order passed to the entity constructor below, so both
     * must be kept in step when fields change.
     */
    private void submitInfo(String serviceName, String userName, String phone, String addressDetail, String remark, String lng, String lat) {
        ArrayList<RequestAddServiceEntity> params = new ArrayList<>();
        params.add(new RequestAddServiceEntity(city, area, serviceName, phone, userName, addressDetail, lng, lat, remark, serviceType));
        HttpEntity entity = new HttpEntity("serviceCls", "addService", params);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
                // Disabling the submit text during the request stops a second tap from posting the
                // same site twice; onFinish turns it back on.
                tvRight.setEnabled(false);
                tvRight.setClickable(false);
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseMsgAndStatusEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseMsgAndStatusEntity.class);
                // Success needs a parsed body, code "1", status 0 and a non-empty payload; on
                // success the screen closes.
                if (entity != null && "1".equals(entity.code) && entity.status == 0 && entity.payload.size() > 0) {
                    ToastUtils.ToastShort(mContext, "录入成功");
                    finish();
                } else {
                    // Reuses the failure path so a rejected reply shows the same toast as a
                    // network error.
                    onFailed(what, new Exception());
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "录入失败， 请稍后重试");
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
                tvRight.setEnabled(true);
                tvRight.setClickable(true);
            }
        });
    }

    /**
     * A bottom sheet with three choices; each one sets the label and serviceType together and
     * closes the sheet.
     */
    private void showServiceType() {
        // custom dialog
        final Dialog dialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_service_type, null);
        view.findViewById(R.id.tv_business).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvServiceType.setText("运营商网点");
                serviceType = 1;
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvServiceType.setText("维修站");
                serviceType = 2;
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_dealer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvServiceType.setText("电动车经销商");
                serviceType = 3;
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Every callback is logged, including failed fixes.
        L.Li("==============================" + amapLocation.getErrorInfo() + "==" + amapLocation.getErrorCode());
        // Non-zero error codes are ignored, so the client keeps trying every interval and the
        // progress dialog stays up until a good fix arrives.
        if (amapLocation.getErrorCode() == 0) {
            String lat = String.valueOf(amapLocation.getLatitude());
            String lng = String.valueOf(amapLocation.getLongitude());
            etLat.setText(lat);
            etLong.setText(lng);
            tvLocal.setText("定位成功");
            stopMyDialog();
            // Stopping after the first good fix keeps later fixes from overwriting coordinates the
            // user may have edited.
            mLocationClient.stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the client when the screen closes, since it may still be running if no good fix
        // ever came.
        mLocationClient.stopLocation();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with SelectCityActivity's result code and data is accepted; the label shows
        // city and area separated by two spaces.
        if(resultCode == SelectCityActivity.resultCode && data != null){
            city = data.getStringExtra("INTENT_EXTRA_CITY");
            area = data.getStringExtra("INTENT_EXTRA_AREA");
            tvCity.setText(city + "  " + area);
        }
    }
}
