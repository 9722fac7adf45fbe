/*
 * Checks start-up routing and the main tabs under Robolectric. After 3 s of simulated time the
 * splash opens login or the main screen, depending on whether a user is stored. MainActivity
 * switches among its four tab fragments with exactly one showing.
 */
package com.manager.electrombilemanager;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.manager.electrombilemanager.project.BikeServiceFragment;
import com.manager.electrombilemanager.project.HomeMapFragment;
import com.manager.electrombilemanager.project.MineFragment;
import com.manager.electrombilemanager.project.MsgFragment;
import com.manager.electrombilemanager.project.person.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends BikeTestBase {

    @Test
    public void splashRoutesToLoginWithoutStoredPhone() {
        SplashActivity splash = start(SplashActivity.class);
        // Advances the clock past the splash delay so its posted routing runs.
        passTime(3000);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The splash closes itself after routing.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashRoutesToMainWithStoredPhone() {
        storeFirstUser();
        start(SplashActivity.class);
        passTime(3000);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void mainShowsFourTabsAndSwitchesBetweenThem() {
        storeFirstUser();
        MainActivity main = start(MainActivity.class);
        assertEquals("首页", text(main.getWindow().getDecorView(), R.id.tv_tab_home));
        assertShown(main, HomeMapFragment.class);
        click(main, R.id.tv_tab_service);
        assertShown(main, BikeServiceFragment.class);
        click(main, R.id.tv_tab_msg);
        assertShown(main, MsgFragment.class);
        click(main, R.id.tv_tab_mine);
        assertShown(main, MineFragment.class);
        // The mine tab shows the stored user's name.
        assertEquals("张三", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        click(main, R.id.tv_tab_home);
        assertShown(main, HomeMapFragment.class);
    }

    /**
     * Every fragment in the manager but one must be hidden, and that one must be of the expected
     * class with its view on screen.
     */
    private static void assertShown(MainActivity main, Class<? extends Fragment> cls) {
        int visible = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                visible++;
                assertEquals(cls, f.getClass());
                assertTrue(f.getView().isShown());
            }
        }
        assertEquals(1, visible);
    }
}
