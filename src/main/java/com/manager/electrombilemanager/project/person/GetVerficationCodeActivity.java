/*
 * Drives phone verification for three flows chosen by the launch mode: 0 registers a new number, 1
 * resets a forgotten password, and 2 changes the phone number. Pressing the get-code button
 * validates the number and asks the server whether it is already registered. Only when that answer
 * fits the mode does the screen request a code and start a 60-second countdown on the button. The
 * server's code is kept in mNetVerficationcode, and the next button compares the typed code
 * against it before opening RegisterActivity or PWDActivity with the phone. The code request, the
 * countdown UI and onDestroy all share one timer.
 */
package com.manager.electrombilemanager.project.person;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.request.RequestPhoneUniquenessEntity;
import com.manager.electrombilemanager.project.entity.request.RequestVerficationCodeEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseMsgAndStatusEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseVerficationCodeEntity;
import com.manager.electrombilemanager.utils.FormatUtils;
import com.manager.electrombilemanager.utils.KeyboardUtils;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.ToastUtils;

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;
import zd.doc.baselib.view.MyEditText;

public class GetVerficationCodeActivity extends BaseActivity {


    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_login)
    TextView tvLogin;

    @BindView(R.id.et_verficationcode)
    MyEditText etVerficationcode;
    @BindView(R.id.tv_get_verficationcode)
    TextView tvGetVerficationcode;
    @BindView(R.id.et_phone)
    MyEditText etPhone;


    /**
     * Launch mode from INTENT_EXTRA_FROMWHERE, defaulting to 0 (register) when the extra is
     * absent.
     */
    int mFromWhere;

    /**
     * Phone taken from the input when a code is requested; the next step uses this stored value,
     * not whatever the field holds later.
     */
    String mPhone;

    /**
     * Code returned by the server; it stays null until a getYzm reply succeeds.
     */
    String mNetVerficationcode;
    CountDownTimer mCountDownTimer;

    /**
     * Countdown length in seconds, used both for the first label and for the timer's total of
     * countdown * 1000 = 60000 ms.
     */
    int countdown = 60;

    @Override
    protected void initView() {
        mFromWhere = getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE", 0);
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"));
        ivRight.setImageResource(R.drawable.icon_login_close);
        findViewById(R.id.iv_left).setVisibility(View.GONE);
        if (mFromWhere == 0) {
            tvTitle.setText("注册");
            tvLogin.setText("下一步");
        } else if (1 == mFromWhere) {
            tvTitle.setText("忘记密码");
            tvLogin.setText("下一步");
        } else if (2 == mFromWhere) {
            tvTitle.setText("修改手机号");
            tvLogin.setText("完成");
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_get_verficode;
    }


    @OnClick({R.id.tv_get_verficationcode, R.id.tv_login, R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_get_verficationcode:
                checkPhoneIsRight4SendVerCode();
                break;
            case R.id.tv_login:
                checkDataIsRight2Next();
                break;
            case R.id.iv_right:
                KeyboardUtils.hideSoftInput(this);
                finish();
                break;
        }
    }

    //检查数据是否OK,true跳转到下一步
    private void checkDataIsRight2Next() {
        String verCode = etVerficationcode.getText().toString().trim();
        if (TextUtils.isEmpty(verCode)) {
            ToastUtils.ToastShort(mContext, "验证码不能为空");
            return;
        }
        // String.valueOf turns a still-null server code into the text "null" rather than throwing,
        // so before a code arrives, ordinary input fails this comparison.
        if (!verCode.equals(String.valueOf(mNetVerficationcode))) {
            ToastUtils.ToastShort(mContext, "验证码输入错误");
            return;
        }

        // Mode 0 continues to registration and mode 1 to PWDActivity in its mode 0, both with the
        // verified phone; this screen then finishes so Back does not return to it.
        if (mFromWhere == 0) {
            RegisterActivity.toThis(mContext, mPhone);
            finish();
        } else if (1 == mFromWhere) {
            PWDActivity.toThis(mContext, 0, mPhone);
            finish();
        }
    }

    /**
     * 检查手机号是否ok,ok的就获取验证码
     */
    private void checkPhoneIsRight4SendVerCode() {
        mPhone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mPhone)) {
            ToastUtils.ToastShort(mContext, "手机号不能为空");
            return;
        }
        if (!FormatUtils.isMobileNO(mPhone)) {
            ToastUtils.ToastShort(mContext, "手机号码格式不正确，请重新输入");
            return;
        }

        // The button is locked before the uniqueness check; onFailed of that check, or the
        // countdown's onFinish, is what unlocks it again.
        tvGetVerficationcode.setEnabled(false);
        tvGetVerficationcode.setClickable(false);
        if (mFromWhere == 0 || 1 == mFromWhere || 2 == mFromWhere) {
            checkPhoneUniqueness();
        }
    }

    //检查手机号唯一性
    private void checkPhoneUniqueness() {
        ArrayList<RequestPhoneUniquenessEntity> params = new ArrayList<>();

        params.add(new RequestPhoneUniquenessEntity(mPhone));
        HttpEntity httpEntity = new HttpEntity("userCls", "checkPhone", params);
        request(1, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseMsgAndStatusEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseMsgAndStatusEntity.class);
                // Payload status 1 means the number is already registered. Registration (mode 0)
                // needs an unregistered number, while modes 1 and 2 need a registered one. For
                // example, mode 1 with status 0 falls to the else branch and reports the number as
                // missing.
                if (entity != null && entity.status == 0 && entity.payload.size() > 0) {
                    if (1 == entity.payload.get(0).status) {
                        if (mFromWhere == 0) {
                            // Calling the listener's own onFailed reuses its toast-and-unlock
                            // handling for a rejection by the server's rules.
                            onFailed(what, new Exception("手机号已经存在"));
                        } else {
                            requestVerficationCode();
                            setCountDownUi();
                        }

                    } else {
                        if (mFromWhere == 0) {

                            requestVerficationCode();
                            setCountDownUi();
                        } else {
                            onFailed(what, new Exception("手机号不存在"));
                        }
                    }
                } else {
                    // A malformed or empty reply is reported the same way as an unknown number.
                    onFailed(what, new Exception("手机号不存在"));
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, e.getMessage());
                tvGetVerficationcode.setEnabled(true);
                tvGetVerficationcode.setClickable(true);
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });
    }

    //请求验证码
    private void requestVerficationCode() {
        ArrayList<RequestVerficationCodeEntity> params = new ArrayList<>();
        params.add(new RequestVerficationCodeEntity(mPhone));
        HttpEntity httpEntity = new HttpEntity("userCls", "getYzm", params);
        request(1, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseVerficationCodeEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseVerficationCodeEntity.class);
                // On success only the code is stored; the countdown keeps running, so the button
                // stays locked until it ends.
                if (entity != null && entity.status == 0 && entity.payload.size() > 0) {
                    mNetVerficationcode = String.valueOf(entity.payload.get(0).ycode);
                } else {
                    // The timer is expected to exist here because both call sites run
                    // setCountDownUi right after issuing this request. Calling onFinish by hand
                    // after cancel restores the button at once instead of waiting out the
                    // countdown.
                    mCountDownTimer.cancel();
                    mCountDownTimer.onFinish();
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                mCountDownTimer.cancel();
                mCountDownTimer.onFinish();
            }
        });
    }

    /**
     * 设置倒计时的UI
     */
    private void setCountDownUi() {
        tvGetVerficationcode.setText("重新获取" + countdown + "s");
        tvGetVerficationcode.setTextColor(Color.parseColor("#cccccc"));
        // The timer ticks every second, and millisUntilFinished / 1000 truncates, so a tick at
        // 58999 ms shows 58.
        mCountDownTimer = new CountDownTimer(countdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetVerficationcode.setText("重新获取" + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tvGetVerficationcode.setEnabled(true);
                tvGetVerficationcode.setClickable(true);
                tvGetVerficationcode.setText("获取动态密码");
                tvGetVerficationcode.setTextColor(Color.parseColor("#2cc17b"));
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching this screen's views once it is destroyed;
        // the null check covers a screen closed before any code was requested.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    public static void toThis(Context context, int fromWhere) {
        Intent intent = new Intent(context, GetVerficationCodeActivity.class);
        intent.putExtra("INTENT_EXTRA_FROMWHERE", fromWhere);
        context.startActivity(intent);
    }
}
