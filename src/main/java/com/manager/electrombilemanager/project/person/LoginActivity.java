/*
 * Signs a user in by phone and password, then loads their vehicles before opening the main screen.
 * login checks both fields, locks the login button and sends userLogin. A reply counts as success
 * only if it parses with status 0, code "1" and a non-empty payload. Success chains into
 * requestUserDevices, which stores the first vehicle as the current device. It then saves the
 * user's name, phone and vote, opens MainActivity and closes this screen. The other buttons open
 * the verification-code screen in register or reset mode, or close the screen.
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
import com.manager.electrombilemanager.MainActivity;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.entity.request.LoginEntity;
import com.manager.electrombilemanager.project.entity.request.ReuqestMyDevicesEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseLoginEntity;
import com.manager.electrombilemanager.project.entity.response.ResponseMyDevicesEntity;
import com.manager.electrombilemanager.utils.L;
import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.utils.ToastUtils;
import com.manager.electrombilemanager.utils.UmengUtils;

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;
import zd.doc.baselib.view.MyEditText;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.et_userName)
    MyEditText etUserName;
    @BindView(R.id.et_pwd)
    MyEditText etPwd;
    @BindView(R.id.tv_login)
    TextView tvLogin;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"));
        tvTitle.setText("登陆");
        ivRight.setImageResource(R.drawable.icon_login_close);
        // The back arrow is hidden, so the close icon on the right, which calls finish in onClick,
        // is the only button that leaves.
        findViewById(R.id.iv_left).setVisibility(View.GONE);
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_login;
    }

    @Override
    @OnClick({R.id.iv_right, R.id.tv_login, R.id.tv_register, R.id.tv_forget_pwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_register:
                // The second argument selects the mode of the verification-code screen: 0 from the
                // register link, 1 from the forgot-password link.
                GetVerficationCodeActivity.toThis(mContext, 0);
                break;
            case R.id.tv_forget_pwd:
                GetVerficationCodeActivity.toThis(mContext, 1);
                break;
            case R.id.iv_right:
                finish();
                break;
            default:
                break;
        }
    }

    private void login() {
        // Input is trimmed before the empty check, so "   " becomes "" and is rejected the same as
        // no input.
        String userName = etUserName.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.ToastShort(mContext, "手机号不能为空");
        } else {
            String pwd = etPwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.ToastShort(mContext, "密码不能为空");
            } else {
                // The button is disabled until the login fails, or for good once it succeeds, so
                // that repeated taps cannot send duplicate login requests.
                tvLogin.setEnabled(false);
                tvLogin.setClickable(false);

                ArrayList<LoginEntity> params = new ArrayList<>();
                params.add(new LoginEntity(userName, pwd));
                HttpEntity httpEntity = new HttpEntity("userCls", "userLogin", params);
                request(1, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
                    @Override
                    public void onStart(int what) {
                        startMyDialog();
                    }

                    @Override
                    public void onSucceed(int what, String result) {
                        L.Li(result);
                        ResponseLoginEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseLoginEntity.class);
                        // The checks run left to right, so code and payload are read only once
                        // entity is non-null. For example, status 0 with code "0" still counts as
                        // a wrong account or password.
                        if (entity != null && entity.status == 0 && "1".equals(entity.code) && entity.payload.size() > 0) {
                            ResponseLoginEntity.PayloadBean payloadBean = entity.payload.get(0);
                            // Writes a fixed marker string under SP_SHOWDIALOG in the SP_APP
                            // store, and only on a successful login.
                            SPUtils.getInstance("SP_APP").put("SP_SHOWDIALOG", "已经展示");
                            // On success the button stays locked. The vehicle request is queued
                            // first, and the push alias is then set from the same phone without
                            // waiting for it.
                            requestUserDevices(payloadBean);
                            UmengUtils.setUmengAlias(payloadBean.phone, app);
                        } else {
                            // Every rejected reply gets the same wrong-credentials message and
                            // unlocks the button so the user can retry.
                            ToastUtils.ToastShort(mContext, "账号或密码错误");
                            tvLogin.setEnabled(true);
                            tvLogin.setClickable(true);
                        }
                    }

                    @Override
                    public void onFailed(int what, Exception e) {
                        // A transport failure gets a separate network message but also unlocks the
                        // button.
                        ToastUtils.ToastShort(mContext, "连接网络失败");
                        tvLogin.setEnabled(true);
                        tvLogin.setClickable(true);
                    }

                    @Override
                    public void onFinish(int what) {
                        stopMyDialog();
                    }
                });
            }
        }
    }

    /**
     * payloadBean is final so the anonymous listener can still read the login result in onFinish,
     * after this method has returned.
     */
    private void requestUserDevices(final ResponseLoginEntity.PayloadBean payloadBean) {
        ArrayList<ReuqestMyDevicesEntity> params = new ArrayList<>();
        params.add(new ReuqestMyDevicesEntity(payloadBean.phone));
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
                if (entity != null) {
                    if (entity.status == 0) {
                        // Only the first vehicle becomes the current device: its deviceid, cid,
                        // cph and sfzt go into SP_USER. With no vehicles, or a failed call, these
                        // keys keep whatever values they already had.
                        if (entity.payload.size() > 0) {
                            SPUtils.getInstance("SP_USER").put("SP_CURRENTDEVICEID", entity.payload.get(0).deviceid);
                            SPUtils.getInstance("SP_USER").put("SP_CURRENTCID", entity.payload.get(0).cid);
                            SPUtils.getInstance("SP_USER").put("SP_CURRENTDEVICENAME", entity.payload.get(0).cph);
                            SPUtils.getInstance("SP_USER").put("SP_CURRENTDEVICEISSAVE", entity.payload.get(0).sfzt);
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Exception e) {

            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
                // The session is saved here instead of in onSucceed, so it does not depend on the
                // vehicle lookup returning any entries. KeepInfoActivity later reads SP_USERNAME
                // and SP_PHONE from this same store.
                SPUtils.getInstance("SP_USER").put("SP_USERNAME", payloadBean.xm);
                SPUtils.getInstance("SP_USER").put("SP_PHONE", payloadBean.phone);
                SPUtils.getInstance("SP_USER").put("SP_VOTE", payloadBean.vote);
                MainActivity.toThis(mContext, 1);
                // Finishing removes the login screen from the back stack once MainActivity is
                // started.
                finish();
            }
        });
    }

    public static void toThis(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }
}
