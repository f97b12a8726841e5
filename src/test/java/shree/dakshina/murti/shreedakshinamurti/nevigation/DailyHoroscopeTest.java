/*
 * Drives the daily horoscope screen from two starting states. With no sign stored, a picker dialog
 * appears during setup: Done with nothing chosen shows a toast and keeps the picker open, while
 * choosing a sign and pressing Done closes it and fills the name, horoscope and date line once the
 * reply arrives. With a sign and Hindi stored, no picker appears and the Hindi horoscope is shown,
 * even when the reply arrives while the screen is paused and the views are checked only after
 * resume.
 */
package shree.dakshina.murti.shreedakshinamurti.nevigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shree.dakshina.murti.shreedakshinamurti.Backend;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

@RunWith(RobolectricTestRunner.class)
public class DailyHoroscopeTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    @Test
    public void withNoStoredSignThePickedSignsHoroscopeShows() throws Exception {
        DailyHoroscope activity = Robolectric.buildActivity(DailyHoroscope.class).setup().get();
        // getLatestDialog gives the most recent dialog Robolectric recorded; here that is the sign
        // picker opened during setup.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());

        // Done before any sign is picked is the empty-choice case: a toast is shown and the picker
        // must stay open.
        picker.findViewById(R.id.bdone).performClick();
        assertEquals(activity.getString(R.string.Please_select_an_zodiac_to_continue), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());

        // A sign row is clicked first, so the second Done has a choice and closes the picker.
        picker.findViewById(R.id.llaries).performClick();
        picker.findViewById(R.id.bdone).performClick();
        assertFalse(picker.isShowing());
        TextView horoscope = activity.findViewById(R.id.tvhoroscope);
        Backend.await(() -> horoscope.length() > 0);
        assertEquals("Aries", text(activity, R.id.tvzodiacname));
        assertEquals("Aries: a good day to begin what you planned.\n\nLucky number: 9\nLucky colour: Red", horoscope.getText().toString());
        // The date line is compared as one string with both labelled parts, so any change to the
        // label text or date format breaks this check.
        assertEquals("Date: 06-Jan-2025 to Date: 12-Jan-2025", text(activity, R.id.tvdatetime));
    }

    @Test
    public void storedSignShowsAtOnceInHindiWhenHindiIsChosen_alsoWhenTheReplyCameWhilePaused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Utility.setuserzodiac(app, "Leo");
        Utility.settempLanguagecode(app, "hi");

        // the app goes to the background while the horoscope is asked for
        Backend.hold();
        // Built, set up and paused between hold and release, so the horoscope reply is only let
        // through once the activity is already paused.
        ActivityController<DailyHoroscope> controller = Robolectric.buildActivity(DailyHoroscope.class).setup().pause();
        DailyHoroscope activity = controller.get();
        Backend.release();
        // A sign was stored beforehand, so no dialog is expected and getLatestDialog returns null.
        assertNull("no picker", ShadowDialog.getLatestDialog());

        TextView horoscope = activity.findViewById(R.id.tvhoroscope);
        Backend.await(() -> horoscope.length() > 0);
        // Views are checked only after resume; the form visible and the progress invisible show
        // the reply that came while paused has been applied by then.
        controller.resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.form).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals("सिंह", text(activity, R.id.tvzodiacname));
        assertEquals("सिंह: बड़ों द्वारा आपके काम की सराहना होगी।\nशुभ अंक: 1\nशुभ रंग: सुनहरा", horoscope.getText().toString());
    }

    /**
     * Reads the current text of the TextView with the given id as a plain String.
     */
    private static String text(DailyHoroscope activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
