/*
 * Exercises DonateActivity against the local backend server, started once for the class. The tests
 * cover the item spinner with its prices and texts, the Hindi texts, minimum-amount checks, unpaid
 * and paid payments, the login offer shown to guests, navigation with up and back, and the offline
 * dialog. A payment goes through PaymentGateway's current instance. Only one test installs
 * PaidGateway, which answers success on the main looper, and @After puts the plain gateway back
 * after every test. The helpers open, choose and donate drive the screen and idle the main looper,
 * so each assertion sees the result of the step before it.
 */
package shree.dakshina.murti.shreedakshinamurti.donation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import payment.gateway.PaidGateway;
import shree.dakshina.murti.shreedakshinamurti.Backend;
import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;
import shree.dakshina.murti.shreedakshinamurti.profile.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    @After
    public void unpaidGatewayAgain() {
        // Put back after every test, so a paid gateway installed by one test never answers
        // payments in a later one.
        PaidGateway.uninstall();
    }

    /** Starts the screen with the intent given and waits for its items (and my donations when signed in). */
    private static DonateActivity open(Intent intent) throws Exception {
        DonateActivity a = Robolectric.buildActivity(DonateActivity.class, intent).setup().get();
        // The amount field is filled with the first item's price only after the items arrive, so
        // non-empty text means loading has finished.
        Backend.await(() -> amount(a).getText().length() > 0);
        // An empty user id means a guest, whose donation list is never loaded. A signed-in user's
        // list is loaded, so the helper also waits until it shows rows or the no-donation view is
        // visible.
        if (!Utility.getuserid(a).isEmpty()) {
            Backend.await(() -> myDonations(a).getCount() > 0 || a.findViewById(R.id.tvnodonation).getVisibility() == View.VISIBLE);
        }
        return a;
    }

    private DonateActivity open() throws Exception {
        return open(new Intent(app, DonateActivity.class));
    }

    private static EditText amount(DonateActivity a) {
        return a.findViewById(R.id.etamount);
    }

    private static ListView myDonations(DonateActivity a) {
        return a.findViewById(R.id.list_my_donation);
    }

    private static String text(DonateActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text the given view of row i of my donations shows. */
    private static String row(ListView list, int i, int id) {
        // Passing null as the convertView makes the adapter build a fresh row, so the text shown
        // is for row i alone.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    private static void choose(DonateActivity a, int position) {
        ((Spinner) a.findViewById(R.id.spitem)).setSelection(position);
        // Idling lets the spinner's selection listener run, and that listener updates the amount
        // and description.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void donate(DonateActivity a, String value) {
        amount(a).setText(value);
        a.findViewById(R.id.bdonate).performClick();
        // Idling runs any work the click posted, such as PaidGateway's success callback, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void donateButtonListsItemsAndChoosingOneSetsItsPriceAsAmount() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ibdonate).performClick();
        // The home screen's donate button started DonateActivity, and the test opens it with that
        // exact intent.
        DonateActivity a = open(shadowOf(main).getNextStartedActivity());

        Spinner items = a.findViewById(R.id.spitem);
        assertEquals(3, items.getCount());
        assertEquals("Annadan", items.getItemAtPosition(0));
        assertEquals("Gau seva", items.getItemAtPosition(1));
        assertEquals("Vidya daan", items.getItemAtPosition(2));
        // The first item is selected on load, so its price of 101 is already in the field.
        assertEquals("101", amount(a).getText().toString());
        assertEquals("Food for devotees for one day", text(a, R.id.tvdiscription));

        // Choosing position 2 replaces the amount with that item's price, 501, and shows its
        // description.
        choose(a, 2);
        assertEquals("501", amount(a).getText().toString());
        assertEquals("Books for students", text(a, R.id.tvdiscription));
    }

    @Test
    public void hindiChosenShowsHindiNameAndDescription() throws Exception {
        // The language code is stored before open(), so the item names and descriptions load in
        // Hindi.
        Utility.settempLanguagecode(app, "hi");
        DonateActivity a = open();

        Spinner items = a.findViewById(R.id.spitem);
        assertEquals("गौ सेवा", items.getItemAtPosition(1));
        assertEquals("एक दिन भक्तों के लिए भोजन", text(a, R.id.tvdiscription));
    }

    @Test
    public void amountBelowPriceOrEmptyIsRefusedBeforeAnyPayment() throws Exception {
        Utility.setuserid(app, "1");
        DonateActivity a = open();
        // Item 1 has price 251, so 250 is one below the minimum and is refused with an error on
        // the field.
        choose(a, 1);

        donate(a, "250");
        assertEquals("Minimum amount is 251", amount(a).getError().toString());
        // Empty input gets the required-field error instead of the minimum-amount error.
        donate(a, "");
        assertEquals("This field is required", amount(a).getError().toString());
        // the unpaid stand-in would have said the payment was not completed
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidSaysSoAndRecordsNothing() throws Exception {
        Utility.setuserid(app, "1");
        DonateActivity a = open();
        // The count is taken from the server's list before paying, so the test holds however many
        // donations the server already has.
        int before = myDonations(a).getCount();

        donate(a, "101");
        assertEquals("The payment was not completed. Nothing was recorded.", ShadowToast.getTextOfLatestToast());

        // Reopening reloads the list from the server. An equal count shows the failed payment
        // recorded nothing.
        DonateActivity again = open();
        assertEquals(before, myDonations(again).getCount());
    }

    @Test
    public void paidDonationIsRecordedAndShownInMyDonations() throws Exception {
        // Installed before open(), so the donate click goes to the gateway that reports success.
        PaidGateway.install();
        Utility.setuserid(app, "1");
        DonateActivity a = open();
        ListView list = myDonations(a);
        int before = list.getCount();
        choose(a, 1);
        assertEquals("251", amount(a).getText().toString());

        // 300 is at least the price of 251, so the payment proceeds. The success answer makes the
        // app record the donation, and the list gains one row once the server replies.
        donate(a, "300");
        Backend.await(() -> list.getCount() == before + 1);
        assertEquals("Thank you for your donation.", ShadowToast.getTextOfLatestToast());
        // The new donation is expected at row 0, the top of the list.
        assertEquals("Gau seva", row(list, 0, R.id.tvitem));
        assertEquals("Amount: 300", row(list, 0, R.id.tvamount));
        // The row's date, with the "Date:" label removed, must equal today's date in dd-MMM-yyyy
        // form.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), row(list, 0, R.id.tvdatetime).replace("Date:", "").trim());
        // Only the prefix is checked, so any transaction id that starts with the test prefix
        // passes.
        assertTrue(row(list, 0, R.id.tvtransaction).startsWith("Transaction id: TXN-TEST-"));
    }

    @Test
    public void guestIsOfferedLoginThatComesBackHere() throws Exception {
        DonateActivity a = open();
        // A guest sees neither the my-donations heading nor the list.
        assertEquals(View.GONE, a.findViewById(R.id.tvmydonation).getVisibility());
        assertEquals(View.GONE, myDonations(a).getVisibility());

        donate(a, "101");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please login to donate.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button starts LoginActivity and finishes this screen, which the next
        // assertions check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent toLogin = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(a.isFinishing());

        // The login is built from the intent the donate screen sent, so the intent tells it where
        // to return.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.etmail)).setText("ramesh@example.com");
        ((EditText) login.findViewById(R.id.etpassword)).setText("ramesh123");
        login.findViewById(R.id.blogin).performClick();
        // Login finishes only after the server accepts the credentials. Backend.await idles the
        // main looper until that happens.
        Backend.await(() -> login.isFinishing());
        // After a successful login, the login screen goes back to DonateActivity.
        assertEquals(DonateActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upAndBackGoHome() throws Exception {
        DonateActivity a = open();
        // Up is the android.R.id.home menu item. It starts MainActivity and finishes this screen.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        DonateActivity b = open();
        // Back goes to MainActivity the same way.
        b.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineOffersHomeOrTryAgain() {
        // With no active network the activity treats the device as offline, so the test builds it
        // directly, because open() would wait for items that never load.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DonateActivity a = Robolectric.buildActivity(DonateActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You are offline. Please check your internet connection.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button of the offline dialog leads to MainActivity, while the other choice
        // is to try again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
