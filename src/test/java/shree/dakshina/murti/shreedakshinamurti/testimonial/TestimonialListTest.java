/*
 * Loads the testimonial list with no user signed in and checks its rows and the guest path from
 * the fab. Backend replies are held until the screen is paused and then released, so the first
 * page arrives while paused and is expected to show after resume. Each row's name, date and text
 * are then read through the adapter. The fab raises a dialog whose positive button stores this
 * list as the screen to return to, starts login and finishes the list.
 */
package shree.dakshina.murti.shreedakshinamurti.testimonial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shree.dakshina.murti.shreedakshinamurti.Backend;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;
import shree.dakshina.murti.shreedakshinamurti.profile.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class TestimonialListTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    @Test
    public void listsTheApprovedTestimonialsAndSendsAGuestToLogIn() throws Exception {
        // the first page comes while the screen is paused, and shows on resume
        Backend.hold();
        ActivityController<TestimonialActivity> controller = Robolectric.buildActivity(TestimonialActivity.class).setup().pause();
        TestimonialActivity activity = controller.get();
        Backend.release();
        ListView list = activity.findViewById(R.id.list_testimonial);
        // The three items reach the activity's item list while it is paused; the footer count
        // dropping to zero after resume marks them as shown.
        Backend.await(() -> activity.itemcarditem.size() == 3);
        controller.resume();
        Backend.await(() -> list.getFooterViewsCount() == 0);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build each row fresh, including rows off
            // screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tvname) + " | " + text(row, R.id.tvdatetime) + " | " + text(row, R.id.tvtestimonial));
        }
        // newest first, the unapproved one left out, text past 50 characters folded
        assertEquals(Arrays.asList(
                "Ramesh Kulkarni | 12-Jan-2025 | Beautiful ashram and very helpful people.",
                "Ramesh Kulkarni | 08-Jan-2025 | Guruji answered my question clearly and kindly.",
                "Ramesh Kulkarni | 05-Jan-2025 | The guidance I received brought peace to my family"), rows);

        activity.findViewById(R.id.fab).performClick();
        // The prompt's text is in the dialog's title, so it is read through the appcompat
        // alertTitle id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.not_accessible),
                text(dialog.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button stores "TestimonialActivity" as the on-success target before
        // starting login.
        assertEquals("TestimonialActivity", Utility.getonsuccess(activity));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
