/*
 * Collects a device order form (phone, name, ID number, vehicle color, brand, insurance term,
 * city/area and street address) and sends it as a single request. Brand choices are fetched from
 * the server each time the brand field is tapped, then shown in the same list dialog used for
 * insurance terms. A tap in that dialog stores the chosen index in brandPosition or safePosition.
 * City and area come back from SelectCityActivity through onActivityResult, and checkData must
 * pass every field before submit sends the order and closes the screen on success.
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
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.request.RequestOrderCardEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseBrandEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseMsgAndStatusEntity;
import com.manager.electrombilemanager.project.map.SelectCityActivity;
import com.manager.electrombilemanager.utils.FormatUtils;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

public class OrderCardActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_cardnum)
    EditText etCardnum;
    @BindView(R.id.et_color)
    EditText etColor;
    @BindView(R.id.tv_brand)
    TextView tvBrand;
    @BindView(R.id.tv_safe)
    TextView tvSafe;
    @BindView(R.id.et_address)
    EditText etAddress;

    /**
     * Insurance term labels; submit sends the picked index plus one, so their order fixes the term
     * code: index 0 gives 1 and index 2 gives 3.
     */
    ArrayList<String> safeDatas = new ArrayList<>();
    /**
     * -1 means nothing picked yet; checkData refuses to submit while it stays -1.
     */
    int safePosition = -1;

    {
        safeDatas.add("20元/年");
        safeDatas.add("40元/2年");
        safeDatas.add("60元/3年");
    }

    /**
     * Filled only by a successful brand request and replaced on each later one; brandPosition
     * indexes into this list and submit reads the brand name from it.
     */
    ArrayList<String> brandDatas = new ArrayList<>();
    int brandPosition = -1;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    /**
     * Set together from the city picker result; only city is checked before submitting, so area
     * may still be null when sent.
     */
    String area;
    String city;


    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color));
        tvTitle.setText("订购终端设备");
        // The right-hand title text acts as the submit button for the form.
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("提交");
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_ordercard;
    }

    @Override
    @OnClick({R.id.tv_brand, R.id.tv_address, R.id.tv_safe, R.id.iv_left, R.id.tv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_brand:
                requestBrand();
                break;
            case R.id.tv_address:
                // onActivityResult does not check this request code; it matches on
                // SelectCityActivity.resultCode instead.
                SelectCityActivity.toThis4Result(this, 1002);
                break;
            case R.id.tv_safe:
                // Type 2 makes the dialog write the pick into tvSafe and safePosition.
                showSelectDialog(2, "请选择保险年限", safeDatas);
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
     * Checks fields in a fixed order (phone, name, ID number, color, brand, insurance, city,
     * address) and stops at the first failure with a toast. Only when all pass is submit called
     * with the trimmed text values. The phone must also pass FormatUtils.isMobileNO, not just be
     * non-empty.
     */
    private void checkData() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.ToastShort(mContext, "请输入手机号");
        } else if (!FormatUtils.isMobileNO(phone)) {
            ToastUtils.ToastShort(mContext, "手机号格式不正确");
        } else {
            String name = etName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.ToastShort(mContext, "请输入姓名");
            } else {
                String cardNum = etCardnum.getText().toString().trim();
                if (TextUtils.isEmpty(cardNum)) {
                    ToastUtils.ToastShort(mContext, "请输入身份证号");
                } else {
                    String color = etColor.getText().toString().trim();
                    if (TextUtils.isEmpty(color)) {
                        ToastUtils.ToastShort(mContext, "请输入车辆颜色");
                    } else if (brandPosition == -1) {
                        ToastUtils.ToastShort(mContext, "请选择车辆品牌");
                    } else if (safePosition == -1) {
                        ToastUtils.ToastShort(mContext, "请选择保险年限");
                    } else if (TextUtils.isEmpty(city)) {
                        ToastUtils.ToastShort(mContext, "请选择城市");
                    } else {
                        String address = etAddress.getText().toString().trim();
                        if (TextUtils.isEmpty(address)) {
                            ToastUtils.ToastShort(mContext, "请输入详细地点");
                        } else {
                            submit(phone, name, cardNum, color, address);
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps one order entity in a list as the call's parameters. The brand is sent as its name,
     * looked up from brandDatas at brandPosition, and the insurance term as safePosition + 1, so
     * picking "40元/2年" at index 1 sends 2.
     */
    private void submit(String phone, String name, String cardNum, String color, String address) {
        ArrayList<RequestOrderCardEntity> params = new ArrayList<>();
        params.add(new RequestOrderCardEntity(phone, name, cardNum, color, brandDatas.get(brandPosition), safePosition + 1, city, area, address));
        HttpEntity entity = new HttpEntity("userCls", "yuYue", params);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
                // The button stays disabled while the request runs so a second tap cannot send a
                // duplicate order; onFinish turns it back on.
                tvRight.setEnabled(false);

            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseMsgAndStatusEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseMsgAndStatusEntity.class);
                // Success needs a parsed response with code "1" and status 0. Anything else,
                // including a reply that does not parse, shows the generic error and leaves the
                // form open for another try.
                if (entity != null && "1".equals(entity.code) && entity.status == 0) {
                    ToastUtils.ToastShort(mContext, "预约成功");
                    finish();
                } else {
                    ToastUtils.ToastShort(mContext, "未知错误，请稍后重试");
                }

            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "网络连接错误，请稍后重试");
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
                tvRight.setEnabled(true);
            }
        });

    }

    public static void toThis(Context context) {
        Intent intent = new Intent(context, OrderCardActivity.class);
        context.startActivity(intent);
    }

    /**
     * Any result carrying data and SelectCityActivity's result code updates city and area,
     * whatever request started it. The label joins them with two spaces, e.g. "CityA  AreaB".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == SelectCityActivity.resultCode) {
                if (data != null) {
                    city = data.getStringExtra("INTENT_EXTRA_CITY");
                    area = data.getStringExtra("INTENT_EXTRA_AREA");
                    tvAddress.setText(city + "  " + area);
                }
            }
        }
    }

    /**
     * Refetches the brand list on every tap, then opens the selection dialog only after a good
     * reply. The parameter list carries a single empty object.
     */
    public void requestBrand() {
        ArrayList params = new ArrayList();
        params.add(new Object());
        HttpEntity entity = new HttpEntity("commonCls", "getPp", params);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                ResponseBrandEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseBrandEntity.class);
                if (entity != null && "1".equals(entity.code) && entity.status == 0) {
                    // An empty payload counts as an error: no dialog opens and brandDatas keeps
                    // whatever it held before.
                    if (entity.payload.size() > 0) {
                        // Clearing before addAll keeps the list identical to the latest reply
                        // instead of appending duplicates.
                        brandDatas.clear();
                        brandDatas.addAll(entity.payload);
                        showSelectDialog(1, "请选择品牌", brandDatas);
                    } else {
                        ToastUtils.ToastShort(mContext, "未知错误，请稍后重试");
                    }
                } else {
                    ToastUtils.ToastShort(mContext, "未知错误，请稍后重试");
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "网络连接错误，请稍后重试");
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });

    }

    /**
     * Holds the most recently shown selection dialog so an item click can dismiss it.
     */
    MaterialDialog dialog;

    /**
     * type 1 routes the pick to the brand field and type 2 to the insurance field; any other value
     * shows the list, but a tap only dismisses it.
     */
    public void showSelectDialog(final int type, String title, ArrayList<String> datas) {
        dialog = new MaterialDialog.Builder(mContext)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .adapter(new DialogAdapter(type, datas), new LinearLayoutManager(mContext))
                .show();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so it shows whatever that list holds
     * at bind time.
     */
    class DialogAdapter extends RecyclerView.Adapter<DialogAdapter.DialogViewHolder> {
        int type;
        ArrayList<String> datas;

        public DialogAdapter(int type, ArrayList<String> datas) {
            this.type = type;
            this.datas = datas;
        }

        @Override
        public DialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog, parent, false);
            return new DialogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DialogViewHolder holder, final int position) {
            final String item = datas.get(position);
            // The item layout's root view is cast to TextView, so item_dialog must have a TextView
            // as its root.
            TextView tv = (TextView) holder.itemView;
            tv.setText(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time becomes the stored selection index for
                    // the matching field.
                    if (type == 1) {
                        tvBrand.setText(item);
                        brandPosition = position;
                    } else if (type == 2) {
                        tvSafe.setText(item);
                        safePosition = position;
                    }
                    dialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        class DialogViewHolder extends RecyclerView.ViewHolder {
            public DialogViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
