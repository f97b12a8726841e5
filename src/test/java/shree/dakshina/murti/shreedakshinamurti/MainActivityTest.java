/*
 * Drives MainActivity through Robolectric without starting the backend. It checks that the
 * navigation drawer's header name and menu items follow the sign-in state stored through Utility
 * before launch. It also checks that picking a language in the drawer dialog stores a code and
 * relaunches the activity in that language, and that back asks for confirmation before sending the
 * user to the launcher. Two static helpers reach the drawer's menu and the views of its first
 * header.
 */
package shree.dakshina.murti.shreedakshinamurti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shree.dakshina.murti.shreedakshinamurti.help.Utility;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Menu visibility is read straight from the NavigationView, so the drawer never has to be
     * opened.
     */
    private static Menu menu(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * The drawer has its header at index 0, and the name and profile views are found inside it.
     */
    private static TextView header(MainActivity activity, int id) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    @Test
    public void guestSeesGuestHeaderAndRegisterLogin() {
        // extras other than "hello" (as a shortcut may carry) set the screen up the same
        Intent intent = new Intent(app, MainActivity.class).putExtra("source", "shortcut");
        // Without the "hello" extra this launch starts no banner download, so the test needs no
        // server.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertEquals("Guest", header(activity, R.id.tvname).getText().toString());
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.nav_register).isVisible());
        assertTrue(menu.findItem(R.id.nav_login).isVisible());
        assertFalse(menu.findItem(R.id.nav_my_profile).isVisible());
        assertFalse(menu.findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void signedInUserSeesNameProfilePromptAndLogout() {
        // The id and name are stored before the activity is built, because the drawer is set up
        // for the stored user during setup().
        Utility.setuserid(app, "1");
        Utility.setusername(app, "Ramesh Kulkarni");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Ramesh Kulkarni", header(activity, R.id.tvname).getText().toString());
        // Visibility is read from the parent of the prompt text, so this checks the container that
        // holds the prompt and not the text view itself.
        assertEquals(View.VISIBLE, ((View) header(activity, R.id.tvprofilefill).getParent()).getVisibility());
        Menu menu = menu(activity);
        assertFalse(menu.findItem(R.id.nav_register).isVisible());
        assertFalse(menu.findItem(R.id.nav_login).isVisible());
        assertTrue(menu.findItem(R.id.nav_my_profile).isVisible());
        assertTrue(menu.findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void changingLanguageFromDrawerRelaunchesInHindi() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the listener directly, which skips opening the drawer and tapping the item.
        activity.onNavigationItemSelected(menu(activity).findItem(R.id.nav_chaange_language));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the language list is the entry whose choice stores "hi", as the next
        // assertion confirms. A null view is enough because the list's item-click listener is what
        // gets called.
        dialog.getListView().performItemClick(null, 1, 1);

        assertEquals("hi", Utility.gettempLanguagecode(app));
        // The activity starts a new MainActivity instead of recreating itself. Building one from
        // that intent shows whether the stored code takes effect on launch.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The thought item's title in the relaunched drawer must now be the Hindi string.
        assertEquals("दैनिक विचार", menu(relaunched).findItem(R.id.nav_thought).getTitle().toString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back must only show the dialog, so the activity is asserted not to be finishing.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted. The started intent carries CATEGORY_HOME,
        // which sends the user to the launcher.
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
