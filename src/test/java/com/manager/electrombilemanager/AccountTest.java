/*
 * Robolectric tests that drive the account screens as a user would: logging in, registering
 * through a verification code, resetting or changing a password, and the user-info page with
 * logout. Each test creates screens with the BikeTestBase helpers, types into fields and clicks.
 * It then waits on the main looper for a toast or a started intent, because server replies land
 * there asynchronously. Started intents are taken one at a time from Robolectric's queue, so a
 * test follows the app by building each requested screen itself. Results are checked in the
 * SP_USER preferences and on screen, and the server's data is reset before every test, so changes
 * made here don't carry over.
 */
package com.manager.electrombilemanager;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.manager.electrombilemanager.project.person.GetVerficationCodeActivity;
import com.manager.electrombilemanager.project.person.LoginActivity;
import com.manager.electrombilemanager.project.person.PWDActivity;
import com.manager.electrombilemanager.project.person.RegisterActivity;
import com.manager.electrombilemanager.project.person.UserInfoActivity;
import com.manager.electrombilemanager.utils.SPUtils;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends BikeTestBase {

    @Test
    public void loginStoresUserAndFirstBikeAndOpensMain() {
        // Logs in a different seeded account than PHONE, so the stored fields must come from this
        // user's own login reply.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_userName, "13800000002");
        type(login, R.id.et_pwd, PASSWORD);
        click(login, R.id.tv_login);
        waitForStarted(MainActivity.class);
        assertTrue(login.isFinishing());
        SPUtils sp = SPUtils.getInstance("SP_USER");
        assertEquals("13800000002", sp.getString("SP_PHONE"));
        assertEquals("李四", sp.getString("SP_USERNAME"));
        assertEquals(0, sp.getInt("SP_VOTE"));
        // The current-bike keys hold this user's own bike, which differs from the one
        // storeFirstUser writes for PHONE.
        assertEquals("860000000000003", sp.getString("SP_CURRENTDEVICEID"));
        assertEquals(3, sp.getInt("SP_CURRENTCID"));
        assertEquals("豫C24680", sp.getString("SP_CURRENTDEVICENAME"));
        assertTrue(sp.getBoolean("SP_CURRENTDEVICEISSAVE"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = start(LoginActivity.class);
        // Nothing is typed yet, so the phone check fires first; each later step fills one more
        // field to reach the next check.
        click(login, R.id.tv_login);
        waitForToast("手机号不能为空");
        type(login, R.id.et_userName, PHONE);
        click(login, R.id.tv_login);
        waitForToast("密码不能为空");
        // A well-formed but wrong password gets past both empty checks and is refused with the
        // account toast.
        type(login, R.id.et_pwd, "abc124");
        click(login, R.id.tv_login);
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
        // A refused login leaves the login screen open and stores no phone, so the key reads as
        // empty.
        assertEquals("", SPUtils.getInstance("SP_USER").getString("SP_PHONE"));
    }

    @Test
    public void splashAfterLoginRoutesToMain() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_userName, PHONE);
        type(login, R.id.et_pwd, PASSWORD);
        click(login, R.id.tv_login);
        // waitForStarted takes login's MainActivity intent off the queue, so the intent read after
        // the splash is the splash's own.
        waitForStarted(MainActivity.class);
        start(SplashActivity.class);
        // The splash routes after a delay; idling the looper through 3000 ms of virtual time lets
        // that step run.
        passTime(3000);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registerNewPhoneThenItLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        // openRegister passes the code screen for an unregistered phone and returns the register
        // screen started with it.
        RegisterActivity register = openRegister(login, "13900000009");
        type(register, R.id.et_userName, "王五");
        type(register, R.id.et_pwd, "wang_55");
        type(register, R.id.et_pwd_again, "wang_55");
        click(register, R.id.tv_register);
        waitForToast("注册成功");
        // Success finishes the register screen, and the login screen created above is still usable
        // for the new account.
        assertTrue(register.isFinishing());
        type(login, R.id.et_userName, "13900000009");
        type(login, R.id.et_pwd, "wang_55");
        click(login, R.id.tv_login);
        waitForStarted(MainActivity.class);
        assertEquals("王五", SPUtils.getInstance("SP_USER").getString("SP_USERNAME"));
    }

    @Test
    public void codeScreenRefusesBadOrUsedPhoneAndWrongCode() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        // Clicking register on login queues the code screen's intent; starting it with that intent
        // puts it in register mode, which the title shows.
        GetVerficationCodeActivity code = start(GetVerficationCodeActivity.class, nextStarted());
        assertEquals("注册", text(code.getWindow().getDecorView(), R.id.tv_title));
        click(code, R.id.tv_get_verficationcode);
        waitForToast("手机号不能为空");
        // Ten digits, one short, so this fails the format check rather than the empty one.
        type(code, R.id.et_phone, "1380000000");
        click(code, R.id.tv_get_verficationcode);
        waitForToast("手机号码格式不正确，请重新输入");
        // PHONE is already seeded, and in register mode a known phone is refused before any code
        // is sent.
        type(code, R.id.et_phone, PHONE);
        click(code, R.id.tv_get_verficationcode);
        waitForToast("手机号已经存在");
        type(code, R.id.et_phone, "13900000009");
        click(code, R.id.tv_get_verficationcode);
        // The code arrives in the server's reply, so the test waits until the screen has stored
        // it.
        waitFor(() -> sentCode(code) != null);
        // Once a code is sent, the button switches to its resend text.
        assertTrue(text(code.getWindow().getDecorView(), R.id.tv_get_verficationcode).startsWith("重新获取"));
        click(code, R.id.tv_login);
        waitForToast("验证码不能为空");
        type(code, R.id.et_verficationcode, "000000");
        click(code, R.id.tv_login);
        waitForToast("验证码输入错误");
        // The code screen's own intent was taken at the start, and both refused submits started
        // nothing, so the queue is empty.
        assertNull(nextStarted());
    }

    @Test
    public void registerChecksNameAndPasswordInOrder() {
        RegisterActivity register = openRegister(start(LoginActivity.class), "13900000009");
        // Each row holds name, password, repeat and the expected toast; each row fills one more
        // valid field, so every submit fails exactly the next check in order.
        String[][] steps = {
                {"", "", "", "请填写您的昵称"},
                {"Tom", "", "", "真实姓名仅为2~4位汉字"},
                {"王五", "", "", "请填写您的密码"},
                {"王五", "ab12", "", "密码格式有误，支持字母、数字、下划线的6-16字符"},
                {"王五", "wang_55", "wang_56", "两次输入的密码不一致"}};
        for (String[] s : steps) {
            type(register, R.id.et_userName, s[0]);
            type(register, R.id.et_pwd, s[1]);
            type(register, R.id.et_pwd_again, s[2]);
            click(register, R.id.tv_register);
            // Consecutive rows expect different toasts, so each wait needs a fresh toast and
            // cannot pass on the previous one.
            waitForToast(s[3]);
        }
        assertFalse(register.isFinishing());
    }

    @Test
    public void forgotPasswordThenNewPasswordLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_pwd);
        // The forgot-password link opens the same code screen in its reset mode, shown by the
        // title.
        GetVerficationCodeActivity code = start(GetVerficationCodeActivity.class, nextStarted());
        assertEquals("忘记密码", text(code.getWindow().getDecorView(), R.id.tv_title));
        // In this mode the check is reversed, and an unregistered phone is refused.
        type(code, R.id.et_phone, "13900000009");
        click(code, R.id.tv_get_verficationcode);
        waitForToast("手机号不存在");
        // passCode hands the registered phone to the password screen in reset mode.
        PWDActivity pwd = start(PWDActivity.class, passCode(code, "13800000002"));
        assertEquals("忘记密码", text(pwd.getWindow().getDecorView(), R.id.tv_title));
        // Resetting needs no old password, so that row is hidden.
        assertFalse(pwd.findViewById(R.id.ll_old_pwd).isShown());
        type(pwd, R.id.et_pwd, "newpw_2");
        type(pwd, R.id.et_pwd_again, "newpw_2");
        click(pwd, R.id.tv_finish);
        waitForToast("找回密码成功");
        assertTrue(pwd.isFinishing());
        type(login, R.id.et_userName, "13800000002");
        // After the reset the old password is refused and only the new one logs in.
        type(login, R.id.et_pwd, PASSWORD);
        click(login, R.id.tv_login);
        waitForToast("账号或密码错误");
        type(login, R.id.et_pwd, "newpw_2");
        click(login, R.id.tv_login);
        waitForStarted(MainActivity.class);
    }

    @Test
    public void changePasswordRefusesWrongOldOneThenNewOneLogsIn() {
        // The change-password path starts from a logged-in main screen and goes through the Mine
        // tab and user info.
        UserInfoActivity info = openUserInfo(openMain());
        click(info, R.id.ll_modify_pwd);
        PWDActivity pwd = start(PWDActivity.class, nextStarted());
        assertEquals("修改密码", text(pwd.getWindow().getDecorView(), R.id.tv_title));
        // A wrong old password with a valid, matching new pair is refused and the screen stays
        // open.
        type(pwd, R.id.et_old_pwd, "abc999");
        type(pwd, R.id.et_pwd, "newpw_1");
        type(pwd, R.id.et_pwd_again, "newpw_1");
        click(pwd, R.id.tv_finish);
        waitForToast("原密码错误");
        assertFalse(pwd.isFinishing());
        // Only the old field changes, and the new pair typed above is reused.
        type(pwd, R.id.et_old_pwd, PASSWORD);
        click(pwd, R.id.tv_finish);
        waitForToast("修改密码成功");
        assertTrue(pwd.isFinishing());
        // A fresh login screen shows that the server now holds the new password for PHONE.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_userName, PHONE);
        type(login, R.id.et_pwd, "newpw_1");
        click(login, R.id.tv_login);
        waitForStarted(MainActivity.class);
    }

    @Test
    public void passwordScreenChecksInOrder() {
        UserInfoActivity info = openUserInfo(openMain());
        click(info, R.id.ll_modify_pwd);
        PWDActivity pwd = start(PWDActivity.class, nextStarted());
        // Each row holds old, new, repeat and the expected toast, and each fails one check: empty
        // old, new equal to old, empty new, a new one too short, a mismatched repeat.
        String[][] steps = {
                {"", "newpw_1", "newpw_1", "旧密码不能为空"},
                {PASSWORD, PASSWORD, PASSWORD, "新旧密码不能相同"},
                {PASSWORD, "", "", "密码不能为空"},
                {PASSWORD, "new", "new", "密码格式有误，支持字母、数字、下划线的6-16字符"},
                {PASSWORD, "newpw_1", "newpw_2", "第二次输入密码必须和第一次输入密码相同"}};
        for (String[] s : steps) {
            type(pwd, R.id.et_old_pwd, s[0]);
            type(pwd, R.id.et_pwd, s[1]);
            type(pwd, R.id.et_pwd_again, s[2]);
            click(pwd, R.id.tv_finish);
            waitForToast(s[3]);
        }
        assertFalse(pwd.isFinishing());
    }

    @Test
    public void userInfoShowsMaskedUserChecksUpgradeAndLogsOut() {
        MainActivity main = openMain();
        UserInfoActivity info = openUserInfo(main);
        // The name keeps only its first character before a mask; the phone keeps its first three
        // and last four digits with four masked between them.
        assertEquals("张*", text(info.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("138****0001", text(info.getWindow().getDecorView(), R.id.tv_phone));
        assertEquals("1.0", text(info.getWindow().getDecorView(), R.id.tv_version));
        click(info, R.id.ll_check_version);
        waitForToast("当前已是最新版本");
        // Logout asks for confirmation in a MaterialDialog, and the positive button confirms it.
        click(info, R.id.tv_exit);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        click(dialog.getActionButton(DialogAction.POSITIVE));
        // Confirming opens the login screen, finishes both main and user info, and clears the
        // stored phone and current bike id, which then reads -1.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(info.isFinishing());
        assertEquals("", SPUtils.getInstance("SP_USER").getString("SP_PHONE"));
        assertEquals(-1, SPUtils.getInstance("SP_USER").getInt("SP_CURRENTCID"));
        // The flag starts true, so the assertion passes only if deleteAlias calls back with ok
        // false before it returns; the test takes that as the PHONE alias having been removed at
        // logout.
        boolean[] aliasLeft = {true};
        PushAgent.getInstance(info).deleteAlias(PHONE, "UserPhone", (ok, m) -> aliasLeft[0] = ok);
        assertFalse(aliasLeft[0]);
    }

    /** Logs in the first user through the login screen and opens the main screen it starts. */
    private static MainActivity openMain() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_userName, PHONE);
        type(login, R.id.et_pwd, PASSWORD);
        click(login, R.id.tv_login);
        // follow waits for the intent the login started and builds MainActivity from it, so main
        // gets the extras the app passed.
        return follow(MainActivity.class);
    }

    /**
     * Taps the Mine tab, then its info row, and builds the user-info screen from the intent that
     * row queues.
     */
    private static UserInfoActivity openUserInfo(MainActivity main) {
        click(main, R.id.tv_tab_mine);
        click(main, R.id.ll_info);
        return start(UserInfoActivity.class, nextStarted());
    }

    /**
     * Goes from login to the code screen in register mode, passes it with the phone, and builds
     * the register screen from the intent the code screen started.
     */
    private static RegisterActivity openRegister(LoginActivity login, String phone) {
        click(login, R.id.tv_register);
        return start(RegisterActivity.class, passCode(start(GetVerficationCodeActivity.class, nextStarted()), phone));
    }

    /** Asks for a code for the phone, types the one the app kept from the server's reply and goes on. */
    private static Intent passCode(GetVerficationCodeActivity code, String phone) {
        type(code, R.id.et_phone, phone);
        click(code, R.id.tv_get_verficationcode);
        // Waits for the reply that carries the code before typing it.
        waitFor(() -> sentCode(code) != null);
        type(code, R.id.et_verficationcode, sentCode(code));
        click(code, R.id.tv_login);
        // A correct code finishes the code screen, and the next screen gets the phone under
        // INTENT_EXTRA_PHONE.
        assertTrue(code.isFinishing());
        Intent next = nextStarted();
        assertEquals(phone, next.getStringExtra("INTENT_EXTRA_PHONE"));
        return next;
    }

    /** The code only reaches the app (the server sends no SMS here): read the one it kept. */
    private static String sentCode(Activity code) {
        try {
            // Reads the private field by reflection; it stays null until the code reply has been
            // handled, which is what callers poll for.
            Field f = GetVerficationCodeActivity.class.getDeclaredField("mNetVerficationcode");
            f.setAccessible(true);
            return (String) f.get(code);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field turns into a test failure with the reflection error as
            // its cause.
            throw new AssertionError(e);
        }
    }
}
