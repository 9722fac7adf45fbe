// Plain stand-in for the Umeng push service (com.umeng.message): a locally made device token and in-memory aliases.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushAgent {

    private static final PushAgent INSTANCE = new PushAgent();
    private final Map<String, Set<String>> aliases = new HashMap<>();
    private String deviceToken;

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Does nothing here; the real agent records an app launch for push statistics.
     */
    public void onAppStart() {
    }

    public synchronized void register(final IUmengRegisterCallback callback) {
        if (deviceToken == null) {
            deviceToken = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
        }
        final String token = deviceToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    public synchronized void addAlias(String alias, String type, UTrack.ICallBack callback) {
        Set<String> set = aliases.get(type);
        if (set == null) aliases.put(type, set = new HashSet<>());
        set.add(alias);
        callback.onMessage(true, "alias added");
    }

    public synchronized void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        Set<String> set = aliases.get(type);
        boolean removed = set != null && set.remove(alias);
        callback.onMessage(removed, removed ? "alias deleted" : "alias not found");
    }
}
