/*
 * Shows the splash layout for three seconds, then opens login or the main screen, depending on
 * whether a phone number is stored. On first runs it also asks for storage, phone-state, location
 * and call permissions. The delayed jump is queued before that request and fires whatever the user
 * answers. Back is swallowed so the splash cannot be dismissed early.
 */
package com.manager.electrombilemanager;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.manager.electrombilemanager.base.BaseActivity;
import com.manager.electrombilemanager.project.person.LoginActivity;
import com.manager.electrombilemanager.utils.SPUtils;

public class SplashActivity extends BaseActivity {

    /**
     * A Handler built without a Looper uses the creating thread's looper, here the UI thread, so
     * the delayed jump runs where starting activities is allowed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // A stored phone number counts as logged in; this handler clears isFirst only
                    // on that path, so the permission prompt repeats on each launch until that
                    // happens.
                    String phone = SPUtils.getInstance("SP_USER").getString("SP_PHONE");
                    if (TextUtils.isEmpty(phone)) {
                        LoginActivity.toThis(mContext);
                    } else {
                        SPUtils.getInstance("SP_APP").put("isFirst", false);
                        MainActivity.toThis(mContext);
                    }
                    // Finishing drops the splash from the back stack, so Back from the next screen
                    // does not return here.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        mHandler.sendEmptyMessageDelayed(1001, 3000);
        boolean isFirst = SPUtils.getInstance("SP_APP").getBoolean("isFirst", true);

        // READ_EXTERNAL_STORAGE was added in API 16, so the request is skipped on older devices.
        if (Build.VERSION.SDK_INT >= 16) {
            if (isFirst) {
                String[] permissionList = new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.CALL_PHONE,
                };
                ActivityCompat.requestPermissions(this, permissionList, 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending message stops the three-second jump from firing after this activity
        // is destroyed.
        mHandler.removeMessages(1001);
        super.onDestroy();
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_splash;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so super never sees it and the activity stays.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
