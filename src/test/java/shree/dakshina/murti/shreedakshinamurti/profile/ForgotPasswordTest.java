/*
 * Covers password reset. From login, Forgot Password leads to the OTP screen; an accepted code
 * starts the new-password screen, whose submit shows a toast and returns to login, where the old
 * password now fails and the new one signs in. A rejected code shows an error and starts nothing;
 * on the reset form a mismatch is refused at once with no progress shown, and an unknown user gets
 * a refusal toast. Signing in reuses logIn from the login tests.
 */
package shree.dakshina.murti.shreedakshinamurti.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static shree.dakshina.murti.shreedakshinamurti.profile.LoginActivityTest.logIn;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shree.dakshina.murti.shreedakshinamurti.Backend;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    /**
     * Sets the text of the EditText with the given id under the given view; callers pass the
     * window's decor view so any field on the screen is reachable.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void otpThenNewPasswordReplacesTheOldOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvforgotpassword).performClick();
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // In these tests "12345" is the code that passes and "54321" the one that fails.
        type(otp.getWindow().getDecorView(), R.id.etotp, "12345");
        otp.findViewById(R.id.bconfirm).performClick();
        // peekNextStartedActivity looks without consuming, so the wait ends once a start is
        // recorded and getNextStartedActivity below can still take it.
        Backend.await(() -> shadowOf(otp).peekNextStartedActivity() != null);

        NewPasswordActivity reset = Robolectric.buildActivity(NewPasswordActivity.class,
                shadowOf(otp).getNextStartedActivity()).setup().get();
        View form = reset.getWindow().getDecorView();
        // The etmail field takes the phone number here, so the reset is made for the seeded user
        // by phone.
        type(form, R.id.etmail, "9876543210");
        type(form, R.id.etpassword, "newpass1");
        type(form, R.id.etconfirmpassword, "newpass1");
        reset.findViewById(R.id.bsubmit).performClick();
        Backend.await(() -> shadowOf(reset).peekNextStartedActivity() != null);
        // The toast is checked only after the next start is seen, by which time the reply has been
        // handled.
        assertEquals(reset.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());

        Intent back = shadowOf(reset).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        logIn(again, "ramesh@example.com", "ramesh123");
        // The old password is now refused and the user id stays empty, showing the change replaced
        // it.
        assertEquals(again.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", Utility.getuserid(again));
        logIn(again, "ramesh@example.com", "newpass1");
        // "1" is the seeded user's id, stored once the new password signs in.
        assertEquals("1", Utility.getuserid(again));
    }

    @Test
    public void wrongOtpShowsTheError() throws Exception {
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class).setup().get();
        type(otp.getWindow().getDecorView(), R.id.etotp, "54321");
        otp.findViewById(R.id.bconfirm).performClick();

        // The wait is on the error label becoming visible; String.valueOf then turns the field's
        // error into text, giving "null" instead of throwing if none was set.
        Backend.await(() -> otp.findViewById(R.id.tvotperror).getVisibility() == View.VISIBLE);
        assertEquals(otp.getString(R.string.this_is_not_valid),
                String.valueOf(((EditText) otp.findViewById(R.id.etotp)).getError()));
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void mismatchAndUnknownUserAreRefused() throws Exception {
        NewPasswordActivity reset = Robolectric.buildActivity(NewPasswordActivity.class).setup().get();
        View form = reset.getWindow().getDecorView();
        type(form, R.id.etmail, "nobody@example.com");
        type(form, R.id.etpassword, "newpass1");
        type(form, R.id.etconfirmpassword, "newpass2");
        reset.findViewById(R.id.bsubmit).performClick();
        // No await here: the mismatch is refused within the click, with the error set and the
        // progress view still gone.
        assertEquals(reset.getString(R.string.password_does_not_match),
                String.valueOf(((EditText) reset.findViewById(R.id.etconfirmpassword)).getError()));
        assertEquals(View.GONE, reset.findViewById(R.id.new_password_progress).getVisibility());

        type(form, R.id.etconfirmpassword, "newpass1");
        reset.findViewById(R.id.bsubmit).performClick();
        // No toast was shown earlier in this test, so the first one to appear is the reply to the
        // unknown user.
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(reset.getString(R.string.sorry_we_can_not_process), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reset).getNextStartedActivity());
    }
}
