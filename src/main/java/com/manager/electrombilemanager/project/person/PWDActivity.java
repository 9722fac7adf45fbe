/*
 * Runs two password flows chosen by the INTENT_EXTRA_FROMWHERE extra. Mode 0 resets a forgotten
 * password for a phone number passed in the intent; mode 1 changes the signed-in user's password
 * and also asks for the old one. initView fixes the mode and shows or hides the old-password row.
 * checkData validates and then calls forgetPwd or modifyPwd, each of which sends one request and
 * closes the screen when the first payload entry reports status 0.
 */
package com.manager.electrombilemanager.project.person;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.request.RequestForgetPwdEntity;
import com.manager.electrombilemanager.project.entity.request.RequestModifyPwdEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseMsgAndStatusEntity;
import com.manager.electrombilemanager.utils.FormatUtils;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;
import zd.doc.baselib.view.MyEditText;

public class PWDActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.et_pwd_again)
    MyEditText etPwdAgain;
    @BindView(R.id.et_pwd)
    MyEditText etPwd;
    @BindView(R.id.ll_old_pwd)
    LinearLayout llOldPwd;
    @BindView(R.id.et_old_pwd)
    MyEditText etOldPwd;
    /**
     * Defaults to 0 when the extra is missing, so a launch without it enters forgot mode and needs
     * a phone. Any value other than 0 or 1 leaves the title unset, and checkData then validates
     * but sends nothing.
     */
    int mFromWhere;
    /**
     * Used only in forgot mode; change mode reads the phone from SPUtils instead.
     */
    String phone;


    @Override
    protected void initView() {
        mFromWhere = getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE", 0);
        if (mFromWhere == 0) {
            phone = getIntent().getStringExtra("INTENT_EXTRA_PHONE");
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.ToastShort(mContext, "未知错误");
                // Forgot mode cannot work without a phone number, so the screen ends at once after
                // the toast.
                finish();
            } else {
                tvTitle.setText("忘记密码");
                llOldPwd.setVisibility(View.GONE);
            }
        } else if (1 == mFromWhere) {
            llOldPwd.setVisibility(View.VISIBLE);
            tvTitle.setText("修改密码");
        }
    }

    @OnClick({R.id.tv_finish, R.id.iv_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_finish:
                checkData();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * In mode 1 the old password must be non-empty and differ from the new one. In every mode the
     * new password must be non-empty, pass FormatUtils.isValidPwd and equal the confirmation. For
     * example, old "abc123" with new "abc123" stops at the "new and old must differ" toast before
     * any format check.
     */
    private void checkData() {
        String old = etOldPwd.getText().toString().trim();
        String newPwd = etPwd.getText().toString().trim();
        String again = etPwdAgain.getText().toString().trim();
        if (1 == mFromWhere) {
            if (TextUtils.isEmpty(old)) {
                ToastUtils.ToastShort(mContext, "旧密码不能为空");
                return;
            }
            if (old.equals(newPwd)) {
                ToastUtils.ToastShort(mContext, "新旧密码不能相同");
                return;
            }
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.ToastShort(mContext, "密码不能为空");
        } else if (!FormatUtils.isValidPwd(newPwd)) {
            ToastUtils.ToastShort(mContext, "密码格式有误，支持字母、数字、下划线的6-16字符");
        } else if (!newPwd.equals(again)) {
            ToastUtils.ToastShort(mContext, "第二次输入密码必须和第一次输入密码相同");
        } else {
            if (mFromWhere == 0) {
                forgetPwd(newPwd);
            } else if (1 == mFromWhere) {
                modifyPwd(old, newPwd);
            }
        }
    }

    private void modifyPwd(String old, String newPwd) {
        // The account is taken from the stored user data under SP_USER/SP_PHONE, not from the
        // intent.
        String phone = SPUtils.getInstance("SP_USER").getString("SP_PHONE");
        ArrayList<RequestModifyPwdEntity> params = new ArrayList<>();
        params.add(new RequestModifyPwdEntity(phone, old, newPwd));
        HttpEntity entity = new HttpEntity("userCls", "editPass", params);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                // Both enabled and clickable are turned off so the finish button cannot resend
                // during the request; onFinish restores both.
                tvFinish.setEnabled(false);
                tvFinish.setClickable(false);
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseMsgAndStatusEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseMsgAndStatusEntity.class);
                // Only a parsed reply with outer status 0 and a non-empty payload gets a response.
                // The first payload entry's status then decides between success and showing its
                // msg, with + "" making a null msg print as "null". Any other reply gives no
                // message at all.
                if (entity != null) {
                    if (entity.status == 0) {
                        if (entity.payload.size() > 0) {
                            if (entity.payload.get(0).status == 0) {
                                ToastUtils.ToastShort(mContext, "修改密码成功");
                                finish();
                            } else {
                                ToastUtils.ToastShort(mContext, entity.payload.get(0).msg + "");
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "密码修改失败");
            }

            @Override
            public void onFinish(int what) {
                tvFinish.setEnabled(true);
                tvFinish.setClickable(true);
                stopMyDialog();
            }
        });
    }

    /**
     * Uses the phone number that came in the intent, which initView has already checked is
     * non-empty.
     */
    private void forgetPwd(String newPwd) {
        ArrayList<RequestForgetPwdEntity> params = new ArrayList<>();
        params.add(new RequestForgetPwdEntity(phone, newPwd));
        HttpEntity entity = new HttpEntity("userCls", "forgetPass", params);
        // Request code 2 here against 1 in modifyPwd; the listener ignores the code, so it only
        // tags the call.
        request(2, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                tvFinish.setEnabled(false);
                tvFinish.setClickable(false);
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseMsgAndStatusEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseMsgAndStatusEntity.class);
                if (entity != null) {
                    if (entity.status == 0) {
                        if (entity.payload.size() > 0) {
                            if (entity.payload.get(0).status == 0) {
                                ToastUtils.ToastShort(mContext, "找回密码成功");
                                finish();
                            } else {
                                ToastUtils.ToastShort(mContext, entity.payload.get(0).msg + "");
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "找回密码失败");
            }

            @Override
            public void onFinish(int what) {
                tvFinish.setEnabled(true);
                tvFinish.setClickable(true);
                stopMyDialog();
            }
        });
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_pwd;
    }

    /**
     * Launches forgot mode (0), which needs the phone number it passes along.
     */
    public static void toThis(Context context, int fromWhere, String phone) {
        Intent intent = new Intent(context, PWDActivity.class);
        intent.putExtra("INTENT_EXTRA_FROMWHERE", fromWhere);
        intent.putExtra("INTENT_EXTRA_PHONE", phone);
        context.startActivity(intent);
    }

    /**
     * Sends no phone, so it only suits mode 1; used with 0, the screen closes right away with an
     * error toast.
     */
    public static void toThis(Context context, int fromWhere) {
        Intent intent = new Intent(context, PWDActivity.class);
        intent.putExtra("INTENT_EXTRA_FROMWHERE", fromWhere);
        context.startActivity(intent);
    }

}
