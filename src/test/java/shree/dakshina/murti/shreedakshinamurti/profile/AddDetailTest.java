/*
 * Drives profile completion starting from home. With a stored user id, home shows a profile prompt
 * in the drawer header; tapping it opens the detail form, where a sign is chosen, birth date and
 * time are set through the platform pickers, and a place is typed. Submitting waits for the next
 * screen to be started, then checks the stored zodiac and that home built from that intent hides
 * the prompt. On the way it checks the age worked out from a birth date one day short of 28 years.
 */
package shree.dakshina.murti.shreedakshinamurti.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shree.dakshina.murti.shreedakshinamurti.Backend;
import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

@RunWith(RobolectricTestRunner.class)
public class AddDetailTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    /**
     * The prompt lives in the drawer's first header view, so it is looked up through the
     * NavigationView rather than the activity layout.
     */
    private static View profilePrompt(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.rlprofile);
    }

    @Test
    public void completingTheProfileStoresTheZodiacAndHidesThePrompt() throws Exception {
        // A user id is stored before home is built; with it the prompt is expected visible.
        Utility.setuserid(RuntimeEnvironment.getApplication(), "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, profilePrompt(main).getVisibility());
        profilePrompt(main).findViewById(R.id.tvprofilefill).performClick();
        AddDetail detail = Robolectric.buildActivity(AddDetail.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        detail.findViewById(R.id.llcancer).performClick();
        // Next is pressed after choosing the sign, moving the form on to the birth fields.
        detail.findViewById(R.id.bnext).performClick();
        // born 28 years ago tomorrow: 27 until the birthday
        Calendar born = Calendar.getInstance();
        born.add(Calendar.DAY_OF_MONTH, 1);
        born.add(Calendar.YEAR, -28);
        detail.findViewById(R.id.etdateofbirth).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work posted by the date listener, so the age field is
        // filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("27", ((EditText) detail.findViewById(R.id.ettotalage)).getText().toString());
        detail.findViewById(R.id.etdateofbirth).performClick();
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 6 is July; the field is expected to read 1990-07-01
        // further down.
        date.updateDate(1990, 6, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        detail.findViewById(R.id.ettimeofbirth).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set to 5:45 and confirmed, but only the date text is asserted afterwards.
        time.updateTime(5, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-07-01", ((EditText) detail.findViewById(R.id.etdateofbirth)).getText().toString());
        ((EditText) detail.findViewById(R.id.etplaceofbirth)).setText("Nashik");
        detail.findViewById(R.id.bsubmit).performClick();
        // Submit leads to a reply from Backend; the test waits until the form starts the next
        // activity, then reads the stored zodiac.
        Backend.await(() -> shadowOf(detail).peekNextStartedActivity() != null);

        assertEquals("Cancer", Utility.getuserzodiac(detail));
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // GONE rather than INVISIBLE: once the profile is complete the prompt takes no space in
        // the header.
        assertEquals(View.GONE, profilePrompt(home).getVisibility());
    }
}
