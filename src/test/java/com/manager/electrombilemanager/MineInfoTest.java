/*
 * Covers the information pages of the mine tab: paged notices with pull to refresh and load more,
 * the empty-view retry, the feedback form, and the web pages for instructions and about-us. Each
 * test runs with the first stored user. It compares page titles, toasts, WebView URLs and entries
 * kept in db(). pull builds swipe gestures from raw touch events on the SwipeToLoadLayout.
 */
package com.manager.electrombilemanager;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.JsonObject;
import com.manager.electrombilemanager.project.common.HtmlActivity;
import com.manager.electrombilemanager.project.person.FeedbackActivity;
import com.manager.electrombilemanager.project.person.NewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineInfoTest extends BikeTestBase {

    /**
     * Runs before each test, so every screen opens for the stored first user.
     */
    @Before
    public void logIn() {
        storeFirstUser();
    }

    @Test
    public void noticesPageRefreshAndOpen() {
        NewsActivity news = openFromMine(R.id.tv_notice, NewsActivity.class);
        assertEquals("网站公告", text(news.getWindow().getDecorView(), R.id.tv_title));
        SwipeToLoadLayout swipe = news.findViewById(R.id.swipeToLoadLayout);
        RecyclerView list = news.findViewById(R.id.swipe_target);
        // The first page holds ten notices.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("客户端新版本发布", text(list.getChildAt(0), R.id.tv_title));
        assertEquals("2024-06-01 09:00:00", text(list.getChildAt(0), R.id.tv_date));

        // Dragging up from row 9 loads more; the count rises to 13, so the next page held three.
        pull(swipe, 9, false);
        waitFor(() -> list.getAdapter().getItemCount() == 13 && !swipe.isLoadingMore());
        // Loading again from row 12 adds nothing, so 13 is the full list.
        pull(swipe, 12, false);
        waitFor(() -> !swipe.isLoadingMore());
        assertEquals(13, list.getAdapter().getItemCount());
        // Pulling down from the top refreshes back to the first page of ten.
        pull(swipe, 0, true);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && !swipe.isRefreshing());

        click(list.getChildAt(1));
        HtmlActivity page = start(HtmlActivity.class, nextStarted());
        assertEquals("公告详情", text(page.getWindow().getDecorView(), R.id.tv_title));
        // Page URLs sit beside the API endpoint: the server URL with apiRequest.ashx swapped for
        // the page path.
        assertEquals(server.url().replace("apiRequest.ashx", "news/12.html"),
                shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void noticesEmptyViewReloadsOnTap() throws Exception {
        // Without notices, the list shows the empty layout with the net_empty text.
        db().remove("news");
        NewsActivity news = openFromMine(R.id.tv_notice, NewsActivity.class);
        View empty = news.findViewById(R.id.rl_net_error);
        waitFor(empty::isShown);
        assertEquals(news.getString(R.string.net_empty), text(empty, R.id.tv_warning));
        server.reset();
        // Tapping the empty layout reloads the list; with notices back after server.reset(), ten
        // rows show and the empty view hides.
        click(empty);
        RecyclerView list = news.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertFalse(empty.isShown());
    }

    @Test
    public void feedbackNeedsContentAndContactAndIsKept() throws Exception {
        FeedbackActivity feedback = openFromMine(R.id.tv_idea_feedback, FeedbackActivity.class);
        assertEquals("意见反馈", text(feedback.getWindow().getDecorView(), R.id.tv_title));
        // Validation toasts are read at once with no wait, so these checks finish before any
        // request is made.
        click(feedback, R.id.tv_submit);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_feedConent, "希望显示电池电量");
        click(feedback, R.id.tv_submit);
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_email, "zs@example.com");
        click(feedback, R.id.tv_submit);
        waitForToast("反馈成功");
        assertTrue(feedback.isFinishing());
        // The stored feedback carries the logged-in phone besides the typed content and contact.
        JsonObject kept = db().getAsJsonArray("feedbacks").get(0).getAsJsonObject();
        assertEquals("希望显示电池电量", kept.get("content").getAsString());
        assertEquals("zs@example.com", kept.get("email").getAsString());
        assertEquals(PHONE, kept.get("phone").getAsString());
    }

    @Test
    public void instructionsAndAboutUsOpenTheirPages() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_tab_mine);
        assertPage(main, R.id.tv_user_instructions, "使用说明", "page/1.html");
        assertPage(main, R.id.tv_about_us, "关于我们", "page/2.html");

        // Removing page 2 makes the about-us request fail, which shows a toast instead of a page.
        db().getAsJsonObject("pages").remove("2");
        click(main, R.id.tv_about_us);
        waitForToast("打开失败");
    }

    /**
     * Taps a mine row, starts the HtmlActivity that the tap requested, and checks its title and
     * loaded URL.
     */
    private static void assertPage(MainActivity main, int row, String title, String path) {
        click(main, row);
        HtmlActivity page = start(HtmlActivity.class, waitForStarted(HtmlActivity.class));
        assertEquals(title, text(page.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(server.url().replace("apiRequest.ashx", path),
                shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    /** Scrolls the list to a row, then drags a finger down (refresh) or up (load more) across the layout. */
    private static void pull(SwipeToLoadLayout swipe, int row, boolean down) {
        ((RecyclerView) swipe.findViewById(R.id.swipe_target)).scrollToPosition(row);
        // The condition already holds, so this only lets waitFor run once and apply the scroll
        // before the drag starts.
        waitFor(() -> true);
        // Keeps 20 pixels from both edges. With a height of 800, a down drag runs from 20 to 780
        // and an up drag from 780 to 20.
        float from = down ? 20 : swipe.getHeight() - 20, to = down ? swipe.getHeight() - 20 : 20;
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        // Ten moves, 10 ms apart, cover the distance in equal steps; at i = 5 the finger is
        // halfway. The up event follows 110 ms after the down.
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, to, 0));
    }
}
