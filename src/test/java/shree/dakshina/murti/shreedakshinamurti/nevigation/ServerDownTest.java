/*
 * Opens the news screen without starting Backend, so its request finds nothing listening. The test
 * waits for the loading footer to be removed, then expects the not-responding toast and a list
 * with no rows.
 */
package shree.dakshina.murti.shreedakshinamurti.nevigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shree.dakshina.murti.shreedakshinamurti.Backend;
import shree.dakshina.murti.shreedakshinamurti.R;

/** No stand-in is started here: nothing listens where the app's calls go. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

    @Test
    public void newsTellsTheServerIsNotRespondingAndStopsLoading() throws Exception {
        DailyNewsActivity activity = Robolectric.buildActivity(DailyNewsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_news);

        // Removal of the footer marks the end of the failed load; after that a count of 0 means
        // neither rows nor footer remain.
        Backend.await(() -> list.getFooterViewsCount() == 0);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.sorry_server_not_responding)));
        assertEquals(0, list.getCount());
    }
}
