/*
 * Checks the language choice screen on first and later launches. On first run, tapping Hindi
 * stores "hi", clears the first-time flag, finishes the screen and starts home, and home built
 * from that same intent shows a Hindi menu title. When the first-time flag is already false, the
 * screen at once starts home with a "hello" extra and finishes, without any tap.
 */
package shree.dakshina.murti.shreedakshinamurti.nevigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectTest {

    @Test
    public void firstRunChoosingHindiOpensHomeInHindi() {
        LanguageSelect activity = Robolectric.buildActivity(LanguageSelect.class).setup().get();
        // The tap alone must store the code, clear the flag, finish and start home; the assertions
        // below check all four.
        activity.findViewById(R.id.tvhindi).performClick();

        assertEquals("hi", Utility.gettempLanguagecode(activity));
        assertFalse(Utility.getisfirstime(activity));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Home is built from the exact intent the language screen started, so any extras it
        // carries reach home as they would in the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("दैनिक राशिफल", nav.getMenu().findItem(R.id.nav_horoscop).getTitle().toString());
    }

    @Test
    public void laterLaunchGoesStraightHomeWithHello() {
        // With the flag false before the screen is built, setup alone must take the later-launch
        // path.
        Utility.setisfirstime(org.robolectric.RuntimeEnvironment.getApplication(), false);
        LanguageSelect activity = Robolectric.buildActivity(LanguageSelect.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hello", next.getStringExtra("hello"));
        assertTrue(activity.isFinishing());
    }
}
