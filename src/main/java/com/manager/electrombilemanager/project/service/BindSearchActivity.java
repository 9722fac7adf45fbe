/*
 * Lets the user pick a search field from a drop-down dialog, look up one terminal record by that
 * field and, if it is unbound, go on to binding it. The chosen field index lives in searchFilter
 * and the first record returned lives in searchBean; both stay on the activity between taps.
 * Search validates the input first, then sends the request, then fills the detail views from
 * searchBean. The start button works only after a search has filled searchBean, and it passes that
 * record's cid on.
 */
package com.manager.electrombilemanager.project.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.request.RequestBindBikeEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseBindBikeEntity;
import com.manager.electrombilemanager.utils.DevicesUtils;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

public class BindSearchActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_start)
    TextView tvStart;
    @BindView(R.id.et_filter_content)
    EditText etFilterContent;
    @BindView(R.id.iv_filter)
    ImageView ivFilter;
    @BindView(R.id.tv_filter)
    TextView tvFilter;
    @BindView(R.id.tv_frame)
    TextView tvFrame;
    @BindView(R.id.tv_dianji_num)
    TextView tvDianjiNum;
    @BindView(R.id.tv_color)
    TextView tvColor;
    @BindView(R.id.tv_brand)
    TextView tvBrand;
    /**
     * Index of the chosen row in the filter dialog (0, 1 or 2); -1 means nothing chosen yet, and
     * checkData refuses to search in that state.
     */
    int searchFilter = -1;
    /**
     * First record of the last successful search; stays null until a search succeeds, and a later
     * failed search keeps the earlier record.
     */
    ResponseBindBikeEntity.PayloadBean searchBean;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color));
        tvTitle.setText("绑定终端");
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_bind_search;
    }

    @Override
    @OnClick({R.id.ll_filter, R.id.tv_serch, R.id.tv_start, R.id.iv_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_start:
                // Guards the hand-off, since BindActivity needs searchBean.cid.
                if (searchBean == null) {
                    ToastUtils.ToastShort(mContext, "请先进行搜索");
                    return;
                }
                BindActivity.toThis(mContext, searchBean.cid);
                // Closing here means the back button from the bind screen does not return to this
                // search.
                finish();
                break;
            case R.id.tv_serch:
                checkData();
                break;
            case R.id.ll_filter:
                showFilterDialog(view);
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: a field type must be chosen,
     * then the trimmed text must be non-empty.
     */
    private void checkData() {
        if (searchFilter == -1) {
            ToastUtils.ToastShort(mContext, "请选择要搜索的类型");
            return;
        }
        String filterContent = etFilterContent.getText().toString().trim();
        if (TextUtils.isEmpty(filterContent)) {
            ToastUtils.ToastShort(mContext, "请输入要搜索的内容");
            return;
        }
        requestData(filterContent);
    }

    private void requestData(String filterContent) {
        ArrayList<RequestBindBikeEntity> params = new ArrayList<>();
        // The server takes a 1-based type while the dialog rows are 0-based, so choosing the
        // second row (index 1) sends 2.
        params.add(new RequestBindBikeEntity(searchFilter + 1, filterContent));
        HttpEntity entity = new HttpEntity("carInfoCls", "zszdOneStep", params);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseBindBikeEntity bean = GsonWrapper.instanceOf().parseJson(result, ResponseBindBikeEntity.class);
                // Needs all of a parsed body, code "1", status 0 and a non-empty payload; any
                // other reply, including an unparsable one, gets the same "not found or already
                // bound" toast.
                if (bean != null && "1".equals(bean.code) && bean.status == 0 && bean.payload.size() > 0) {
                    // Only the first payload entry is used, even if the server returns several.
                    searchBean = bean.payload.get(0);
                    parseData();
                } else {
                    ToastUtils.ToastShort(mContext, "车辆不存在或者已经绑定成功");
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "网络连接失败,请稍后重试");
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });
    }

    /**
     * Copies the record into the detail views; zt 1 hides the start button and zt 0 shows it, and
     * any other zt leaves the status text and button as they were.
     */
    private void parseData() {
        tvFrame.setText(searchBean.cjh);
        tvDianjiNum.setText(searchBean.djh);
        tvColor.setText(searchBean.clys);
        tvBrand.setText(searchBean.clpp);
        if (searchBean.zt == 1) {
            tvStatus.setText("已绑定");
            tvStart.setVisibility(View.GONE);
        } else if (searchBean.zt == 0) {
            tvStatus.setText("未绑定");
            tvStart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the filter menu each time; every child of the container must be a TextView, and its
     * tag holds its index so the shared click handler knows which row was tapped.
     */
    private void showFilterDialog(View v) {
        final Dialog postDialog = new Dialog(mContext, R.style.dialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.layout_search_police_filter, null);
        LinearLayout container = (LinearLayout) contentView.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            final TextView childAt = (TextView) container.getChildAt(i);
            childAt.setTag(i);
            // The currently chosen row gets one text color and every other row a second one.
            if (searchFilter == i) {
                childAt.setTextColor(Color.parseColor("#3296fa"));
            } else {
                childAt.setTextColor(Color.parseColor("#495660"));
            }
            childAt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    postDialog.dismiss();
                    int position = (int) v.getTag();
                    searchFilter = position;
                    // Any index above 1 falls into the last label, so extra rows in the layout
                    // would all read as the third type.
                    if (position == 0) {
                        tvFilter.setText("IMEI号");
                    } else if (position == 1) {
                        tvFilter.setText("车架号");
                    } else {
                        tvFilter.setText("电机号");
                    }
                }
            });
        }
        postDialog.setCancelable(true);
        postDialog.setCanceledOnTouchOutside(true);
        postDialog.setContentView(contentView);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        //设置菜单高度
        int height = location[1] + v.getHeight();
        Window dialogWindow = postDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置对话框弹出位置
        dialogWindow.setGravity(Gravity.TOP);
        lp.width = DevicesUtils.getScreenWidth(mContext);
        // With the example above on a 1920 px screen the dialog is 1620 px tall and starts at y
        // 300, filling everything below the bar.
        lp.height = DevicesUtils.getScreenHeight(mContext) - height;
        lp.y = height;
        dialogWindow.setAttributes(lp);

        // The shaded area below the menu dismisses the dialog on tap, along with outside touches
        // and the back key.
        RelativeLayout shadowLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_shadow);
        shadowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postDialog.dismiss();
            }
        });

        postDialog.show();
    }

    public static void toThis(Context context) {
        Intent intent = new Intent(context, BindSearchActivity.class);
        context.startActivity(intent);
    }
}
