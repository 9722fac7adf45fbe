/*
 * Exercises the service tab and the point-input screen under Robolectric against test data from
 * db(), which the tests edit mid-run. Activities the app starts for a result are recorded, not
 * launched, so the helpers start the recorded intent themselves, drive the city picker, then hand
 * its result code and intent back to the caller. peekStartedForResult only looks at the recorded
 * start and handBack consumes it, so every pick must end with handBack. Markers are read from the
 * map's state, and the only marker is tapped by touching the map where its icon is drawn.
 */
package com.manager.electrombilemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.manager.electrombilemanager.project.map.SelectCityActivity;
import com.manager.electrombilemanager.project.service.InputServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTest extends BikeTestBase {

    @Test
    public void serviceTabListsPointsOfCityAreaAndTypeAndShowsTheirDetail() throws Exception {
        storeUser("13800000002", "李四", 0, "", 0, "", false);
        MainActivity main = serviceTab();
        // The entry for adding a point stays hidden for this user; for the user from
        // storeFirstUser it shows.
        assertEquals(View.GONE, tab(main).findViewById(R.id.ll_input_service).getVisibility());
        // With no city chosen, tapping the type title only gives a toast, and the type panel stays
        // closed.
        click(tab(main).findViewById(R.id.tv_title));
        assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tab(main).findViewById(R.id.ll_service).getVisibility());

        JsonObject cities = db().getAsJsonObject("areas").getAsJsonObject("河南省");
        // Adds a third city with an empty area list before the picker loads.
        cities.add("开封市", new JsonArray());
        click(tab(main).findViewById(R.id.ll_select_city));
        // 1001 is the request code the tab uses when it starts the picker.
        assertEquals(1001, peekStartedForResult(main).requestCode);
        SelectCityActivity select = start(SelectCityActivity.class, peekStartedForResult(main).intent);
        waitFor(() -> rows(select, R.id.rv_area).contains("二七区"));
        assertEquals("[郑州市, 洛阳市, 开封市]", rows(select, R.id.rv_city).toString());
        assertEquals("[金水区, 中原区, 二七区]", rows(select, R.id.rv_area).toString());
        // a city whose areas fail to load shows none of the last city's, and a second tap asks again
        click(row(select, R.id.rv_city, "开封市"));
        waitFor(() -> rows(select, R.id.rv_area).isEmpty());
        // The data changes between the two taps, so the area can only appear through a new
        // request.
        cities.getAsJsonArray("开封市").add("龙亭区");
        click(row(select, R.id.rv_city, "开封市"));
        waitFor(() -> rows(select, R.id.rv_area).toString().equals("[龙亭区]"));
        click(row(select, R.id.rv_city, "洛阳市"));
        waitFor(() -> rows(select, R.id.rv_area).toString().equals("[西工区, 老城区]"));
        click(row(select, R.id.rv_city, "郑州市"));
        waitFor(() -> rows(select, R.id.rv_area).contains("金水区"));
        // The tab shows city and area joined by one space; the input screen uses two.
        handBack(main, select, "金水区");
        assertEquals("郑州市 金水区", text(tab(main), R.id.tv_city));
        assertEquals("运营商网点", text(tab(main), R.id.tv_title));
        waitFor(() -> markers(main).size() == 1);

        tapOnlyMarker(main);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        // Any view inside the dialog leads to the root of the dialog's window, and all its texts
        // are read from there.
        View sheet = detail.findViewById(R.id.tv_name).getRootView();
        assertEquals("金水运营商网点", text(sheet, R.id.tv_name));
        assertEquals("金水区花园路66号", text(sheet, R.id.tv_address));
        assertEquals("赵经理", text(sheet, R.id.tv_user));
        assertEquals("037160000001", text(sheet, R.id.tv_phone));
        detail.dismiss();

        // deepCopy leaves the stored entry unchanged; the copy differs only in its empty latitude
        // string.
        JsonObject badPoint = db().getAsJsonArray("services").get(1).getAsJsonObject().deepCopy();
        badPoint.addProperty("lat", "");
        db().getAsJsonArray("services").add(badPoint);
        chooseType(main, R.id.tv_repair);
        assertEquals("维修站", text(tab(main), R.id.tv_title));
        // These counts and the single dealer latitude below hold only if the empty-latitude point
        // does not stop the other points from being drawn.
        waitFor(() -> markers(main).size() == 2);
        chooseType(main, R.id.tv_dealer);
        waitFor(() -> markers(main).size() == 1);
        assertEquals(34.7708, markers(main).get(0).getPosition().latitude, 1e-6);

        click(tab(main).findViewById(R.id.ll_select_city));
        pickCity(main, "郑州市", "二七区");
        // The new area has no points of the chosen type, so a toast shows and the markers from the
        // previous area are removed.
        waitForToast("该地区没有服务点");
        assertTrue(markers(main).isEmpty());
    }

    @Test
    public void inputServicePointWithLocationThenFindItOnServiceTab() {
        storeFirstUser();
        MainActivity main = serviceTab();
        assertEquals(View.VISIBLE, tab(main).findViewById(R.id.ll_input_service).getVisibility());
        InputServiceActivity input = openInput(main);
        assertEquals("录入站点", text(input.getWindow().getDecorView(), R.id.tv_title));
        type(input, R.id.et_service_name, "二七维修站");
        type(input, R.id.et_userName, "郑师傅");
        type(input, R.id.et_phone, "13912345678");
        click(input, R.id.tv_service_type);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_fix));
        assertEquals("维修站", text(input.getWindow().getDecorView(), R.id.tv_service_type));
        click(input, R.id.tv_city);
        pickCity(input, "郑州市", "二七区");
        assertEquals("郑州市  二七区", text(input.getWindow().getDecorView(), R.id.tv_city));

        ShadowLocationManager location = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Both providers report off, yet a GPS last known fix exists; that fix is what locating
        // returns later.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.7242);
        fix.setLongitude(113.6287);
        fix.setTime(System.currentTimeMillis());
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // With GPS off, the first tap only warns; confirming closes the dialog and fills in no
        // latitude.
        click(input, R.id.tv_local);
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到您还未开启GPS，开启之后定位更准确", warning.getContentView().getText().toString());
        click(warning.getActionButton(DialogAction.POSITIVE));
        assertFalse(warning.isShowing());
        assertTrue(text(input.getWindow().getDecorView(), R.id.et_lat).isEmpty());
        // The second tap locates even though GPS is still off.
        click(input, R.id.tv_local);
        waitFor(() -> "定位成功".equals(text(input.getWindow().getDecorView(), R.id.tv_local)));
        String lat = text(input.getWindow().getDecorView(), R.id.et_lat);
        String lng = text(input.getWindow().getDecorView(), R.id.et_long);
        // The fix comes back converted from GPS coordinates to GCJ-02, so it differs slightly from
        // the values set; the 0.01 degree tolerance allows for that.
        assertEquals(34.7242, Double.parseDouble(lat), 0.01);
        assertEquals(113.6287, Double.parseDouble(lng), 0.01);

        type(input, R.id.et_address, "二七区大学路8号");
        click(input, R.id.tv_right);
        waitForToast("录入成功");
        assertTrue(input.isFinishing());

        click(tab(main).findViewById(R.id.ll_select_city));
        pickCity(main, "郑州市", "二七区");
        waitForToast("该地区没有服务点");
        chooseType(main, R.id.tv_repair);
        waitFor(() -> markers(main).size() == 1);
        // The marker sits exactly at the latitude shown in the form, so the saved point keeps that
        // value without any further conversion.
        assertEquals(Double.parseDouble(lat), markers(main).get(0).getPosition().latitude, 1e-9);
        tapOnlyMarker(main);
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.tv_name).getRootView();
        assertEquals("二七维修站", text(sheet, R.id.tv_name));
        assertEquals("二七区大学路8号", text(sheet, R.id.tv_address));
        assertEquals("郑师傅", text(sheet, R.id.tv_user));
        assertEquals("13912345678", text(sheet, R.id.tv_phone));
    }

    @Test
    public void inputChecksFieldsInOrderAndServerRefusal() {
        storeFirstUser();
        InputServiceActivity input = openInput(serviceTab());
        // Each submit gives the message for the first field still invalid, so filling the fields
        // in order walks through every check.
        submitExpecting(input, "站点名称不能为空");
        type(input, R.id.et_service_name, "二七维修站");
        submitExpecting(input, "联系人不能为空");
        type(input, R.id.et_userName, "郑师傅");
        submitExpecting(input, "手机号不能为空");
        // An eleven-digit number starting with 12 fails the format check; the one starting with 13
        // passes.
        type(input, R.id.et_phone, "12912345678");
        submitExpecting(input, "手机号格式不正确");
        type(input, R.id.et_phone, "13912345678");
        submitExpecting(input, "请先选择站点服务类型");
        click(input, R.id.tv_service_type);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dealer));
        submitExpecting(input, "请选择城市");
        click(input, R.id.tv_city);
        pickCity(input, "洛阳市", "老城区");
        submitExpecting(input, "请输入纬度");
        // A lone dot gets past the latitude step, because the next message is about longitude.
        type(input, R.id.et_lat, ".");
        submitExpecting(input, "请输入经度");
        type(input, R.id.et_long, "112.47");
        submitExpecting(input, "请输入站点详细地点。");
        type(input, R.id.et_address, "老城区中州东路1号");
        click(input, R.id.tv_right);
        // Every field is now filled, yet the server refuses the point.
        waitForToast("录入失败， 请稍后重试");
        assertFalse(input.isFinishing());
        // After the refusal the screen stays open and submit can be pressed again.
        assertTrue(input.findViewById(R.id.tv_right).isEnabled());
    }

    @Test
    public void locatingWithoutFixStopsWhenScreenCloses() {
        storeFirstUser();
        click(tab(serviceTab()).findViewById(R.id.ll_input_service));
        // Built through a controller so the test can later pause, stop and destroy the screen.
        ActivityController<InputServiceActivity> screen = Robolectric.buildActivity(InputServiceActivity.class, nextStarted()).setup();
        ShadowLocationManager location = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // With GPS on, tapping locate starts locating without the warning dialog, while no fix
        // exists yet.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(screen.get(), R.id.tv_local);
        // Locating runs for 2.5 s without a fix.
        passTime(2500);
        screen.pause().stop().destroy();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.7242);
        fix.setLongitude(113.6287);
        // A fix appears only after the screen is gone; the 4.5 s that follow would pass it to a
        // client still polling.
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        passTime(4500);
        // The label never turns to success, so closing the screen ended locating.
        assertFalse("定位成功".equals(text(screen.get(), R.id.tv_local)));
    }

    /**
     * Looks the tab up by its fragment tag on every call, so views are always read from the
     * fragment as it is now.
     */
    private static View tab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("service").getView();
    }

    private static MainActivity serviceTab() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_tab_service);
        return main;
    }

    /**
     * The tab only records the start of the input screen; the test launches it from that intent.
     */
    private static InputServiceActivity openInput(MainActivity main) {
        click(tab(main).findViewById(R.id.ll_input_service));
        return start(InputServiceActivity.class, nextStarted());
    }

    /**
     * Opens the type panel from the title, checks that it opened, taps a type, and checks that the
     * panel closes again.
     */
    private static void chooseType(MainActivity main, int id) {
        click(tab(main).findViewById(R.id.tv_title));
        assertEquals(View.VISIBLE, tab(main).findViewById(R.id.ll_service).getVisibility());
        click(tab(main).findViewById(id));
        assertEquals(View.GONE, tab(main).findViewById(R.id.ll_service).getVisibility());
    }

    private static ShadowActivity.IntentForResult peekStartedForResult(Activity caller) {
        // Peeks without consuming, so handBack can still take the same recorded start afterwards.
        return shadowOf(caller).peekNextStartedActivityForResult();
    }

    /** Runs the city picker the caller has just started, taps the city and the area, and hands the result back. */
    private static void pickCity(Activity caller, String city, String area) {
        SelectCityActivity select = start(SelectCityActivity.class, peekStartedForResult(caller).intent);
        waitFor(() -> !rows(select, R.id.rv_area).isEmpty());
        // The city is tapped only if its area is not listed yet; picking 郑州市 二七区 taps nothing,
        // because that city's areas load first.
        if (!rows(select, R.id.rv_area).contains(area)) {
            click(row(select, R.id.rv_city, city));
            waitFor(() -> rows(select, R.id.rv_area).contains(area));
        }
        handBack(caller, select, area);
    }

    private static void handBack(Activity caller, SelectCityActivity select, String area) {
        click(row(select, R.id.rv_area, area));
        // Choosing an area must finish the picker, or no result is ready to hand back.
        assertTrue(select.isFinishing());
        // Consumes the recorded start, so the next pick finds only its own.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Delivers the picker's result code and intent to the caller's onActivityResult, then
        // idles so the follow-up work runs.
        shadowOf(caller).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(Activity activity, int id) {
        return rowTexts(activity.findViewById(id));
    }

    private static View row(Activity activity, int id, String text) {
        View row = withText(activity.findViewById(id), text);
        // Fails with the missing text named, where a null row would fail later with no hint.
        if (row == null) throw new AssertionError("no row " + text);
        return row;
    }

    private static List<Marker> markers(MainActivity main) {
        // Reads every marker the map holds, from its state rather than from what is drawn.
        return ((TextureMapView) tab(main).findViewById(R.id.map)).getMap().getMapScreenMarkers();
    }

    /** Touches the map where the view draws its only marker: the camera is centred on it, the icon standing above the point. */
    private static void tapOnlyMarker(MainActivity main) {
        TextureMapView map = tab(main).findViewById(R.id.map);
        // The map must be laid out; otherwise its centre is at 0, 0 and the tap misses.
        assertTrue(map.getWidth() > 0);
        Bitmap icon = markers(main).get(0).getOptions().getIcon().getBitmap(map.getResources());
        assertNotNull(icon);
        // Half an icon above the centre hits the icon's middle: with a 1000 px high map and a 60
        // px icon, y = 500 - 30 = 470.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f - icon.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and place make a tap, not a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
