/*
 * Signs the seeded user in through the login screen, builds home from the intent login started,
 * and picks a drawer item there. My profile then shows each stored field with its label. Logout,
 * confirmed through the alert's positive button, clears the stored id and name, empties the user
 * table and the pending questions, and home built from the next intent shows the guest name in the
 * drawer header.
 */
package shree.dakshina.murti.shreedakshinamurti.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static shree.dakshina.murti.shreedakshinamurti.profile.LoginActivityTest.signInSeededUser;
import static shree.dakshina.murti.shreedakshinamurti.profile.LoginActivityTest.tapPositive;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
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
import shree.dakshina.murti.shreedakshinamurti.Table.TableQuestion;
import shree.dakshina.murti.shreedakshinamurti.Table.TableUser;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

@RunWith(RobolectricTestRunner.class)
public class MyProfileAndLogoutTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    /** Signs the seeded user in, then picks the drawer item on the home screen login went to. */
    private static MainActivity homeAfterPicking(int item) throws Exception {
        // Home is built from login's own intent, so it starts signed in; each call signs in
        // afresh.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signInSeededUser()).setup().get();
        // The drawer's selection handler is called directly with the chosen item.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return main;
    }

    private static String text(Activity activity, int id) {
        // Reads the current text of the TextView with the given id as a plain String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void myProfileShowsTheStoredUser() throws Exception {
        MainActivity main = homeAfterPicking(R.id.nav_my_profile);
        MyProfile profile = Robolectric.buildActivity(MyProfile.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // Each line is a label followed by the value sign-in stored for the seeded user.
        assertEquals("Ramesh Kulkarni", text(profile, R.id.tvname));
        assertEquals("E-mail: ramesh@example.com", text(profile, R.id.tvemail));
        assertEquals("Mobile number: 9876543210", text(profile, R.id.tvphone));
        assertEquals("Address: 12 Temple Road", text(profile, R.id.tvaddress));
        assertEquals("City: Pune", text(profile, R.id.tvcity));
        assertEquals("Sex: Male", text(profile, R.id.tvsex));
        assertEquals("Date of birth: 1980-05-14", text(profile, R.id.tvdob));
        assertEquals("Time of birth: 06:30", text(profile, R.id.tvbirthtime));
        assertEquals("Place of birth: Pune", text(profile, R.id.tvbirthplace));
        assertEquals("Zodiac sign: Leo", text(profile, R.id.tvzodiac));
    }

    @Test
    public void logoutFromDrawerClearsSessionAndBothTables() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A question row is stored before sign-in, so the zero count further down shows logout
        // removed it.
        TableQuestion questions = new TableQuestion(app).open();
        questions.insertData("When should I travel?", "", "2025-01-10 10:00:00");
        questions.close();

        MainActivity main = homeAfterPicking(R.id.nav_logout);
        // Logout waits for confirmation; tapPositive confirms and runs the posted work before the
        // checks.
        tapPositive();

        assertEquals("", Utility.getuserid(app));
        assertEquals("", Utility.getusername(app));
        TableUser users = new TableUser(app).open();
        Cursor userRows = users.select_all();
        assertEquals(0, userRows.getCount());
        userRows.close();
        users.close();
        // The same TableQuestion object is reopened after its earlier close and reused for the
        // check.
        questions.open();
        Cursor questionRows = questions.return_all_pending_question();
        assertEquals(0, questionRows.getCount());
        questionRows.close();
        questions.close();
        // Home is built from the intent logout started, so it starts in the signed-out state.
        MainActivity guest = Robolectric.buildActivity(MainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView name = ((NavigationView) guest.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tvname);
        // "Guest" is the drawer name expected once no user is stored.
        assertEquals("Guest", name.getText().toString());
    }
}
