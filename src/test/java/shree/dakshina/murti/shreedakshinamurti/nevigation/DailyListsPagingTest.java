/*
 * Checks that the thoughts and news lists load ten items a page as the end comes into view, and
 * stop once the data runs out. Before each test an executor hook counts every AsyncTask started,
 * so pageThrough can check the number of loads: one on opening, one for each scroll to the end,
 * and none after the empty page removes the footer. The third test holds Backend while the screens
 * are paused, showing that a page arriving then is shown only on resume and that paging goes on
 * afterwards.
 */
package shree.dakshina.murti.shreedakshinamurti.nevigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.atomic.AtomicInteger;

import shree.dakshina.murti.shreedakshinamurti.Backend;
import shree.dakshina.murti.shreedakshinamurti.R;

/** Thoughts (13 seeded) and news (12 seeded) load 10 a page as the end of the list comes into view. */
@RunWith(RobolectricTestRunner.class)
public class DailyListsPagingTest {
    /**
     * Counts every AsyncTask handed to the executor; JUnit makes a new instance for each test, so
     * the count starts at zero every time.
     */
    private final AtomicInteger calls = new AtomicInteger();

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    @Before
    public void countCallsInTouchMode() {
        // As on a phone: in touch mode the list keeps no selection, so it stays at the top
        // until scrolled.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Each task is counted, then run on the platform thread pool, so work still leaves the
        // main thread while every load request is tallied.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            calls.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
    }

    @After
    public void leaveTouchMode() {
        // Touch mode is switched off again after each test.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @Test
    public void thoughtsLoadPageByPageAndStopAtTheEnd() throws Exception {
        DailyThoughtsActivity activity = Robolectric.buildActivity(DailyThoughtsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_thought);

        // Thirteen thoughts come back as a page of 10, a page of 3 and then an empty page.
        pageThrough(list, 13);
        assertEquals("Serve others and you serve God.", rowText(list, 0, R.id.tvthoughttext));
        assertEquals("Every step on the right path counts.", rowText(list, 12, R.id.tvthoughttext));
    }

    @Test
    public void newsLoadPageByPageAndStopAtTheEnd() throws Exception {
        DailyNewsActivity activity = Robolectric.buildActivity(DailyNewsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_news);

        pageThrough(list, 12);
        assertEquals("Guru Purnima celebration", rowText(list, 0, R.id.tvheading));
        assertEquals("Date: 20-Jan-2025", rowText(list, 0, R.id.tvdatetime));
        assertEquals("Diwali lamp lighting", rowText(list, 11, R.id.tvheading));
    }

    @Test
    public void aPageThatCameWhilePausedShowsOnResumeAndPagingGoesOn() throws Exception {
        Backend.hold();
        ActivityController<DailyThoughtsActivity> thoughts = Robolectric.buildActivity(DailyThoughtsActivity.class).setup().pause();
        ListView thoughtList = thoughts.get().findViewById(R.id.list_thought);
        Backend.release();
        // The wait is on the activity's itemcarditem size, not the list count: while paused the
        // ten items are held there but the list still shows only its footer, a count of 1.
        Backend.await(() -> thoughts.get().itemcarditem.size() == 10);
        assertEquals(1, thoughtList.getCount());
        thoughts.resume();
        // After resume the held page reaches the list: 10 rows plus the footer gives 11.
        assertEquals(10 + 1, thoughtList.getCount());
        scrollToEnd(thoughtList);
        // The next scroll fetches the remaining 3 thoughts: 13 rows plus the footer gives 14.
        Backend.await(() -> thoughtList.getCount() == 13 + 1);

        Backend.hold();
        // The same paused sequence for news, which has 12 items: 10 + 1 after resume and 12 + 1
        // after the next page.
        ActivityController<DailyNewsActivity> news = Robolectric.buildActivity(DailyNewsActivity.class).setup().pause();
        ListView newsList = news.get().findViewById(R.id.list_news);
        Backend.release();
        Backend.await(() -> news.get().itemcarditem.size() == 10);
        news.resume();
        assertEquals(10 + 1, newsList.getCount());
        scrollToEnd(newsList);
        Backend.await(() -> newsList.getCount() == 12 + 1);
    }

    /** First page on opening; each scroll to the end asks for the next; the empty page ends it. */
    private void pageThrough(ListView list, int total) throws Exception {
        // ListView counts the footer in getCount, so the first page of 10 reads as 11.
        Backend.await(() -> list.getCount() == 10 + 1);
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(1, calls.get());

        scrollToEnd(list);
        Backend.await(() -> list.getCount() == total + 1);
        // A second task ran for the second page; for thoughts the count is now 13 + 1 = 14, for
        // news 12 + 1 = 13.
        assertEquals(2, calls.get());

        scrollToEnd(list);
        // The third scroll asks for a page that comes back empty; the footer is then removed, so
        // the count drops to exactly total and three tasks have run.
        Backend.await(() -> list.getFooterViewsCount() == 0);
        assertEquals(total, list.getCount());
        assertEquals(3, calls.get());

        // Going back to the top and down again checks that no call is made once the footer is
        // gone; the sleep gives a wrongly started task time to show up in the count.
        list.setSelection(0);
        scrollToEnd(list);
        Thread.sleep(300);
        assertEquals("no call past the end", 3, calls.get());
    }

    private static void scrollToEnd(ListView list) {
        // While a footer is shown the last position is the footer itself; selecting it and idling
        // the main looper lets the list's scroll handling see the end and ask for the next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(ListView list, int position, int viewId) {
        // Builds a fresh row view from the adapter instead of reading on-screen children, so rows
        // far off screen, such as position 12, can still be checked.
        TextView text = list.getAdapter().getView(position, null, list).findViewById(viewId);
        return text.getText().toString();
    }
}
