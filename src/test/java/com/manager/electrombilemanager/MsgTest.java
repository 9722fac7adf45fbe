/*
 * Drives the message tab of MainActivity under Robolectric: one test pages the list with real
 * drags on the swipe layout, and the other checks the empty view for a user stored with blank
 * fields. The helpers idle the main looper after scrolling or dragging, so posted layout passes
 * and callbacks have run before the test reads the list.
 */
package com.manager.electrombilemanager;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fixes the screen at 360x640 dp, which is 720x1280 px at xhdpi, so the rows that get laid out and
 * the place the drag lands do not vary.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MsgTest extends BikeTestBase {

    @Test
    public void pullDownRefreshesPullUpLoadsNextPage() {
        storeFirstUser();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_tab_msg);
        RecyclerView list = main.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("车辆已撤防", row(list, 0, R.id.tv_title));
        assertEquals("2024-05-02 18:30:00", row(list, 0, R.id.tv_date));
        // Scrolls to the last row so the list sits at its end, where a pull-up is taken as
        // load-more.
        row(list, 9, R.id.tv_title);
        pull(main, -1);
        // The second page brings three rows: 10 + 3 = 13.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("终端上线", row(list, 12, R.id.tv_title));
        pull(main, -1);
        waitForToast("加载失败");
        // A failed load leaves the rows already shown.
        assertEquals(13, list.getAdapter().getItemCount());
        // defence set on the home tab makes a new message; pulling down shows the first page again
        click(main, R.id.tv_tab_home);
        click(main, R.id.ll_save);
        waitForToast("操作成功");
        click(main, R.id.tv_tab_msg);
        // Scrolls back to the top so the pull-down below starts a refresh.
        row(list, 0, R.id.tv_title);
        pull(main, 1);
        // The refresh replaces all 13 rows with the first page of 10, now headed by the new
        // message.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && "车辆已设防".equals(row(list, 0, R.id.tv_title)));
    }

    @Test
    public void noStoredBikeShowsEmptyView() {
        storeUser("13800000009", "王五", 0, "", 0, "", false);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_tab_msg);
        assertTrue(main.findViewById(R.id.rl_net_error).isShown());
        assertEquals(main.getString(R.string.net_empty), text(main.findViewById(R.id.rl_net_error), R.id.tv_warning));
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
        SwipeToLoadLayout layout = main.findViewById(R.id.swipeToLoadLayout);
        layout.setRefreshing(true);
        // Forcing a refresh on does not leave the layout refreshing, even checked before the
        // looper runs.
        assertFalse(layout.isRefreshing());
    }

    /** Scrolls the row into view and reads one of its texts. */
    private static String row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        // Lets the layout pass bind the row; without it the holder for an off-screen position can
        // be null.
        shadowOf(Looper.getMainLooper()).idle();
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    /** A finger drag on the message list: down (1) or up (-1). */
    private static void pull(Activity activity, int direction) {
        View layout = activity.findViewById(R.id.swipeToLoadLayout);
        int[] at = new int[2];
        layout.getLocationInWindow(at);
        float x = at[0] + layout.getWidth() / 2f;
        float y = at[1] + layout.getHeight() / 2f;
        // These are offsets from the centre: the 40 px first move passes the touch slop so the
        // layout takes the gesture, then 400 px drags it; a direction of -1 moves the finger up.
        float[] moves = {0, 40, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + i * 50, actions[i], x, y + direction * moves[i], 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
