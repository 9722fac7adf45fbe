/*
 * Drives the device screens reached from the mine tab: the user detail page, the card reservation
 * form, the device list and detail page with its defence switch, and terminal binding by search.
 * Each test stores a logged-in user through BikeTestBase and opens a screen from the mine tab. It
 * then waits for asynchronous loads and asserts on views, toasts and the db() JSON that backs the
 * server replies. Shared helpers handle dialogs and pickers: chooseType and search for the binding
 * search page, and pickBrand, pickSafe and pickCity for the reservation form. Activities started
 * from a screen do not run by themselves here, so helpers start them with the recorded intent and
 * hand their result back with receiveResult.
 */
package com.manager.electrombilemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.manager.electrombilemanager.project.map.SelectCityActivity;
import com.manager.electrombilemanager.project.person.DeviceInfoActivity;
import com.manager.electrombilemanager.project.person.DeviceListActivity;
import com.manager.electrombilemanager.project.person.KeepInfoActivity;
import com.manager.electrombilemanager.project.person.OrderCardActivity;
import com.manager.electrombilemanager.project.service.BindActivity;
import com.manager.electrombilemanager.project.service.BindSearchActivity;
import com.manager.electrombilemanager.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineDevicesTest extends BikeTestBase {

    @Test
    public void keepInfoShowsMaskedUserServerDetailsAndPlates() {
        storeFirstUser();
        KeepInfoActivity keep = openFromMine(R.id.tv_keep_info, KeepInfoActivity.class);
        // The label "证件号码：" is five characters long, so a length above 5 means the card value has
        // arrived. The wait also needs both plate rows before any assertion runs.
        waitFor(() -> text(keep, R.id.tv_cardNum).length() > 5 && rowTexts(keep.findViewById(R.id.ll_device)).size() == 2);
        assertEquals("用户姓名：张*", text(keep, R.id.tv_userName));
        assertEquals("用户手机号：138****0001", text(keep, R.id.tv_phone));
        assertEquals("证件号码：410***********1234", text(keep, R.id.tv_cardNum));
        assertEquals("现居住地址：郑州市金水区花园路88号", text(keep, R.id.tv_address));
        assertEquals("注册时间：2024-01-10 09:30:00", text(keep, R.id.tv_registTime));
        assertEquals(Arrays.asList("豫A12345", "豫A67890"), rowTexts(keep.findViewById(R.id.ll_device)));
    }

    @Test
    public void keepInfoOfUnknownUserShowsPlaceholders() {
        // This phone has no user record, so the user request fails and the page keeps its
        // placeholder texts, hides the registration time and adds no plate rows.
        storeUser("13900000009", "王五", 0, "", 0, "", false);
        KeepInfoActivity keep = openFromMine(R.id.tv_keep_info, KeepInfoActivity.class);
        waitForToast("请求用户信息失败");
        assertEquals("证件号码：未绑定", text(keep, R.id.tv_cardNum));
        assertEquals("现居住地址：未设置", text(keep, R.id.tv_address));
        assertEquals(View.GONE, keep.findViewById(R.id.tv_registTime).getVisibility());
        assertEquals(0, ((ViewGroup) keep.findViewById(R.id.ll_device)).getChildCount());
    }

    @Test
    public void orderCardSendsOrder() {
        storeFirstUser();
        OrderCardActivity order = openFromMine(R.id.tv_order, OrderCardActivity.class);
        type(order, R.id.et_phone, "13800000001");
        type(order, R.id.et_name, "张三");
        type(order, R.id.et_cardnum, "410105199001011234");
        type(order, R.id.et_color, "白色");
        // The returned list is read from the dialog before the pick, so it holds every offered
        // brand in order, not just the chosen one.
        assertEquals(Arrays.asList("雅迪", "爱玛", "新日", "台铃", "绿源"), pickBrand(order, "爱玛"));
        assertEquals(Arrays.asList("20元/年", "40元/2年", "60元/3年"), pickSafe(order, "40元/2年"));
        // Fills city and area through the city picker; the form joins the two with two spaces.
        pickCity(order);
        assertEquals("爱玛", text(order, R.id.tv_brand));
        assertEquals("40元/2年", text(order, R.id.tv_safe));
        assertEquals("郑州市  中原区", text(order, R.id.tv_address));
        type(order, R.id.et_address, "中原路1号");
        // tv_right is the submit action; on success it shows a toast and finishes the activity.
        click(order, R.id.tv_right);
        waitForToast("预约成功");
        assertTrue(order.isFinishing());
    }

    /**
     * Each submit reports only the first failing check, so filling one field at a time walks the
     * checks in their fixed order, from phone number through to the detail address.
     */
    @Test
    public void orderCardChecksFieldsInOrder() throws Exception {
        storeFirstUser();
        OrderCardActivity order = openFromMine(R.id.tv_order, OrderCardActivity.class);
        submitExpecting(order, "请输入手机号");
        // Seven digits fail the format check, while the eleven-digit number below passes it.
        type(order, R.id.et_phone, "1380000");
        submitExpecting(order, "手机号格式不正确");
        type(order, R.id.et_phone, "13800000001");
        submitExpecting(order, "请输入姓名");
        type(order, R.id.et_name, "张三");
        submitExpecting(order, "请输入身份证号");
        type(order, R.id.et_cardnum, "410105199001011234");
        submitExpecting(order, "请输入车辆颜色");
        type(order, R.id.et_color, "白色");
        submitExpecting(order, "请选择车辆品牌");
        pickBrand(order, "雅迪");
        submitExpecting(order, "请选择保险年限");
        pickSafe(order, "20元/年");
        submitExpecting(order, "请选择城市");
        pickCity(order);
        submitExpecting(order, "请输入详细地点");
        // Failed checks leave the form open.
        assertFalse(order.isFinishing());
        // With the brand list replaced by an empty array, opening the brand picker shows a general
        // error toast instead of a dialog.
        db().add("brands", new JsonArray());
        click(order, R.id.tv_brand);
        waitForToast("未知错误，请稍后重试");
    }

    @Test
    public void deviceInfoShowsBikeAndServerAppliesDefence() {
        storeFirstUser();
        DeviceListActivity list = openFromMine(R.id.tv_device_list, DeviceListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_content);
        // The list loads asynchronously, so the test waits for both plates before reading them.
        waitFor(() -> rowTexts(rv).size() == 2);
        assertEquals(Arrays.asList("豫A12345", "豫A67890"), rowTexts(rv));

        DeviceInfoActivity info = openInfo(rv, 0);
        assertEquals(Arrays.asList("车辆类型：两轮电动车", "车辆品牌：雅迪", "车辆颜色：白色", "保险：已投保", "车轮数量：1年",
                "登记日期：2024-01-12", "审核状态：已审核", "车牌号：豫A12345"), rowTexts(info.findViewById(R.id.rv_content)));
        Switch sw = info.findViewById(R.id.switch_bang);
        // For this bike the switch starts off and stays on after the server accepts the change.
        assertFalse(sw.isChecked());
        click(sw);
        waitForToast("操作成功");
        assertTrue(sw.isChecked());
        info.finish();
        // A freshly opened detail page reads the switch back as on, so the change outlives the
        // first activity.
        assertTrue(((Switch) openInfo(rv, 0).findViewById(R.id.switch_bang)).isChecked());

        // Row 1 has no registration date and no terminal; its switch request fails and the switch
        // falls back to off.
        DeviceInfoActivity noTerminal = openInfo(rv, 1);
        assertTrue(rowTexts(noTerminal.findViewById(R.id.rv_content)).contains("登记日期：暂无"));
        Switch sw2 = noTerminal.findViewById(R.id.switch_bang);
        click(sw2);
        waitForToast("请求失败，请稍后重试");
        assertFalse(sw2.isChecked());
        SPUtils.getInstance("SP_APP").put("", "");
        click(sw2);
        // The toast is read straight after the click with no wait, so this failure message comes
        // without a server reply, and the switch stays off.
        assertEquals("设防失败，请重新打开应用进行设防", ShadowToast.getTextOfLatestToast());
        assertFalse(sw2.isChecked());
    }

    @Test
    public void deviceListOfUserWithoutBikesShowsEmptyView() {
        storeUser("13900000009", "王五", 0, "", 0, "", false);
        DeviceListActivity list = openFromMine(R.id.tv_device_list, DeviceListActivity.class);
        // A user without bikes gets the empty layout instead of rows.
        waitFor(() -> list.findViewById(R.id.rl_net_error).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", text(list, R.id.tv_warning));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_content)).getAdapter().getItemCount());
    }

    @Test
    public void bindTerminalWithFourPhotos() throws Exception {
        storeFirstUser();
        BindSearchActivity search = openFromMine(R.id.tv_bind, BindSearchActivity.class);
        // Row 1 searches by frame number; this bike is unbound, so the start button shows and
        // leads to binding.
        search(search, 1, "CJH0000004");
        assertEquals("未绑定", text(search, R.id.tv_status));
        assertEquals("DJH0000004", text(search, R.id.tv_dianji_num));
        assertEquals("蓝色", text(search, R.id.tv_color));
        assertEquals("台铃", text(search, R.id.tv_brand));
        click(search, R.id.tv_start);
        // Starting the bind closes the search page and launches BindActivity.
        assertTrue(search.isFinishing());
        BindActivity bind = follow(BindActivity.class);

        // Submitting before any photo is chosen asks for the front ID photo first.
        click(bind, R.id.tv_right);
        waitForToast("请选择身份证正面照片");
        // A 40 by 30 PNG in the cache dir serves as the picked file for all four photo slots.
        File file = new File(bind.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each slot starts an ACTION_PICK for result; the test answers with RESULT_OK and the file
        // URI, as a gallery would.
        for (int id : new int[]{R.id.iv_zm, R.id.iv_fm, R.id.iv_rc, R.id.iv_zd}) {
            click(bind, id);
            Intent pick = shadowOf(bind).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(bind).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        click(bind, R.id.tv_right);
        waitForToast("绑定成功");
        assertTrue(bind.isFinishing());

        // After binding, an IMEI search finds the bike bound, and the device list gains the new
        // plate.
        BindSearchActivity again = openFromMine(R.id.tv_bind, BindSearchActivity.class);
        search(again, 0, "860000000000004");
        assertEquals("已绑定", text(again, R.id.tv_status));
        DeviceListActivity list = openFromMine(R.id.tv_device_list, DeviceListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_content);
        waitFor(() -> rowTexts(rv).contains("豫A13579"));
    }

    /**
     * Checks run in this order: no type chosen, then blank text (a single space counts as blank),
     * then an unknown motor number. A bound bike shows its frame number and no start button.
     */
    @Test
    public void bindSearchChecksTypeKeyAndShowsBoundBike() {
        storeFirstUser();
        BindSearchActivity search = openFromMine(R.id.tv_bind, BindSearchActivity.class);
        // The start button stays hidden until a search finds an unbound bike.
        assertEquals(View.GONE, search.findViewById(R.id.tv_start).getVisibility());
        type(search, R.id.et_filter_content, "860000000000001");
        click(search, R.id.tv_serch);
        waitForToast("请选择要搜索的类型");
        chooseType(search, 2);
        assertEquals("电机号", text(search, R.id.tv_filter));
        type(search, R.id.et_filter_content, " ");
        click(search, R.id.tv_serch);
        waitForToast("请输入要搜索的内容");
        type(search, R.id.et_filter_content, "DJH9999999");
        click(search, R.id.tv_serch);
        waitForToast("车辆不存在或者已经绑定成功");
        // Row 0 searches by IMEI.
        search(search, 0, "860000000000001");
        assertEquals("已绑定", text(search, R.id.tv_status));
        assertEquals("CJH0000001", text(search, R.id.tv_frame));
    }

    /** Searches by the drop-down row (0 IMEI, 1 frame, 2 motor); the start button shows only for an unbound bike. */
    private static void search(BindSearchActivity search, int row, String key) {
        chooseType(search, row);
        type(search, R.id.et_filter_content, key);
        click(search, R.id.tv_serch);
        // The status field stays empty until the reply arrives, so its text marks the end of the
        // search.
        waitFor(() -> !text(search, R.id.tv_status).isEmpty());
        boolean bound = "已绑定".equals(text(search, R.id.tv_status));
        assertEquals(bound ? View.GONE : View.VISIBLE, search.findViewById(R.id.tv_start).getVisibility());
    }

    /**
     * Opens the type menu and taps the given row of its container; the menu must close on a pick.
     */
    private static void chooseType(BindSearchActivity search, int row) {
        click(search, R.id.ll_filter);
        Dialog menu = ShadowDialog.getLatestDialog();
        click(((ViewGroup) menu.findViewById(R.id.container)).getChildAt(row));
        assertFalse(menu.isShowing());
    }

    /**
     * Brands load before their dialog appears, so this waits for a showing MaterialDialog.
     * pickSafe needs no wait because the insurance dialog opens at once.
     */
    private static List<String> pickBrand(Activity order, String brand) {
        click(order, R.id.tv_brand);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return pickFromDialog(brand);
    }

    private static List<String> pickSafe(Activity order, String years) {
        click(order, R.id.tv_safe);
        return pickFromDialog(years);
    }

    /**
     * Items are read before the click because picking dismisses the dialog. A missing item fails
     * the test through find.
     */
    private static List<String> pickFromDialog(String item) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        List<String> items = rowTexts(dialog.getRecyclerView());
        click(find(dialog.getRecyclerView(), item));
        assertFalse(dialog.isShowing());
        return items;
    }

    /**
     * The city page is started for result, so the test starts it with the same intent, taps an
     * area, and passes the code and data it set back to the form.
     */
    private static void pickCity(Activity order) {
        click(order, R.id.tv_address);
        Intent request = nextStarted();
        SelectCityActivity city = start(SelectCityActivity.class, request);
        RecyclerView cities = city.findViewById(R.id.rv_city);
        RecyclerView areas = city.findViewById(R.id.rv_area);
        waitFor(() -> rowTexts(cities).contains("郑州市") && rowTexts(areas).contains("中原区"));
        click(find(areas, "中原区"));
        assertTrue(city.isFinishing());
        shadowOf(order).receiveResult(request, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
    }

    /**
     * Taps a list row, takes the started DeviceInfoActivity and waits until its layout has the
     * switch.
     */
    private DeviceInfoActivity openInfo(RecyclerView list, int row) {
        click(list.getChildAt(row));
        DeviceInfoActivity info = follow(DeviceInfoActivity.class);
        waitFor(() -> info.findViewById(R.id.switch_bang) != null);
        return info;
    }

    /**
     * Uses the searched text as the failure message when no view shows it.
     */
    private static View find(View list, String text) {
        View row = withText(list, text);
        assertTrue(text, row != null);
        return row;
    }
}
