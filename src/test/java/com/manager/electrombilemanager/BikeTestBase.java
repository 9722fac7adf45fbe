package com.manager.electrombilemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.manager.electrombilemanager.utils.SPUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.ApiServer;
import zd.doc.baselib.http.RequestQueueWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the app's tests: one stand-in server for the run, its data reset for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class BikeTestBase {

    /**
     * Login of the first user, which storeFirstUser also stores.
     */
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "abc123";

    /**
     * Started on first use, then only its data is reset before each test.
     */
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

    /** The stand-in server's data, for a test to read back what no screen shows or to set up what the seed lacks. */
    protected static JsonObject db() throws Exception {
        // The server keeps its data in a private field named db.
        Field db = ApiServer.class.getDeclaredField("db");
        db.setAccessible(true);
        return (JsonObject) db.get(server);
    }

    /** Runs the main looper until the condition holds, letting replies from the server arrive. */
    protected static void waitFor(BooleanSupplier done) {
        // Replies need real time to arrive, so the loop sleeps between idles and gives up after 10
        // s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs whatever the replies posted before the condition is checked.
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
        // Looks only at the latest toast, so an identical toast left from earlier satisfies it at
        // once; submitExpecting resets toasts for this reason.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void passTime(long millis) {
        // Moves the looper clock forward and runs posts that fall due, without real waiting.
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
        // Stores PHONE as logged in with the first bike, so MainActivity can start without going
        // through login.
        storeUser(PHONE, "张三", 1, "860000000000001", 1, "豫A12345", false);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        // setup() takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        // Each call removes the intent it returns, so a second call gives the following one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a view; idling afterwards re-enables ButterKnife's one-click-per-frame guard. */
    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        // Idling runs the posts the tap queued before the caller checks anything.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the screen's submit button and expects the toast of the check it fails. */
    protected static void submitExpecting(Activity activity, String toast) {
        ShadowToast.reset();
        click(activity, R.id.tv_right);
        waitForToast(toast);
    }

    /** Waits for the app to start its next screen, which must be of this class. */
    protected static Intent waitForStarted(Class<?> cls) {
        // An array, so the lambda can keep the intent it took off the queue.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Starts the screen of this class that the app has just asked for. */
    protected static <T extends Activity> T follow(Class<T> cls) {
        return start(cls, waitForStarted(cls));
    }

    /** Opens a row of the Mine tab from the main screen and starts the screen it asks for. */
    protected static <T extends Activity> T openFromMine(int row, Class<T> cls) {
        // A fresh main screen, which relies on a user already stored.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_tab_mine);
        click(main, row);
        return follow(cls);
    }

    /** The texts of a list's TextView rows, as laid out. */
    protected static List<String> rowTexts(View list) {
        ViewGroup group = (ViewGroup) list;
        List<String> out = new ArrayList<>();
        // Only direct children are read, not nested rows.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) out.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return out;
    }

    /** The first TextView under root showing this text, or null. */
    protected static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    protected static View find(View view, Predicate<View> match) {
        // Depth-first and the root itself can match; the first match in child order wins.
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }
}
