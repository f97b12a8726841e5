/*
 * Checks how MainActivity fills the home banner slider against the local backend server, which is
 * started once for the class and stopped after it. Each test swaps Robolectric's AsyncTask
 * executor before building the activity. One test holds the banner download and then runs it, so
 * it can see both the placeholder shown while waiting and the pager shown after the reply. The
 * other counts background calls to prove that a launch without the "hello" extra only reads
 * TableBanner. The shown URLs are read from the pager's adapter by reflection.
 */
package shree.dakshina.murti.shreedakshinamurti;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import shree.dakshina.murti.shreedakshinamurti.Table.TableBanner;
import shree.dakshina.murti.shreedakshinamurti.autosliding_pager.AutoScrollViewPager;
import shree.dakshina.murti.shreedakshinamurti.autosliding_pager.CustomAdapter;

/** The banner slider of the home screen: downloaded on a later launch, else from TableBanner. */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerTest {
    /**
     * Stored and expected URLs are built from this prefix, and the assertions compare whole
     * strings, so it must match the URLs the server returns.
     */
    private static final String UPLOADS = "https://api.example/sdm/uploads/";

    @BeforeClass
    public static void startBackend() throws Exception {
        // Launches the server on the https.proxyPort property, trusts its certificate, and fails
        // unless its first output line says it is listening.
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    @Test
    public void laterLaunchDownloadsStoresAndShowsTheBanners() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Queued tasks are only collected here and never run, so the download stays pending until
        // the test passes it to a real executor.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        TableBanner table = new TableBanner(RuntimeEnvironment.getApplication());
        // A stored banner that is absent from the download lets the last assertion show that the
        // table is replaced rather than appended to.
        table.insertData(UPLOADS + "old.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("hello", "hello");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // while the download is held back, the placeholder shows, not the stored banner
        assertEquals(1, held.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivdummy).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlpager).getVisibility());

        // The held task now runs on the real pool, and its reply reaches the UI only when
        // Backend.await idles the main looper, which it retries for up to 400 rounds of 25 ms.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(held.get(0));
        Backend.await(() -> activity.findViewById(R.id.rlpager).getVisibility() == View.VISIBLE);
        List<String> banners = Arrays.asList(UPLOADS + "banner1.png", UPLOADS + "banner2.png", UPLOADS + "banner3.png");
        assertEquals(View.GONE, activity.findViewById(R.id.ivdummy).getVisibility());
        assertEquals(banners, shownBanners(activity));
        // Exactly the three downloaded URLs remain, so old.png was dropped when the new banners
        // were stored.
        assertEquals(banners, table.select_all());
    }

    @Test
    public void launchWithoutTheExtraShowsTheStoredBannersWithoutACall() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // This executor counts each task and never runs it, so any background call the activity
        // made would raise the count above zero.
        ShadowPausedAsyncTask.overrideExecutor(task -> calls.incrementAndGet());
        TableBanner table = new TableBanner(RuntimeEnvironment.getApplication());
        table.insertData(UPLOADS + "a.png");
        table.insertData(UPLOADS + "b.png");

        // No extras at all, so this is the launch that should read only the stored banners.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlpager).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivdummy).getVisibility());
        assertEquals(Arrays.asList(UPLOADS + "a.png", UPLOADS + "b.png"), shownBanners(activity));
        assertEquals(0, calls.get());
    }

    /** The image URLs the pager's adapter pages through. */
    private static List<?> shownBanners(MainActivity activity) throws Exception {
        AutoScrollViewPager pager = activity.findViewById(R.id.viewpager);
        // Reads the adapter's private list through reflection, so renaming the "images" field in
        // CustomAdapter makes getDeclaredField throw NoSuchFieldException.
        Field images = CustomAdapter.class.getDeclaredField("images");
        images.setAccessible(true);
        return (List<?>) images.get(pager.getAdapter());
    }
}
