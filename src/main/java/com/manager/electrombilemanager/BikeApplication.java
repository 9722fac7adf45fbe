/*
 * Application subclass that sets up preference storage, the NoHttp client and Bugly at startup,
 * registers for push messages and keeps a list of live activities. SPUtils.init runs first, so the
 * push success callback can write to preferences. Activities join the list when created and leave
 * it when destroyed, which lets finishActivity close every open instance of a given class from any
 * code that holds the application.
 */
package com.manager.electrombilemanager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.utils.Static;
import com.tencent.bugly.Bugly;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.yanzhenjie.nohttp.NoHttp;

import java.util.ArrayList;
import java.util.List;

public class BikeApplication extends Application {

    /**
     * Activities created and not yet destroyed, in creation order.
     */
    private List<Activity> mActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        SPUtils.init(this);
        NoHttp.initialize(this);
        Bugly.init(this, "", false);
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Stores the push device token in the app preference file.
                SPUtils.getInstance(Static.StaticString.SP_APP).put(Static.StaticString.SP_UMENG_DEVICE_TOKEN, deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }
        });
    }

    public void finishActivity(Class<?> cls) {
        for (Activity activity : mActivities) {
            // Compares exact classes, so subclasses of cls are not finished.
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}
