/*
 * Shows the signed-in user's masked name and phone, read from the SP_USER preferences, along with
 * the app version. It then routes taps to change the password, check for an upgrade, log out, or
 * go back. Logging out asks for confirmation first. On confirm it removes the Umeng alias stored
 * under the user's phone, clears SP_USER, opens the login screen, and closes both MainActivity and
 * this screen.
 */
package com.manager.electrombilemanager.project.person;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaeger.library.StatusBarUtil;
import com.manager.electrombilemanager.MainActivity;
import com.manager.electrombilemanager.R;
import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.utils.DevicesUtils;
import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.utils.SecretUtils;
import com.manager.electrombilemanager.utils.UmengUtils;
import com.tencent.bugly.beta.Beta;

public class UserInfoActivity extends BaseActivity {

    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.tv_version) TextView tvVersion;
    @BindView(R.id.tv_name) TextView tvName;
    @BindView(R.id.tv_phone) TextView tvPhone;

    /**
     * The raw phone number is kept here because the screen only shows a masked copy. Logout needs
     * the real value to remove the alias.
     */
    String phone;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_color));
        tvTitle.setText("用户信息");
        String userName = SPUtils.getInstance("SP_USER").getString("SP_USERNAME");
        // Only the masked form goes on screen. The full name is not kept anywhere in this
        // activity.
        tvName.setText(SecretUtils.hideName(userName));

        phone = SPUtils.getInstance("SP_USER").getString("SP_PHONE");
        tvPhone.setText(SecretUtils.hidePhone(phone));

        String currentVersionName = DevicesUtils.getVersionName(mContext);
        tvVersion.setText(currentVersionName);
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_userinfo;
    }

    public static void toThis(Context context) {
        context.startActivity(new Intent(context, UserInfoActivity.class));
    }

    @Override
    @OnClick({R.id.iv_left, R.id.ll_modify_pwd, R.id.ll_check_version, R.id.tv_exit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_modify_pwd:
                PWDActivity.toThis(mContext, 1);
                break;
            case R.id.ll_check_version:
                // Asks the Bugly Beta module to look for a newer version. Any dialog or download
                // is handled by that library.
                Beta.checkUpgrade();
                break;
            case R.id.tv_exit:
                showExitLoginDialog();
                break;

            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void showExitLoginDialog() {
        new MaterialDialog.Builder(mContext)
                .title("退出登录")
                .content("您确定退出登录？")
                .positiveText("确定")
                .positiveColorRes(R.color.main_color)
                .negativeText("取消")
                .negativeColorRes(R.color.Three3)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Any other button, such as a neutral one, does nothing here. None is set
                        // on this dialog.
                        if (which ==  DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else if (which ==  DialogAction.POSITIVE) {
                            // The alias is removed using the phone cached in initView, so clearing
                            // SP_USER on the next line does not affect it.
                            UmengUtils.deleteUmengAlias(phone, app);
                            SPUtils.getInstance("SP_USER").clear();
                            LoginActivity.toThis(mContext);
                            // MainActivity is closed through the app object as well as this
                            // screen, so going back from the login screen does not return to a
                            // signed-in page.
                            app.finishActivity(MainActivity.class);
                            finish();
                        }
                    }
                })
                .show();
    }
}
