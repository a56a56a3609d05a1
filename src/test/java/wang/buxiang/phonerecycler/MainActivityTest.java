/*
 * Drives MainActivity under Robolectric against the HTTP server that StubRule starts, checking how
 * its two tabbed function lists load, page, refresh and open other screens. list and names read a
 * tab's RecyclerView and the names of its laid-out rows, StubRule.waitFor idles the main looper
 * until a network reply has reached the adapter, and pull fakes a whole pull-to-refresh gesture.
 * The first test uses the default data set. The second writes thirty functions of its own,
 * restarts the server on them, and stops it at chosen points so that a page load or a refresh
 * fails.
 */
package wang.buxiang.phonerecycler;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wang.buxiang.phonerecycler.function.calendar.CalendarActivity;
import wang.buxiang.phonerecycler.service.UpdateService;
import wang.buxiang.phonerecycler.ui.activity.FeedBackActivity;
import wang.buxiang.phonerecycler.ui.activity.MainActivity;
import wang.buxiang.phonerecycler.ui.activity.SearchActivity;
import wang.buxiang.phonerecycler.ui.activity.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StubRule stub = new StubRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Takes the pager's child at index tab, so it relies on the pager holding its page views in
     * tab order; the tests use 0 as the newest-first list and 1 as the hottest-first one.
     */
    static RecyclerView list(MainActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        return ((ViewGroup) pager.getChildAt(tab)).findViewById(R.id.recyclerView);
    }

    /**
     * RecyclerView creates row views only during layout, so the list is measured and laid out in a
     * 480 by 2000 box first; the result holds the names of the rows that fit on screen, not every
     * adapter item, which is why callers compare it with short lists or single positions.
     */
    static List<String> names(RecyclerView recycler) {
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void tabsFillInTheirOwnOrderAndRefreshRefills() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView latest = list(activity, 0);
        final RecyclerView hot = list(activity, 1);
        // The two tabs load independently, so the wait is for each to hold all six default
        // functions before either order is read.
        StubRule.waitFor(() -> latest.getAdapter().getItemCount() == 6 && hot.getAdapter().getItemCount() == 6);
        assertEquals(Arrays.asList("日历", "礼金簿", "报警器", "计次器", "死期", "时钟"), names(latest));
        assertEquals(Arrays.asList("时钟", "日历", "死期", "报警器", "计次器", "礼金簿"), names(hot));
        // Launching the main screen also starts UpdateService; the shadow application records that
        // start without running the service.
        assertEquals(UpdateService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        // With every default function already shown, scrolling further is answered with the
        // no-more-data toast.
        latest.smoothScrollBy(0, 40);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        // The first newest-first row is the calendar function, so tapping it must start
        // CalendarActivity.
        latest.getChildAt(0).performClick();
        assertEquals(CalendarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ibt_set).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ibt_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The cast holds because the RecyclerView sits directly inside the SwipeRefreshLayout.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) latest.getParent();
        pull(refresh);
        StubRule.waitFor(() -> !refresh.isRefreshing());
        // Still six after the refresh, so a refresh replaces the list rather than adding the
        // reloaded page to it.
        assertEquals(6, latest.getAdapter().getItemCount());
    }

    @Test
    public void pagingAsksAgainForAFailedPageToastsOnlyAtTheEndAndRefreshStartsOver() throws Exception {
        // Each function's id, time and hits all equal i and its name ends in i, so newest-first
        // order runs from function 29 down to 0 and a row's name tells which page it came from.
        StringBuilder functions = new StringBuilder("[");
        for (int i = 0; i < 30; i++) {
            functions.append(i == 0 ? "" : ",").append("{\"id\":").append(i).append(",\"name\":\"功能").append(i)
                    .append("\",\"icon\":\"x.png\",\"time\":").append(i).append(",\"hits\":").append(i).append("}");
        }
        File data = folder.newFolder();
        Files.write(new File(data, "functions.json").toPath(), functions.append("]").toString().getBytes(StandardCharsets.UTF_8));
        // Restarting the server on this folder also points the HTTP proxy at the new port.
        stub.start(data);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView latest = list(activity, 0);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) latest.getParent();
        // Ten rows after launch show that one page holds ten functions, 29 down to 20.
        StubRule.waitFor(() -> latest.getAdapter().getItemCount() == 10);
        // Stopping the server makes the scroll's request for the second page fail.
        stub.server.stop();
        latest.smoothScrollBy(0, 40);
        StubRule.waitFor(() -> !refresh.isRefreshing());
        stub.start(data);
        latest.smoothScrollBy(0, 40);
        StubRule.waitFor(() -> latest.getAdapter().getItemCount() == 20);
        // Index 10 is the first row of the second page; it holds function 19, the head of page 1,
        // and not function 9, which would head page 2, so the failed page was asked for again
        // rather than skipped.
        assertEquals("功能19", names(latest).get(10));

        latest.smoothScrollBy(0, 40);
        StubRule.waitFor(() -> latest.getAdapter().getItemCount() == 30);
        // Twenty items show, so ten more are below: no "no more data" there.
        int toasts = ShadowToast.shownToastCount();
        latest.smoothScrollBy(0, 40);
        StubRule.waitFor(() -> latest.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The list is back at the top, so the pull below is taken as a refresh and not as a scroll
        // of the list.
        latest.scrollToPosition(0);
        StubRule.waitFor(() -> !latest.canScrollVertically(-1));
        // A refresh that fails leaves no rows of the old list on screen.
        stub.server.stop();
        pull(refresh);
        StubRule.waitFor(() -> !refresh.isRefreshing() && latest.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, latest.getChildCount());
        stub.start(data);
        pull(refresh);
        StubRule.waitFor(() -> !refresh.isRefreshing() && latest.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        // After a good refresh the first row is function 29 again, so a refresh starts from page 0
        // and does not continue after the last page loaded.
        assertEquals("功能29", names(latest).get(0));
    }

    /** A finger pulls the list down well past the refresh distance. */
    static void pull(View view) throws Exception {
        // All events share t as their down time, as one gesture's events must; the moves run from
        // y 20 to 1000 in steps of 20, each at time t plus y, and the finger lifts at t plus 1100.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_UP, 100, 1000, 0));
        // The spinner's animation, whose end starts the refresh, never runs here: end it as the screen would.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        field.setAccessible(true);
        ((Animation.AnimationListener) field.get(view)).onAnimationEnd(null);
    }
}
