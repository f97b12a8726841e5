/*
 * Checks two information screens against Backend, which is started once before these tests and
 * stopped after all of them. The about test waits for the about text to be filled, checks it, then
 * presses back and expects the screen to finish and start the home activity. The contact test
 * stores Hindi as the language code first, then waits for the address and checks address, phone
 * and email together.
 */
package shree.dakshina.murti.shreedakshinamurti.nevigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shree.dakshina.murti.shreedakshinamurti.Backend;
import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

@RunWith(RobolectricTestRunner.class)
public class AboutContactTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    @Test
    public void aboutShowsTheAboutTextAndBackGoesHome() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        TextView text = about.findViewById(R.id.tvabout);
        // The text arrives after setup, so the assertion waits until the view is non-empty;
        // asserting at once would read an empty view.
        Backend.await(() -> text.length() > 0);
        assertEquals("Shree Dakshinamurti ashram is a place of learning, prayer and service.", text.getText().toString());

        // Back is expected to do two things: finish this screen and record a start of the home
        // activity, which shadowOf reads back below.
        about.onBackPressed();
        assertTrue(about.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactShowsTheHindiAddressPhoneAndEmailWhenHindiIsChosen() throws Exception {
        // The language code is stored before the activity is built, so it is already in place
        // during the screen's first setup.
        Utility.settempLanguagecode(RuntimeEnvironment.getApplication(), "hi");
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        TextView address = contact.findViewById(R.id.tvaddress);
        // Only the address is awaited; phone and email are read straight after, so the test relies
        // on them being set no later than the address.
        Backend.await(() -> address.length() > 0);
        assertEquals("श्री दक्षिणामूर्ति आश्रम, 1 नदी मार्ग, पुणे 411001", address.getText().toString());
        assertEquals("020-12345678", ((TextView) contact.findViewById(R.id.tvphone)).getText().toString());
        assertEquals("contact@example.com", ((TextView) contact.findViewById(R.id.tvemail)).getText().toString());
    }
}
