package com.manager.electrombilemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.manager.electrombilemanager.utils.SPUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;
import zd.doc.baselib.http.RequestQueueWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the app's tests: one stand-in server for the run, its data reset for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class BikeTestBase {

    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "abc123";

    protected static ApiServer server;

    @Before
    public void resetServer() {
        if (server == null) {
            server = ApiServer.start();
            System.setProperty("bike.api.url", server.url());
            // each Robolectric sandbox loads the app anew: pin its address now, before another sandbox's server starts
            assertEquals(server.url(), RequestQueueWrapper.BASEURL);
        }
        server.reset();
    }

    /** Runs the main looper until the condition holds, letting replies from the server arrive. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Stores a logged-in user the way LoginActivity does. */
    protected static void storeUser(String phone, String name, int vote, String deviceId, int cid, String plate, boolean isSave) {
        SPUtils sp = SPUtils.getInstance("SP_USER");
        sp.put("SP_PHONE", phone);
        sp.put("SP_USERNAME", name);
        sp.put("SP_VOTE", vote);
        sp.put("SP_CURRENTDEVICEID", deviceId);
        sp.put("SP_CURRENTCID", cid);
        sp.put("SP_CURRENTDEVICENAME", plate);
        sp.put("SP_CURRENTDEVICEISSAVE", isSave);
    }

    protected static void storeFirstUser() {
        storeUser(PHONE, "张三", 1, "860000000000001", 1, "豫A12345", false);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a view; idling afterwards re-enables ButterKnife's one-click-per-frame guard. */
    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
