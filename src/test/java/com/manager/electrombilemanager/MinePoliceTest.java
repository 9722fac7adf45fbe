/*
 * Exercises the theft alarm flow from the mine tab: picking a bike, a loss time and a police
 * station, sending the alarm, and then listing, reading and rating alarm records. Each test first
 * stores a user through logIn, then walks pickers that are started for result. The helpers start
 * those pickers with the recorded intent and return their results by hand. waitForRows, rows and
 * dialogWith locate laid-out rows and showing dialogs. db() is read to check what was stored, or
 * changed to vary what the pages receive.
 */
package com.manager.electrombilemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.manager.electrombilemanager.project.person.CallPoliceActivity;
import com.manager.electrombilemanager.project.person.DeviceListActivity;
import com.manager.electrombilemanager.project.person.PoliceRecordActivity;
import com.manager.electrombilemanager.project.person.PoliceRecordInfoActivity;
import com.manager.electrombilemanager.project.person.SelectPoliceStoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MinePoliceTest extends BikeTestBase {

    @Test
    public void theftAlarmIsSentAndListed() {
        CallPoliceActivity callPolice = openFromMine(R.id.tv_call_police, CallPoliceActivity.class);
        assertEquals("被盗报警", text(callPolice.getWindow().getDecorView(), R.id.tv_title));
        pickBike(callPolice);
        String time = pickTime(callPolice);
        pickStation(callPolice, "洛阳市", "老城派出所");
        assertEquals("洛阳市  老城派出所", text(callPolice.getWindow().getDecorView(), R.id.tv_address));
        type(callPolice, R.id.et_address, "西工区王城公园北门");
        type(callPolice, R.id.et_feedConent, "白色车身");
        click(callPolice, R.id.tv_right);
        waitForToast("报警成功");
        assertTrue(callPolice.isFinishing());

        PoliceRecordActivity records = openFromMine(R.id.tv_police_record, PoliceRecordActivity.class);
        // The new alarm joins the two stored ones as the first of three rows, still marked as not
        // received.
        RecyclerView list = waitForRows(records, 3);
        assertEquals("西工区王城公园北门", text(list.getChildAt(0), R.id.tv_address));
        assertEquals("未接警", text(list.getChildAt(0), R.id.tv_status));
        click(list.getChildAt(0));
        // Detail rows 2 and 3 hold the loss time and the remark as entered.
        List<String> detail = rows(start(PoliceRecordInfoActivity.class, nextStarted()));
        assertEquals("丢车时间:" + time, detail.get(2));
        assertEquals("备注:白色车身", detail.get(3));
    }

    /**
     * Submit checks run in this order: bike, time, city, then detail address. Each picker also has
     * a way out: a bike without a terminal is refused, and leaving the station page without a pick
     * just closes it.
     */
    @Test
    public void alarmChecksGoInOrderAndPickersRefuseOrReturn() throws Exception {
        CallPoliceActivity callPolice = openFromMine(R.id.tv_call_police, CallPoliceActivity.class);
        click(callPolice, R.id.tv_right);
        assertEquals("请选择丢失的车辆", ShadowToast.getTextOfLatestToast());

        click(callPolice, R.id.tv_bike);
        DeviceListActivity devices = start(DeviceListActivity.class, nextStarted());
        // Row 1 is the bike without a terminal; it is refused with a toast, and the list stays
        // open.
        click(waitForRows(devices, 2).getChildAt(1));
        assertEquals("该设备尚未绑定终端", ShadowToast.getTextOfLatestToast());
        assertFalse(devices.isFinishing());

        pickBike(callPolice);
        click(callPolice, R.id.tv_right);
        assertEquals("请选择丢失的大概时间", ShadowToast.getTextOfLatestToast());
        pickTime(callPolice);
        click(callPolice, R.id.tv_right);
        assertEquals("请选择市区", ShadowToast.getTextOfLatestToast());

        click(callPolice, R.id.tv_address);
        SelectPoliceStoreActivity store = start(SelectPoliceStoreActivity.class, nextStarted());
        // The back arrow closes the station page without a result, and a later pick still works.
        click(store, R.id.iv_left);
        assertTrue(store.isFinishing());

        pickStation(callPolice, "郑州市", "金水路派出所");
        click(callPolice, R.id.tv_right);
        assertEquals("请选择您丢车的详细地点", ShadowToast.getTextOfLatestToast());

        // a city without stations shows none of the last city's, and a second tap asks again
        db().getAsJsonObject("areas").getAsJsonObject("河南省").add("开封市", new JsonArray());
        click(callPolice, R.id.tv_address);
        SelectPoliceStoreActivity other = start(SelectPoliceStoreActivity.class, nextStarted());
        // Four station rows show for the default city before another city is tapped.
        RecyclerView stations = waitForRows(other, 4);
        click(withText(other.findViewById(R.id.rv_city), "开封市"));
        waitFor(() -> other.findViewById(R.id.rl_net_error).isShown());
        // The empty city clears the previous city's stations instead of keeping them.
        assertEquals(0, stations.getAdapter().getItemCount());
        JsonArray kaifeng = new JsonArray();
        kaifeng.add("龙亭派出所");
        db().getAsJsonObject("police").add("开封市", kaifeng);
        // Tapping the same city again repeats the request, which now lists the added station.
        click(withText(other.findViewById(R.id.rv_city), "开封市"));
        waitFor(() -> withText(stations, "龙亭派出所") != null);
    }

    /**
     * A closed case shows no rate button. An open one can be rated once, and the rated state
     * survives reopening.
     */
    @Test
    public void recordDetailIsRatedOnce() throws Exception {
        PoliceRecordActivity records = openFromMine(R.id.tv_police_record, PoliceRecordActivity.class);
        RecyclerView list = waitForRows(records, 2);
        assertEquals("已结案", text(list.getChildAt(1), R.id.tv_status));
        click(list.getChildAt(1));
        PoliceRecordInfoActivity closed = start(PoliceRecordInfoActivity.class, nextStarted());
        assertEquals(View.GONE, closed.findViewById(R.id.tv_right).getVisibility());
        // Row 8 is the closing summary; it is empty for the open case below.
        assertEquals("结案总结:车辆已找回并归还车主", rows(closed).get(8));

        assertEquals("布控中", text(list.getChildAt(0), R.id.tv_status));
        click(list.getChildAt(0));
        PoliceRecordInfoActivity info = start(PoliceRecordInfoActivity.class, nextStarted());
        assertEquals("报警详情", text(info.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(Arrays.asList("时间：2024-04-20 22:05:00", "报警地点：金水区花园路与农业路交叉口",
                "丢车时间:2024-04-20 21:30:00", "备注:车锁被撬，车辆不见", "接警人员:王警官", "接警时间:2024-04-20 22:20:00",
                "处理时间:2024-04-21 09:00:00", "处理状态:布控中", "结案总结:"), rows(info));
        TextView rate = info.findViewById(R.id.tv_right);
        assertEquals("  评价  ", rate.getText().toString());

        click(rate);
        // The rating dialog is found by its RatingBar, and its root view gives access to the other
        // fields.
        View dialog = dialogWith(R.id.ratingBar).findViewById(R.id.ratingBar).getRootView();
        click(dialog.findViewById(R.id.tv_submit));
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // 120 characters of repeating digits 0 to 9, twenty over the limit.
        StringBuilder long120 = new StringBuilder();
        for (int i = 0; i < 120; i++) long120.append(i % 10);
        ((TextView) dialog.findViewById(R.id.et_comment_content)).setText(long120);
        // The text is cut to 100 characters with a toast, and the counter then reads 0.
        assertEquals("最多输入100个字", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(dialog, R.id.tv_content_length));
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        // The three stars set just above show this label.
        assertEquals("良好", text(dialog, R.id.tv_comment_flag));
        click(dialog.findViewById(R.id.tv_submit));
        waitForToast("评价成功");
        assertEquals("已评价  ", rate.getText().toString());
        assertFalse(rate.isEnabled());
        // The stored alarm keeps the star count and exactly the first 100 characters of the
        // comment.
        JsonObject stored = db().getAsJsonArray("alarms").get(0).getAsJsonObject();
        assertEquals(3, stored.get("xing").getAsInt());
        assertEquals(long120.substring(0, 100), stored.get("pj").getAsString());

        info.finish();
        click(list.getChildAt(0));
        // Reopening from the same list, and then from a freshly started list, both show the rated
        // state.
        assertRated(start(PoliceRecordInfoActivity.class, nextStarted()));
        PoliceRecordActivity reopened = start(PoliceRecordActivity.class);
        click(waitForRows(reopened, 2).getChildAt(0));
        assertRated(start(PoliceRecordInfoActivity.class, nextStarted()));
    }

    @Test
    public void noRecordsShowTheEmptyView() {
        // A different user with no alarms replaces the one stored by logIn.
        storeUser("13800000002", "李四", 0, "860000000000003", 3, "豫C24680", true);
        PoliceRecordActivity records = openFromMine(R.id.tv_police_record, PoliceRecordActivity.class);
        waitFor(() -> records.findViewById(R.id.rl_net_error).isShown());
        assertEquals(records.getString(R.string.net_empty), text(records.getWindow().getDecorView(), R.id.tv_warning));
    }

    private static void assertRated(PoliceRecordInfoActivity info) {
        TextView rate = info.findViewById(R.id.tv_right);
        assertEquals("已评价  ", rate.getText().toString());
        assertFalse(rate.isEnabled());
    }

    /**
     * Runs before each test, so each test starts with the first stored user.
     */
    @Before
    public void logIn() {
        storeFirstUser();
    }

    /**
     * Counts laid-out children, not adapter items, so the wait is for rows actually placed in the
     * list.
     */
    static RecyclerView waitForRows(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.rv_content);
        waitFor(() -> list.getChildCount() == count);
        return list;
    }

    /**
     * The detail page has nine fixed rows, from the alarm time to the closing summary.
     */
    private static List<String> rows(PoliceRecordInfoActivity info) {
        return rowTexts(waitForRows(info, 9));
    }

    private static void pickBike(CallPoliceActivity callPolice) {
        click(callPolice, R.id.tv_bike);
        Intent started = nextStarted();
        // The device list is opened with mode 1; the value 0 would be read if the extra were
        // absent.
        assertEquals(1, started.getIntExtra("INTENT_EXTRA_FROMWHERE", 0));
        DeviceListActivity devices = start(DeviceListActivity.class, started);
        RecyclerView list = waitForRows(devices, 2);
        assertEquals("豫A12345", ((TextView) list.getChildAt(0)).getText().toString());
        // Tapping the first bike finishes the list. Its result is handed back so the form shows
        // the plate.
        click(list.getChildAt(0));
        assertTrue(devices.isFinishing());
        shadowOf(callPolice).receiveResult(started, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        assertEquals("豫A12345", text(callPolice.getWindow().getDecorView(), R.id.tv_bike));
    }

    /** Goes back one month in the date picker, picks the 15th and confirms; returns the expected time. */
    private static String pickTime(CallPoliceActivity callPolice) {
        // The date picker and its buttons are found by the view ids and texts shown on screen.
        click(callPolice, R.id.tv_time);
        Dialog dialog = dialogWith(R.id.vp_content);
        View picker = dialog.findViewById(R.id.vp_content);
        click(withText(picker, "<"));
        click(withText(picker, "15"));
        click(dialog.findViewById(R.id.tv_confirm));
        assertFalse(dialog.isShowing());
        // The expected text mirrors the pick: one month back from now, day 15, at midnight.
        // Calendar months are zero-based, so 1 is added with no zero padding; month index 2 prints
        // as 3.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        String time = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-15 00:00:00";
        assertEquals(time, text(callPolice.getWindow().getDecorView(), R.id.tv_time));
        return time;
    }

    private static void pickStation(CallPoliceActivity callPolice, String city, String station) {
        click(callPolice, R.id.tv_address);
        Intent started = nextStarted();
        SelectPoliceStoreActivity store = start(SelectPoliceStoreActivity.class, started);
        assertEquals("选择分局", text(store.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView cities = store.findViewById(R.id.rv_city);
        // The page is ready once both cities are listed and a station of the first city is shown.
        waitFor(() -> cities.getChildCount() == 2 && withText(store.findViewById(R.id.rv_content), "二七派出所") != null);
        assertEquals("郑州市", ((TextView) cities.getChildAt(0)).getText().toString());
        // Choosing a city reloads the station list, so the test waits for the wanted station
        // before tapping it.
        click(withText(cities, city));
        waitFor(() -> withText(store.findViewById(R.id.rv_content), station) != null);
        click(withText(store.findViewById(R.id.rv_content), station));
        assertTrue(store.isFinishing());
        shadowOf(callPolice).receiveResult(started, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    /**
     * Returns the first showing dialog whose layout holds the view; if none does, the test fails.
     */
    static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        throw new AssertionError("no dialog");
    }
}
