/*
 * Completes registration for a phone number handed in through toThis by collecting a name and a
 * password typed twice. initView closes the screen at once if the phone extra is missing or empty.
 * Submitting runs the checks in order (name present, name format, password present, password
 * format, both passwords equal) and stops at the first failure with a toast. When all pass, the
 * register button is disabled, a progress dialog is shown and the request is sent. onFinish undoes
 * both whatever the outcome, and the screen closes only when the outer status and the first
 * payload item's status are both 0.
 */
package com.manager.electrombilemanager.project.person;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.request.RegistUserEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseRegistEntity;
import com.manager.electrombilemanager.utils.FormatUtils;
import com.manager.electrombilemanager.utils.KeyboardUtils;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;
import zd.doc.baselib.view.MyEditText;

public class RegisterActivity extends BaseActivity {

    String phone;
    @BindView(R.id.et_pwd)
    MyEditText etPwd;
    @BindView(R.id.et_pwd_again)
    MyEditText etPwdAgain;
    @BindView(R.id.et_userName)
    MyEditText etUserName;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"));
        ivRight.setImageResource(R.drawable.icon_login_close);
        findViewById(R.id.iv_left).setVisibility(View.GONE);
        tvTitle.setText("注册");
        // phone is kept in a field because registerUser takes it from here rather than from the
        // form.
        phone = getIntent().getStringExtra("INTENT_EXTRA_PHONE");
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.ToastShort(mContext, "未知错误，请重新注册");
            finish();
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_register;
    }

    @OnClick({R.id.tv_register, R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_register:
                checkData();
                break;
            case R.id.iv_right:
                // The keyboard is hidden before the screen closes.
                KeyboardUtils.hideSoftInput(this);
                finish();
                break;
        }
    }

    private void checkData() {
        String nickName = etUserName.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.ToastShort(mContext, "请填写您的昵称");
        } else if (!FormatUtils.isChinaName(nickName)) {
            ToastUtils.ToastShort(mContext, "真实姓名仅为2~4位汉字");
        } else {
            // Each field is read only after the previous checks pass, so a failed name check never
            // reads the passwords.
            String pwd = etPwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.ToastShort(mContext, "请填写您的密码");
            } else if (!FormatUtils.isValidPwd(pwd)) {
                ToastUtils.ToastShort(mContext, "密码格式有误，支持字母、数字、下划线的6-16字符");
            } else {
                String pwdAgain = etPwdAgain.getText().toString().trim();
                // Both passwords are trimmed before comparing, so a difference only in surrounding
                // spaces is not reported as a mismatch.
                if (!pwd.equals(pwdAgain)) {
                    ToastUtils.ToastShort(mContext, "两次输入的密码不一致");
                } else {
                    // The button is turned off before the request so repeated taps cannot send
                    // duplicate registrations.
                    tvRegister.setEnabled(false);
                    tvRegister.setClickable(false);
                    // The progress dialog starts here because the listener below has no onStart
                    // override. onFinish still stops it.
                    startMyDialog();
                    registerUser(nickName, pwd);
                }
            }
        }
    }

    private void registerUser(String nickName, String pwd) {
        ArrayList<RegistUserEntity> params = new ArrayList<>();
        // Arguments go in the order name, phone from the intent, password.
        params.add(new RegistUserEntity(nickName, phone, pwd));
        HttpEntity entity = new HttpEntity("userCls", "registerInfo", params);
        request(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseRegistEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseRegistEntity.class);
                // There are two levels of status. An outer status of 0 with a non-empty payload
                // means the call went through, and the first item's status of 0 means the
                // registration itself succeeded. Otherwise that item's msg is shown in the toast.
                if (entity != null && entity.status == 0 && entity.payload.size() > 0) {
                    if (entity.payload.get(0).status==0) {
                        ToastUtils.ToastShort(mContext, "注册成功");
                        finish();
                    } else {
                        ToastUtils.ToastShort(mContext, entity.payload.get(0).msg+" ");
                    }
                } else {
                    ToastUtils.ToastShort(mContext, "注册失败");
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "注册失败");
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
                // allow another attempt after a failed registration
                tvRegister.setEnabled(true);
                tvRegister.setClickable(true);
            }
        });
    }

    /**
     * Entry point. phone must be non-empty, or initView closes the screen immediately.
     */
    public static void toThis(Context context, String phone) {
        Intent intent = new Intent(context,RegisterActivity.class);
        intent.putExtra("INTENT_EXTRA_PHONE",phone);
        context.startActivity(intent);
    }
}
