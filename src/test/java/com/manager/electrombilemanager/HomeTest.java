/*
 * Robolectric tests of the main map screen: the current bike's marker after login, switching bikes
 * from the list dialog, follow mode's periodic polling, drawing a track, the track time-range
 * rules and the defence toggle. Most tests seed a logged-in user with storeFirstUser, open
 * MainActivity directly, then wait on the main looper for server replies. The fixed 360x640dp
 * xhdpi window gives the map a known size, which the pixel check in trackPixel depends on. Markers
 * are read from the map's on-screen list and compared by identity to tell a fresh reply from a
 * stale one. Times are entered through the picker dialog by paging, tapping and dragging as a user
 * would.
 */
package com.manager.electrombilemanager;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.manager.electrombilemanager.project.person.LoginActivity;
import com.manager.electrombilemanager.utils.AMapUtil;
import com.manager.electrombilemanager.utils.SPUtils;
import com.manager.electrombilemanager.view.dialog.HomeDeviceDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import cn.aigestudio.datepicker.views.DatePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest extends BikeTestBase {

    /**
     * The track line's ARGB colour as read back from the drawn map.
     */
    private static final int LINE = 0xFF3A8EE6;

    @Test
    public void logInShowsCurrentBikeOnMap() throws Exception {
        // Built with a controller so the test can later drive the login screen through pause, stop
        // and destroy.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.et_userName, PHONE);
        type(login.get(), R.id.et_pwd, PASSWORD);
        click(login.get(), R.id.tv_login);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        MainActivity main;
        // the login screen is destroyed after main opened, while main's first requests are still
        // waiting for the server (whose lock is held): they survive it
        synchronized (server) {
            main = start(MainActivity.class, next[0]);
            assertTrue(login.get().isFinishing());
            login.pause().stop().destroy();
        }
        // The marker only appears once the location reply has been handled.
        waitFor(() -> markers(main).size() == 1);
        Marker car = markers(main).get(0);
        // The expected position is the AMap conversion of the server's GPS point, and the check
        // after it shows that the conversion really moved the point.
        LatLng expected = AMapUtil.GPS2AMap(main, new LatLng(34.758, 113.665));
        assertEquals(expected.latitude, car.getPosition().latitude, 1e-9);
        assertEquals(expected.longitude, car.getPosition().longitude, 1e-9);
        assertNotEquals(34.758, car.getPosition().latitude, 1e-5);
        // The snippet carries the time from the location reply, and the title shows the current
        // bike's plate.
        assertEquals("2024-05-02 18:30:00", car.getSnippet());
        assertEquals("豫A12345", text(main.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void bikeListPicksBike() {
        // storeFirstUser writes PHONE's login state, so MainActivity opens as if that user had
        // just logged in.
        storeFirstUser();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> markers(main).size() == 1);
        Marker first = markers(main).get(0);
        click(main, R.id.iv_bike_list);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof HomeDeviceDialog && ShadowDialog.getLatestDialog().isShowing());
        HomeDeviceDialog dialog = (HomeDeviceDialog) ShadowDialog.getLatestDialog();
        View rows = dialog.findViewById(R.id.rv_content);
        // Tapping a row closes the dialog and makes that bike current at once, before its location
        // reply arrives.
        click(withText(rows, "豫A67890"));
        assertFalse(dialog.isShowing());
        assertEquals("豫A67890", text(main.getWindow().getDecorView(), R.id.tv_title));
        // The test expects the location request for this bike to fail with this toast.
        waitForToast("请求车辆位置失败，请重新选择车辆");
        // the picked bike is stored: the messages tab, created now, reads it (this bike has none)
        click(main, R.id.tv_tab_msg);
        waitFor(() -> main.findViewById(R.id.rl_net_error).isShown());
        click(main, R.id.tv_tab_home);
        click(main, R.id.iv_bike_list);
        // The list button shows the same dialog instance again rather than building a new one.
        assertTrue(dialog.isShowing());
        click(withText(rows, "豫A12345"));
        assertEquals("豫A12345", text(main.getWindow().getDecorView(), R.id.tv_title));
        // A different Marker object shows that the first bike's position was fetched again after
        // switching back.
        waitFor(() -> markers(main).size() == 1 && markers(main).get(0) != first);
        assertEquals("2024-05-02 18:30:00", markers(main).get(0).getSnippet());
    }

    @Test
    public void followPollsEvery10sUntilStopped() {
        storeFirstUser();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> markers(main).size() == 1);
        Marker shown = markers(main).get(0);
        click(main, R.id.ll_follow);
        // The label flips to its stop text, and the first poll runs without the looper clock being
        // advanced.
        assertEquals("停止追踪", text(main.getWindow().getDecorView(), R.id.tv_follow));
        waitFor(() -> markers(main).get(0) != shown);
        Marker polled = markers(main).get(0);
        // Advancing the looper clock 10 s runs the next scheduled poll, whose reply replaces the
        // marker again.
        passTime(10000);
        waitFor(() -> markers(main).get(0) != polled);
        click(main, R.id.ll_follow);
        assertEquals("开始追踪", text(main.getWindow().getDecorView(), R.id.tv_follow));
        Marker stopped = markers(main).get(0);
        // After stopping, another 10 s plus settle's half second of real time must leave the very
        // same marker, so no poll ran.
        passTime(10000);
        settle();
        assertSame(stopped, markers(main).get(0));
        // a track query stops following; the next tap on follow starts it again
        click(main, R.id.ll_follow);
        // Opens the track panel and submits it with no time picked; the label after this shows
        // follow switched off anyway.
        click(main, R.id.ll_bike_record);
        click(main, R.id.tv_ok);
        assertEquals("开始追踪", text(main.getWindow().getDecorView(), R.id.tv_follow));
        Marker restarted = markers(main).get(0);
        click(main, R.id.ll_follow);
        assertEquals("停止追踪", text(main.getWindow().getDecorView(), R.id.tv_follow));
        // Following starts again and replaces the marker without the clock being advanced.
        waitFor(() -> markers(main).get(0) != restarted);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trackDrawsLineOrPointMarkers() {
        // The NATIVE graphics mode on this test lets trackPixel read real drawn colours.
        storeFirstUser();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> markers(main).size() == 1);
        click(main, R.id.ll_bike_record);
        assertTrue(main.findViewById(R.id.ll_filter_time).isShown());
        // Both picks fall on the same day with the start before the end, which the rules tested
        // below require.
        pickTime(main, R.id.tv_start_time, 2024, 5, 1, 0);
        pickTime(main, R.id.tv_end_time, 2024, 5, 1, 9);
        assertEquals("开始时间：2024-05-01 00:00:00", text(main.getWindow().getDecorView(), R.id.tv_start_time));
        assertEquals("结束时间：2024-05-01 09:00:00", text(main.getWindow().getDecorView(), R.id.tv_end_time));
        click(main, R.id.tv_ok);
        View mode = main.findViewById(R.id.iv_map_mode);
        // The map-mode button only shows once a track has been drawn.
        waitFor(mode::isShown);
        // Line mode shows two markers, with the earlier and later snippet times, and the line
        // colour at the sampled pixel.
        assertEquals(2, markers(main).size());
        assertEquals("2024-05-01 08:00:00", markers(main).get(0).getSnippet());
        assertEquals("2024-05-01 09:00:00", markers(main).get(1).getSnippet());
        assertEquals(LINE, trackPixel(main));
        // Point mode shows six markers and no line at the sampled pixel; a second tap brings the
        // line back.
        click(mode);
        assertEquals(6, markers(main).size());
        assertNotEquals(LINE, trackPixel(main));
        click(mode);
        assertEquals(2, markers(main).size());
        assertEquals(LINE, trackPixel(main));
    }

    @Test
    public void trackTimeRules() {
        storeFirstUser();
        MainActivity main = start(MainActivity.class);
        // Dates are built from today so the test works on any day: next month is always in the
        // future, and every day of last month is in the past.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MONTH, 1);
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        int y = before.get(Calendar.YEAR), m = before.get(Calendar.MONTH) + 1;
        String day2 = String.format("%d-%02d-02", y, m);
        // Submitting with nothing picked fails on the start time first.
        click(main, R.id.ll_bike_record);
        click(main, R.id.tv_ok);
        waitForToast("请选择开始时间");
        click(main, R.id.ll_bike_record);
        // A refused pick leaves the dialog open, so the test cancels it; an accepted pick closes
        // it, as the end pick below shows.
        pickTime(main, R.id.tv_start_time, later.get(Calendar.YEAR), later.get(Calendar.MONTH) + 1, 1, 0).cancel();
        waitForToast("开始时间不能大于当前时间");
        pickTime(main, R.id.tv_start_time, y, m, 2, 0);
        click(main, R.id.tv_ok);
        // Submitting with only a start fails on the end time; the track button is tapped again,
        // and the start label still holds the accepted time.
        waitForToast("请选择结束时间");
        click(main, R.id.ll_bike_record);
        assertEquals("开始时间：" + day2 + " 00:00:00", text(main.getWindow().getDecorView(), R.id.tv_start_time));
        pickTime(main, R.id.tv_end_time, later.get(Calendar.YEAR), later.get(Calendar.MONTH) + 1, 1, 0).cancel();
        waitForToast("结束时间不能大约当前时间");
        // With the start on day 2 at 00:00, an end on day 3 breaks the same-day rule, and an end
        // equal to the start breaks the order rule.
        pickTime(main, R.id.tv_end_time, y, m, 3, 0).cancel();
        waitForToast("开始时间与结束时间必须为同一天");
        pickTime(main, R.id.tv_end_time, y, m, 2, 0).cancel();
        waitForToast("结束时间必须大于开始时间");
        // Day 2 at 09:00 passes every rule and closes the dialog.
        assertFalse(pickTime(main, R.id.tv_end_time, y, m, 2, 9).isShowing());
        // Once an end is set, start picks are checked against it, so both a later day and an
        // earlier day are refused.
        pickTime(main, R.id.tv_start_time, y, m, 3, 0).cancel();
        waitForToast("开始时间必须小于结束时间");
        pickTime(main, R.id.tv_start_time, y, m, 1, 0).cancel();
        waitForToast("开始时间与结束时间必须为同一天");
        // Refused picks leave both labels at their last accepted values.
        assertEquals("开始时间：" + day2 + " 00:00:00", text(main.getWindow().getDecorView(), R.id.tv_start_time));
        assertEquals("结束时间：" + day2 + " 09:00:00", text(main.getWindow().getDecorView(), R.id.tv_end_time));
    }

    @Test
    public void defenceOnAtOnceOffAfterConfirm() {
        storeFirstUser();
        MainActivity main = start(MainActivity.class);
        // Turning defence on needs no confirmation and succeeds at once.
        click(main, R.id.ll_save);
        waitForToast("操作成功");
        assertEquals("已设防", text(main.getWindow().getDecorView(), R.id.tv_save));
        // the server holds it: a fresh start with the old stored state refreshes from the server
        storeFirstUser();
        // storeFirstUser rewrote the old stored state, yet the label turns on again once the reply
        // arrives.
        MainActivity again = start(MainActivity.class);
        waitFor(() -> "已设防".equals(text(again.getWindow().getDecorView(), R.id.tv_save)));
        // Turning defence off asks first, and the negative button closes that dialog.
        click(again, R.id.ll_save);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        click(confirm.getActionButton(DialogAction.NEGATIVE));
        assertFalse(confirm.isShowing());
        click(again, R.id.ll_save);
        confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        click(confirm.getActionButton(DialogAction.POSITIVE));
        waitFor(() -> "未设防".equals(text(again.getWindow().getDecorView(), R.id.tv_save)));
        // without the push device token nothing is sent
        SPUtils.getInstance("SP_APP").put("", "");
        click(again, R.id.ll_save);
        // The refusal toast appears and the label stays off.
        waitForToast("设防失败，请重新打开应用进行设防");
        assertEquals("未设防", text(again.getWindow().getDecorView(), R.id.tv_save));
    }

    private static List<Marker> markers(MainActivity main) {
        // Lists the markers currently on the map; the tests compare these by reference, so a new
        // Marker object means a redraw after a reply.
        return ((TextureMapView) main.findViewById(R.id.map)).getMap().getMapScreenMarkers();
    }

    /** The map's colour a fifth of the way from the track's first point to its second. */
    private static int trackPixel(MainActivity main) {
        TextureMapView map = main.findViewById(R.id.map);
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        // Pixels per degree of longitude for 256-px tiles at zoom 17: 256 × 2^17 / 360 ≈ 93206.8.
        // Sampling from the view centre assumes the map is centred on the track's first point at
        // that zoom.
        double ppd = 256 * Math.pow(2, 17) / 360;
        LatLng a = AMapUtil.GPS2AMap(main, new LatLng(34.7466, 113.6253));
        LatLng b = AMapUtil.GPS2AMap(main, new LatLng(34.7498, 113.6301));
        // For the raw points, the gap is 0.0048° of longitude (about 447 px) and 0.0032° of
        // latitude (about 363 px after Mercator stretch at this latitude), so a fifth lands about
        // 89 px right of centre and 73 px above it.
        double dx = (b.longitude - a.longitude) * ppd / 5;
        double dy = (mercator(b.latitude) - mercator(a.latitude)) * ppd / 5;
        // Screen y grows downward, so a northward offset is subtracted from the centre row.
        return bitmap.getPixel((int) (map.getWidth() / 2 + dx), (int) (map.getHeight() / 2 - dy));
    }

    /**
     * Mercator's y in degrees, ln(tan(π/4 + φ/2)), so it shares longitude's pixels per degree; it
     * is 0 at the equator and grows faster than latitude further north.
     */
    private static double mercator(double lat) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
    }

    /** Opens the date/time dialog from a label, pages the month, taps the day, spins the hour, confirms. */
    private static Dialog pickTime(MainActivity main, int label, int year, int month, int day, int hour) {
        click(main, label);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        DatePicker picker = find(root, DatePicker.class);
        // The picker's first child is its title row, with the month title at index 1 and the
        // arrows the loop clicks at indexes 0 and 2.
        ViewGroup titleRow = (ViewGroup) picker.getChildAt(0);
        TextView title = (TextView) titleRow.getChildAt(1);
        while (!title.getText().toString().equals(year + "年" + month + "月")) {
            String[] shown = title.getText().toString().split("[年月]");
            // Months are compared as year × 12 + month: month 6 of the target year is one above
            // target month 5, so it pages back, and the loop ends only when the title matches.
            boolean back = Integer.parseInt(shown[0]) * 12 + Integer.parseInt(shown[1]) > year * 12 + month;
            titleRow.getChildAt(back ? 0 : 2).performClick();
        }
        // Taps the first TextView inside the picker whose text is the day number.
        click(withText(picker, String.valueOf(day)));
        // Hour 0 leaves the wheel untouched, so those picks rely on it opening at 0.
        if (hour > 0) {
            spin(find(root, NumberPicker.class), hour);
        }
        click(dialog.findViewById(R.id.tv_confirm));
        // Returned so callers can check whether the pick closed it, or cancel it after a refusal.
        return dialog;
    }

    /** Drags a wheel upwards until it shows the value. */
    private static void spin(NumberPicker wheel, int value) {
        long down = SystemClock.uptimeMillis();
        long t = down;
        // Drags from the wheel's vertical centre, moving up 4 px per 100 ms step until the wheel
        // shows the value.
        float y = wheel.getHeight() / 2f;
        touch(wheel, down, t, MotionEvent.ACTION_DOWN, y);
        while (wheel.getValue() != value) {
            touch(wheel, down, t += 100, MotionEvent.ACTION_MOVE, y -= 4);
        }
        // A last move at the same spot a second later brings the drag speed to zero, so lifting
        // does not fling the wheel past the value.
        touch(wheel, down, t += 1000, MotionEvent.ACTION_MOVE, y);
        touch(wheel, down, t, MotionEvent.ACTION_UP, y);
    }

    private static void touch(View view, long down, long time, int action, float y) {
        // Touches at the view's horizontal centre with no meta keys.
        MotionEvent event = MotionEvent.obtain(down, time, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void settle() {
        // Half a second of wall time with the looper idling, so any reply already on its way can
        // land before a check that nothing changed.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static <T extends View> T find(View root, Class<T> cls) {
        // A typed wrapper over the predicate search; when nothing matches, the cast passes null
        // through.
        return cls.cast(find(root, cls::isInstance));
    }
}
