/*
 * Collects a theft report for one of the user's vehicles and sends it to the server. The vehicle
 * comes back from DeviceListActivity and the city and area from SelectPoliceStoreActivity, both
 * through onActivityResult. The approximate time comes from a bottom dialog with a two-page date
 * and time picker. The detailed address and the description are read from the edit fields only
 * when submit is tapped. checkData must pass before submit builds the request, and on success the
 * server's message is shown and the screen closes.
 */
package com.manager.electrombilemanager.project.person;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.aigestudio.datepicker.YearAndMonthListener;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.listener.HMSWheelListener;
import com.manager.electrombilemanager.project.entity.request.RequestCallPoliceEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseMsgAndStatusEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseMyDevicesEntity;
import com.manager.electrombilemanager.utils.DevicesUtils;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.utils.ToastUtils;
import com.manager.electrombilemanager.view.BanSlideViewPager;
import com.manager.electrombilemanager.view.HMSWheelView;

import java.util.ArrayList;
import java.util.Calendar;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

/**
 * <p>
 * 报警的界面
 */

public class CallPoliceActivity extends BaseActivity {
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.et_feedConent)
    EditText etFeedConent;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    /**
     * Set together from the store-selection result; only area is checked before submit, while city
     * is sent as it is.
     */
    String city;
    String area;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_bike)
    TextView tvBike;
    /**
     * Built by the dialog's confirm button; it stays null until a time is confirmed, and submit is
     * refused while it is empty.
     */
    String time;
    /**
     * Vehicle id taken from the device list result; it is the first field checkData requires.
     */
    String deviceId;


    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color));
        tvTitle.setText("被盗报警");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("提交");
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_call_police;
    }

    @OnClick({R.id.iv_left, R.id.tv_address, R.id.tv_bike, R.id.tv_time, R.id.tv_right})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bike:
                // DeviceListActivity gets request code 1001 and the extra argument 1, but the
                // reply is matched in onActivityResult by result code, not by this request code.
                DeviceListActivity.toThis4Result(CallPoliceActivity.this, 1001, 1);
                break;
            case R.id.tv_time:
                showDate();
                break;
            case R.id.tv_address:
                // The reply carries the city and area extras and is also matched by its result
                // code.
                SelectPoliceStoreActivity.toThis4Result(CallPoliceActivity.this, 1002);
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                checkData();
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one with a toast, so each
     * tap reports only one missing field; the description is optional and may be empty.
     */
    private void checkData() {
        if (TextUtils.isEmpty(deviceId)) {
            ToastUtils.ToastShort(mContext, "请选择丢失的车辆");
            return;
        }

        if (TextUtils.isEmpty(time)) {
            ToastUtils.ToastShort(mContext, "请选择丢失的大概时间");
            return;
        }
        if (TextUtils.isEmpty(area)) {
            ToastUtils.ToastShort(mContext, "请选择市区");
            return;
        }
        String addressDetail = etAddress.getText().toString().trim();
        if (TextUtils.isEmpty(addressDetail)) {
            ToastUtils.ToastShort(mContext, "请选择您丢车的详细地点");
            return;
        }
        String info = etFeedConent.getText().toString().trim();
        submit(addressDetail, info);
    }


    private void submit(String addressDetail, String info) {

        // The phone number is read from the "SP_USER" preferences under "SP_PHONE" and sent with
        // the report.
        String phone = SPUtils.getInstance("SP_USER").getString("SP_PHONE");
        ArrayList<RequestCallPoliceEntity> list = new ArrayList<>();
        // The server call takes a list even for one report; it is wrapped with "secretCls" and
        // "AddBjinfo" as the target class and method names.
        list.add(new RequestCallPoliceEntity(city, area, addressDetail, phone, time, info, deviceId));
        HttpEntity entity = new HttpEntity("secretCls", "AddBjinfo", list);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
                // The submit button stays disabled for the whole request so a second tap cannot
                // send a duplicate report; onFinish enables it again.
                tvRight.setEnabled(false);
                tvRight.setClickable(false);
            }

            @Override
            public void onSucceed(int what, String response) {
                L.Li(response);
                ResponseMsgAndStatusEntity result = GsonWrapper.instanceOf().parseJson(response, ResponseMsgAndStatusEntity.class);
                // Success needs a parsed body with code "1", status 0 and at least one payload
                // entry, because the first entry's msg is shown; any other reply goes to onFailed,
                // so both cases show the same toast.
                if (result != null && "1".equals(result.code) && result.status == 0 && result.payload.size() > 0) {

                    ToastUtils.ToastShort(mContext, result.payload.get(0).msg);
                    finish();
                } else {
                    onFailed(what, new Exception("失败"));
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "报警失败， 请稍后重试");
            }

            @Override
            public void onFinish(int what) {
                // Runs after success or failure, so the button is always re-enabled and the
                // progress dialog closed.
                tvRight.setEnabled(true);
                tvRight.setClickable(true);
                stopMyDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent, as when a picker closes without setting a result, leaves the current
        // selection untouched.
        if (data == null) {
            return;

        }


        // The two pickers are told apart only by their resultCode constants, so those constants
        // must differ.
        if (resultCode == DeviceListActivity.resultCode) {
            if (data != null) {
                // The chosen vehicle arrives as a serialized PayloadBean; its cph is shown, and
                // its deviceid is kept for the report.
                ResponseMyDevicesEntity.PayloadBean entity = (ResponseMyDevicesEntity.PayloadBean) data.getSerializableExtra("INTENT_EXTRA_ENTITY");
                tvBike.setText(entity.cph);
                deviceId = entity.deviceid;
            }
        } else if (resultCode == SelectPoliceStoreActivity.resultCode) {
            if (data != null) {
                city = data.getStringExtra("INTENT_EXTRA_CITY");
                area = data.getStringExtra("INTENT_EXTRA_AREA");
                // Shown as city and area joined by two spaces, for example "A  B".
                tvAddress.setText(city + "  " + area);
            }
        }
    }

    public static void toThis(Context context) {
        context.startActivity(new Intent(context, CallPoliceActivity.class));
    }


    /**
     * Builds a bottom dialog whose ViewPager has two pages: page 0 is a month calendar that fills
     * the year, month and day labels, and page 1 is an hour, minute and second wheel that fills
     * the time labels. The rl_date and rl_time tabs switch pages and swap which underline view is
     * visible. Picking a day jumps to the time page on its own. Nothing is written to time until
     * confirm is tapped.
     */
    private void showDate() {
        final Dialog dateDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_home_data, null);
        final BanSlideViewPager vp_content = (BanSlideViewPager) view.findViewById(R.id.vp_content);
        final TextView tv_year;
        final TextView tv_month;
        final TextView tv_day;
        final TextView tv_hour;
        final TextView tv_min;
        final TextView tv_second;
        view.findViewById(R.id.rl_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.view_date).setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_time).setVisibility(View.INVISIBLE);
                vp_content.setCurrentItem(0);
            }
        });
        view.findViewById(R.id.rl_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.view_date).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.view_time).setVisibility(View.VISIBLE);
                vp_content.setCurrentItem(1);
            }
        });

        tv_year = (TextView) view.findViewById(R.id.tv_year);
        tv_month = (TextView) view.findViewById(R.id.tv_month);
        tv_day = (TextView) view.findViewById(R.id.tv_day);
        tv_hour = (TextView) view.findViewById(R.id.tv_hour);
        tv_min = (TextView) view.findViewById(R.id.tv_min);
        tv_second = (TextView) view.findViewById(R.id.tv_second);

        // The day label starts as today's day of month, so confirm works even if no day is tapped.
        tv_day.setText(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String day = tv_day.getText().toString().trim();
                // A day text of "0" is refused with a toast and the dialog stays open.
                if ("0".equals(day)) {
                    ToastUtils.ToastShort(mContext, "请选择日期");
                } else {
                    StringBuffer sb = new StringBuffer();
                    // Each label carries its own separator: year and month end in "-", and hour
                    // and minute end in ":". Plain concatenation with one space therefore gives
                    // year-month-day hour:min:sec. Year and month hold whatever the layout or the
                    // picker's listener last set.
                    sb.append(tv_year.getText().toString().trim()).append(tv_month.getText().toString().trim()).
                            append(tv_day.getText().toString().trim()).append(" ").append(tv_hour.getText().toString().trim())
                            .append(tv_min.getText().toString().trim()).append(tv_second.getText().toString().trim());
                    time = sb.toString();
                    tvTime.setText(time);
                    dateDialog.dismiss();

                }
            }
        });


        // Both pages are built when needed and removed in destroyItem; the count of 2 matches the
        // page indices 0 and 1 used by the tab listeners.
        vp_content.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (position == 0) {
                    DatePicker picker = new DatePicker(mContext);
                    picker.setYearAndMonthListener(new YearAndMonthListener() {
                        @Override
                        public void onMonthChange(int month) {
                            tv_month.setText(month + "-");
                        }

                        @Override
                        public void onYearChange(int year) {
                            tv_year.setText(year + "-");
                        }
                    });
                    // Calendar.MONTH counts from zero, so one is added to give the picker a month
                    // counted from one; a Calendar value of 0 becomes month 1.
                    picker.setDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1);
                    picker.setTodayDisplay(false);
                    picker.setHolidayDisplay(false);
                    picker.setDeferredDisplay(false);
                    picker.setMode(DPMode.SINGLE);
                    picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
                        @Override
                        public void onDatePicked(String date) {
                            // Only the last dash-separated part of the picked date is kept,
                            // because the year and month labels are filled by the year and month
                            // listener.
                            String[] split = date.split("-");
                            tv_day.setText(split[split.length - 1]);
                            vp_content.setCurrentItem(1);
                            view.findViewById(R.id.view_date).setVisibility(View.INVISIBLE);
                            view.findViewById(R.id.view_time).setVisibility(View.VISIBLE);
                        }
                    });

                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    container.addView(picker, lp);
                    return picker;
                } else {
                    HMSWheelView wheelView = new HMSWheelView(mContext);
                    wheelView.setHMSWheelListener(new HMSWheelListener() {
                        @Override
                        public void onHourChange(String hour) {
                            tv_hour.setText(hour + ":");
                        }

                        @Override
                        public void onMinChange(String min) {
                            tv_min.setText(min + ":");
                        }

                        @Override
                        public void onSecondChange(String second) {
                            tv_second.setText(second);
                        }
                    });
                    container.addView(wheelView);
                    return wheelView;
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });


        dateDialog.setContentView(view);
        dateDialog.setCancelable(true);
        dateDialog.setCanceledOnTouchOutside(true);
        // The dialog is 60% of the screen height in integer math; a 1920 px screen gives 1920 * 6
        // / 10 = 1152 px.
        dateDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DevicesUtils.getScreenHeight(mContext) * 6 / 10);
        dateDialog.getWindow().setGravity(Gravity.BOTTOM);

        // 展示
        dateDialog.show();
    }
}
