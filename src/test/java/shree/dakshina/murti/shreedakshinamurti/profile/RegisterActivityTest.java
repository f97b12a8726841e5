/*
 * Drives the registration screen under Robolectric against a backend that is started once for the
 * class and stopped after it. A shared helper fills the form and taps Register, and each test then
 * checks where control went. A valid sign-up reached through the login prompt returns to the
 * testimonial list. Bad input shows field errors with no progress, a taken phone raises an
 * already-registered dialog, and the already-registered link opens login. Success is judged by the
 * started intent, the stored user id and name, and the local user table row.
 */
package shree.dakshina.murti.shreedakshinamurti.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shree.dakshina.murti.shreedakshinamurti.profile.LoginActivityTest.tapPositive;

import android.app.Dialog;
import android.database.Cursor;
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

import shree.dakshina.murti.shreedakshinamurti.Backend;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.Table.TableUser;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;
import shree.dakshina.murti.shreedakshinamurti.testimonial.TestimonialActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Starts the backend once for every test in the class; each test that submits the form depends
     * on its replies.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Shuts the backend down after the last test of the class.
     */
    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    /** Fills every field of the form with valid values but the ones given, then taps Register. */
    private static void register(RegisterActivity register, String name, String mail, String phone) {
        ((EditText) register.findViewById(R.id.etname)).setText(name);
        ((EditText) register.findViewById(R.id.etmail)).setText(mail);
        ((EditText) register.findViewById(R.id.etcontact)).setText(phone);
        ((EditText) register.findViewById(R.id.etaddress)).setText("4 Ghat Road");
        ((EditText) register.findViewById(R.id.etcity)).setText("Nashik");
        ((EditText) register.findViewById(R.id.etpassword)).setText("sita1234");
        // The click runs the screen's own checks first, so after this returns callers either read
        // field errors or wait for an outcome.
        register.findViewById(R.id.bregister).performClick();
    }

    @Test
    public void registersFromTestimonialPromptAndGoesBackThere() throws Exception {
        // Follows the app's real path: with no stored user id, the testimonial fab raises a
        // prompt, and its positive button starts the login screen.
        TestimonialActivity testimonials = Robolectric.buildActivity(TestimonialActivity.class).setup().get();
        testimonials.findViewById(R.id.fab).performClick();
        // tapPositive, shared from the login tests, answers that prompt.
        tapPositive();
        // Each screen is built from the intent the previous one started, so the chain follows the
        // app's own navigation.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(testimonials).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.tvregister).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        register(register, "Sita Joshi", "sita@example.com", "9123456780");
        // The reply comes later, so the test waits until a next activity is started. It peeks
        // rather than pops, so the intent is still there for the assertion below.
        Backend.await(() -> shadowOf(register).peekNextStartedActivity() != null);

        assertEquals(TestimonialActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The new account is expected to get id "2" and to be stored as the signed-in user along
        // with its name.
        assertEquals("2", Utility.getuserid(register));
        assertEquals("Sita Joshi", Utility.getusername(register));
        TableUser table = new TableUser(register).open();
        // The local user table must hold the same account. Column 3 is compared with the typed
        // phone and column 13 with the city the helper fills in.
        Cursor row = table.select_all_where_user_id("2");
        assertTrue(row.moveToFirst());
        assertEquals("9123456780", row.getString(3));
        assertEquals("Nashik", row.getString(13));
        row.close();
        table.close();
    }

    @Test
    public void emptyNameAndNineDigitPhoneAreRefusedBeforeAnyCall() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        // An empty name is caught locally and flagged on the name field with the required-field
        // message.
        register(register, "", "sita@example.com", "9123456780");
        assertEquals(register.getString(R.string.error_field_required),
                String.valueOf(((EditText) register.findViewById(R.id.etname)).getError()));

        // Nine digits fail the contact check, while the ten-digit number in the success test
        // passes.
        register(register, "Sita Joshi", "sita@example.com", "912345678");
        assertEquals(register.getString(R.string.error_invalid_contactno),
                String.valueOf(((EditText) register.findViewById(R.id.etcontact)).getError()));

        // Progress stays hidden and the stored user id is still empty, so neither attempt reached
        // the backend or signed anyone in.
        assertEquals(View.GONE, register.findViewById(R.id.register_progress).getVisibility());
        assertEquals("", Utility.getuserid(register));
    }

    @Test
    public void takenPhoneShowsAlreadyRegistered() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        // The backend is expected to already hold this phone, so the reply is a dialog rather than
        // a new screen.
        register(register, "Other Ramesh", "other@example.com", "9876543210");
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(register.getString(R.string.You_are_already_registered_or_your_request_is_pending),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A refused registration leaves no user id stored.
        assertEquals("", Utility.getuserid(register));
    }

    @Test
    public void alreadyRegisteredLinkOpensLogin() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The link needs no backend: it starts login and finishes this screen.
        register.findViewById(R.id.tvalreadyregister).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
    }
}
