/*
 * Checks sign-in by email or phone, and provides helpers the other profile tests reuse. logIn
 * fills the form, taps Login and waits for the progress view to be gone; signInSeededUser runs it
 * with the seeded account and returns the intent login started; tapPositive presses the latest
 * alert's positive button. A successful sign-in stores the user's id, name, phone and zodiac plus
 * one user-table row, and starts the screen that opened login, testimonials or home. A wrong
 * password or an empty field is refused, with no screen started and no id stored.
 */
package shree.dakshina.murti.shreedakshinamurti.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shree.dakshina.murti.shreedakshinamurti.Backend;
import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.Table.TableUser;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;
import shree.dakshina.murti.shreedakshinamurti.testimonial.TestimonialActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    /** Fills the login form, taps Login and waits until the call has ended. */
    static void logIn(LoginActivity login, String id, String password) throws Exception {
        ((EditText) login.findViewById(R.id.etmail)).setText(id);
        ((EditText) login.findViewById(R.id.etpassword)).setText(password);
        // The fields are set before the click, so the form reads both values when Login is
        // pressed.
        login.findViewById(R.id.blogin).performClick();
        // Progress gone is the end state for both accept and refuse, so callers check the outcome
        // only after this returns.
        Backend.await(() -> login.findViewById(R.id.login_progress).getVisibility() == View.GONE);
    }

    /** The seeded user, signed in through the login screen; gives the screen it went to. */
    static Intent signInSeededUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "ramesh@example.com", "ramesh123");
        // getNextStartedActivity consumes the recorded intent, so the caller gets it exactly once.
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * The dialog is cast to the support AlertDialog to reach its buttons.
     */
    static void tapPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the button's handler before the caller makes
        // its checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emailLoginFromTestimonialPromptGoesBackToTestimonials() throws Exception {
        TestimonialActivity testimonials = Robolectric.buildActivity(TestimonialActivity.class).setup().get();
        // The floating button brings up a dialog; its positive button is what starts the login
        // screen built next.
        testimonials.findViewById(R.id.fab).performClick();
        tapPositive();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(testimonials).getNextStartedActivity()).setup().get();

        logIn(login, "ramesh@example.com", "ramesh123");

        assertEquals(TestimonialActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("1", Utility.getuserid(login));
        assertEquals("Ramesh Kulkarni", Utility.getusername(login));
        assertEquals("9876543210", Utility.getuserphone(login));
        assertEquals("Leo", Utility.getuserzodiac(login));
        // The user table is opened directly to check what sign-in stored: exactly one row.
        TableUser table = new TableUser(login).open();
        Cursor row = table.select_all();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // Column 13 is read by position, so a change to the table's column order breaks this
        // check.
        assertEquals("Pune", row.getString(13));
        row.close();
        table.close();
    }

    @Test
    public void phoneLoginFromDrawerLandsHomeSignedIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the drawer's selection handler directly with the login item instead of opening the
        // drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_login));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // The phone number is accepted in the same field as the email.
        logIn(login, "9876543210", "ramesh123");

        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        NavigationView homeNav = home.findViewById(R.id.nav_view);
        TextView name = homeNav.getHeaderView(0).findViewById(R.id.tvname);
        assertEquals("Ramesh Kulkarni", name.getText().toString());
        // The logout item is expected visible in the signed-in drawer.
        assertTrue(homeNav.getMenu().findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logIn(login, "ramesh@example.com", "wrong-one");

        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        // An empty string, not null, is what getuserid gives when nobody is signed in.
        assertEquals("", Utility.getuserid(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // The form stays visible after a refusal, so the user can try again.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyCall() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mail = login.findViewById(R.id.etmail);
        EditText password = login.findViewById(R.id.etpassword);
        String required = login.getString(R.string.error_field_required);

        password.setText("ramesh123");
        // Only the mail field is empty here, so the error must land on mail.
        login.findViewById(R.id.blogin).performClick();
        assertEquals(required, String.valueOf(mail.getError()));

        mail.setText("ramesh@example.com");
        password.setText("");
        login.findViewById(R.id.blogin).performClick();
        assertEquals(required, String.valueOf(password.getError()));

        // Progress was never shown and nothing was stored or started, so both checks ran before
        // any call.
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Utility.getuserid(login));
    }
}
