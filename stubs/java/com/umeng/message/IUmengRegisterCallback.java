// Plain stand-in for the Umeng push service (com.umeng.message): device-token registration callback.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
