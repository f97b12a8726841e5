/*
 * Checks the add-testimonial screen, reached through the testimonial list's fab with user 1 signed
 * in before each test. A filled submission goes to the backend, shows a thank-you toast, finishes
 * the screen and starts the list, where the new entry is expected first under the signed-in user's
 * name. An empty submission is flagged on the field without showing progress, and the up button
 * finishes the screen and returns to the list.
 */
package shree.dakshina.murti.shreedakshinamurti.testimonial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shree.dakshina.murti.shreedakshinamurti.Backend;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;
import shree.dakshina.murti.shreedakshinamurti.model.Testimonials;

@RunWith(RobolectricTestRunner.class)
public class TestimonialAddActivityTest {

    /**
     * Starts the backend once for the class; the submission and the reloaded list both depend on
     * it.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    @Before
    public void signIn() {
        // A stored user id makes the list's fab open the add screen rather than the login prompt
        // that guests get.
        Utility.setuserid(RuntimeEnvironment.getApplication(), "1");
    }

    /** Opens the add screen the way the program does: the fab of the testimonial list. */
    private static TestimonialAddActivity openFromList() {
        TestimonialActivity list = Robolectric.buildActivity(TestimonialActivity.class).setup().get();
        list.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // The fab must target the add screen; the built activity receives that same intent.
        assertEquals(TestimonialAddActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TestimonialAddActivity.class, next).setup().get();
    }

    @Test
    public void addedTestimonialIsListedFirst() throws Exception {
        TestimonialAddActivity add = openFromList();
        ((EditText) add.findViewById(R.id.ettestimonial)).setText("The evening satsang gave me peace.");
        add.findViewById(R.id.bsubmit).performClick();

        // Submission is asynchronous, and the screen finishes only after the backend accepts it.
        Backend.await(add::isFinishing);
        assertEquals("Thank you for your testimonial.", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(TestimonialActivity.class.getName(), next.getComponent().getClassName());

        TestimonialActivity list = Robolectric.buildActivity(TestimonialActivity.class, next).setup().get();
        ListView listView = list.findViewById(R.id.list_testimonial);
        // The list fills asynchronously; once it holds more than one item, position 0 must be the
        // testimonial just added.
        Backend.await(() -> listView.getAdapter().getCount() > 1);
        Testimonials first = (Testimonials) listView.getAdapter().getItem(0);
        assertEquals("The evening satsang gave me peace.", first.content);
        assertEquals("Ramesh Kulkarni", first.user_name);
    }

    @Test
    public void emptyTestimonialIsRefusedBeforeAnyCallAndUpGoesBackToTheList() {
        TestimonialAddActivity add = openFromList();
        add.findViewById(R.id.bsubmit).performClick();

        EditText field = add.findViewById(R.id.ettestimonial);
        // The empty field is caught locally, so the error appears while progress stays hidden and
        // the screen stays open.
        assertEquals("This field is required", field.getError().toString());
        assertEquals(View.GONE, add.findViewById(R.id.progress).getVisibility());
        assertFalse(add.isFinishing());

        // The home (up) item finishes this screen and starts the list.
        shadowOf(add).clickMenuItem(android.R.id.home);
        assertTrue(add.isFinishing());
        assertEquals(TestimonialActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }
}
