/*
 * Describes two external apps as AppInfo records holding a package name, launcher activity class,
 * download address and display name. It also checks whether a package is installed and launches an
 * app through an explicit component. Each getter builds a new AppInfo on every call, so changing
 * one record's public fields does not touch the constants or other records. Callers are expected
 * to check isAppInstalled before openLiveApp, and to offer downUrl when it returns false.
 */
package com.manager.electrombilemanager.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class LiveAppUtil {

    public final static String livePackageName = "com.example.administrator.livezhengren";
    public final static String liveclassName = "com.example.administrator.livezhengren.SplashActivity";
    public final static String liveDownUrl = "http://android.myapp.com/myapp/detail.htm?apkName=com.example.administrator.livezhengren";

    public static AppInfo getLiveAppInfo(){
        return new AppInfo(livePackageName,liveclassName,liveDownUrl,"医学直播课堂");
    }

    public final static String examPackageName = "com.zhengren.medicalforexam";
    public final static String examclassName = "com.zhengren.medicalforexam.activity.SplashActivity";
    public final static String examDownUrl = "https://www.pgyer.com/YOUR_APP_KEY";

    public static AppInfo getExamAppInfo(){
        return new AppInfo(examPackageName,examclassName,examDownUrl,"人民医学题库");
    }

    /**
     * A plain holder with public mutable fields; nothing here checks that className belongs to
     * packageName.
     */
    public static class AppInfo{
        public String packageName;
        public String className;
        public String downUrl;
        public String appName;

        public AppInfo(String packageName,String className,String downUrl,String appName){
            this.packageName = packageName;
            this.className = className;
            this.downUrl = downUrl;
            this.appName = appName;
        }
    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param context
     * @param packageName：应用包名
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            //获取包管理器
            PackageManager packageManager = context.getPackageManager();
            //通过包名获取应用信息（可安装或未安装）
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns true only when getPackageInfo found the package; NameNotFoundException leaves
        // packageInfo null, and that gives false.
        return packageInfo != null ? true : false;
    }

    public static void openLiveApp(Context context,AppInfo appInfo){
        // ACTION_MAIN plus CATEGORY_LAUNCHER, with a component naming the exact activity, starts
        // that app at its entry screen; if the package or class is absent, startActivity throws
        // ActivityNotFoundException.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(appInfo.packageName,appInfo.className);
        i.setComponent(cn);
        context.startActivity(i);
    }
}
