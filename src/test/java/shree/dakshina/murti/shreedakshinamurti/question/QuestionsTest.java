/*
 * Tests the question flow end to end under Robolectric: the home tile, the user's question list,
 * the ask screen with its text and audio tabs, and the payment screen, all against a backend
 * started once per class. A new question is first stored locally as a pending row, whose id
 * travels to the payment screen in the key_rowid extra. Paying through an installed gateway sends
 * the question, clears the pending row and opens the list; a refused payment or a server rejection
 * keeps the row pending. Helpers open screens and wait for the list to load, pop started intents,
 * find rows by their shown text, and seed or read the pending table. Audio tests use Robolectric's
 * recorder and media player shadows.
 */
package shree.dakshina.murti.shreedakshinamurti.question;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import payment.gateway.PaidGateway;
import shree.dakshina.murti.shreedakshinamurti.Backend;
import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.Table.TableQuestion;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;
import shree.dakshina.murti.shreedakshinamurti.model.Question;
import shree.dakshina.murti.shreedakshinamurti.profile.LoginActivity;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
    /**
     * Question text the backend is expected to already hold for user 1, with an answer and no
     * audio.
     */
    private static final String SEEDED = "When should I start my new business?";
    /**
     * Application context used for the stored user id, the local question table, files and
     * permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    /**
     * Removes any gateway a test installed, so a later test that installs none takes the
     * refused-payment path.
     */
    @After
    public void unpaid() {
        PaidGateway.uninstall();
    }

    @Test
    public void tileOpensListOfTheUsersAnsweredQuestions_backGoesHome() throws Exception {
        // Signing in here just means storing a user id; with one present, the tile opens the list
        // instead of the login prompt.
        Utility.setuserid(app, "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlquestion).performClick();
        QuestionListActivity list = openList(next(main, QuestionListActivity.class));

        // The seeded row shows the backend's answer and time, and its play button is hidden
        // because it has no audio.
        View row = rowOf(list, SEEDED);
        assertEquals("Start after the next full moon.", text(row, R.id.tvanswer));
        assertEquals("2025-01-10 09:15:00", text(row, R.id.tvdatetime));
        assertEquals(View.GONE, row.findViewById(R.id.ibquestionplay).getVisibility());

        // Back from the list starts the home screen.
        list.onBackPressed();
        next(list, MainActivity.class);
    }

    @Test
    public void guestTappingTheTileIsOfferedLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlquestion).performClick();

        // With no stored user id, the tile shows a dialog and starts nothing until the user
        // agrees.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.please_login_to_see_question),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        next(main, LoginActivity.class);
    }

    @Test
    public void textQuestionRefusedWhenEmpty_storedPendingWhenFilled() throws Exception {
        Utility.setuserid(app, "1");
        QuestionListActivity list = openList(new Intent(app, QuestionListActivity.class));
        list.findViewById(R.id.fab).performClick();
        QuestionAskActivity ask = Robolectric.buildActivity(QuestionAskActivity.class,
                next(list, QuestionAskActivity.class)).setup().get();
        // The tab order matters to the tests: text is at index 0 and audio at index 1.
        TabLayout tabs = ask.findViewById(R.id.tabs);
        assertEquals("Text", tabs.getTabAt(0).getText().toString());
        assertEquals("Audio", tabs.getTabAt(1).getText().toString());

        View form = fragment(ask, QuestionAskText.class).getView();
        EditText etquestion = form.findViewById(R.id.etquestion);
        // An empty submit sets the required-field error, starts no payment screen and stores no
        // pending row.
        form.findViewById(R.id.bsubmit).performClick();
        assertEquals(ask.getString(R.string.error_field_required), etquestion.getError().toString());
        assertNull(shadowOf(ask).getNextStartedActivity());
        assertEquals(0, pendingCount());

        etquestion.setText("Will my son pass his exams?");
        form.findViewById(R.id.bsubmit).performClick();
        // Filled text is stored as a pending row with an empty audio path, and the payment screen
        // receives that row's id.
        String[] row = pending(next(ask, QuestionPaymentActivity.class).getStringExtra("key_rowid"));
        assertArrayEquals(new String[]{"Will my son pass his exams?", ""}, row);
    }

    @Test
    public void audioQuestionRecordedAfterTheGrant_storedPendingWithItsFile_refusedWithoutRecording() throws Exception {
        QuestionAskActivity ask = Robolectric.buildActivity(QuestionAskActivity.class).setup().get();
        QuestionAskAudio audio = fragment(ask, QuestionAskAudio.class);
        View view = audio.getView();
        View submit = view.findViewById(R.id.bsubmit);
        // Without a recording, submit only shows a toast.
        submit.performClick();
        assertEquals(ask.getString(R.string.please_record_first_to_submit_question), ShadowToast.getTextOfLatestToast());

        // Record asks first; Android answers the activity that asked
        view.findViewById(R.id.brecordstart).performClick();
        PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity with the
        // request-permissions action. Popping it here keeps the later null check on started
        // activities meaningful.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(ask).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        // The grant is set on the application and then delivered to the activity, which leads to
        // the granted toast.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(ask.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());

        // Granting alone records nothing, so submit is still refused and nothing is stored.
        submit.performClick();
        assertEquals(ask.getString(R.string.please_record_first_to_submit_question), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ask).getNextStartedActivity());
        assertEquals(0, pendingCount());

        view.findViewById(R.id.brecordstart).performClick();
        // the recorder is a device: write the file it would have written
        String path = shadowOf(audio.mediaRecorder).getOutputPath();
        // Puts a small file at the recorder's output path, so a file exists there when stop and
        // submit run.
        write(new File(path), new byte[]{1, 2, 3});
        view.findViewById(R.id.brecordstop).performClick();
        submit.performClick();
        String[] row = pending(next(ask, QuestionPaymentActivity.class).getStringExtra("key_rowid"));
        // The audio question is stored with empty text and the recording's path.
        assertArrayEquals(new String[]{"", path}, row);

        // back on the form, the next recording goes to a file of its own
        view.findViewById(R.id.brecordstart).performClick();
        // A fresh start picks a different output path, so the recording already submitted keeps
        // its file.
        assertNotEquals(path, shadowOf(audio.mediaRecorder).getOutputPath());
    }

    @Test
    public void audioPlaybackRunsToTheEndOfTheClip_anUnreadableRecordingLeavesRecordReady() throws Exception {
        // Permissions are granted up front, so the first record tap records without asking.
        shadowOf(app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        QuestionAskActivity ask = Robolectric.buildActivity(QuestionAskActivity.class).setup().get();
        QuestionAskAudio audio = fragment(ask, QuestionAskAudio.class);
        View view = audio.getView();
        View record = view.findViewById(R.id.brecordstart);

        // the player can't read the recording
        record.performClick();
        String path = shadowOf(audio.mediaRecorder).getOutputPath();
        view.findViewById(R.id.brecordstop).performClick();
        // No media info is registered for this path yet, so the shadow player cannot load the
        // clip; playback stays off and record stays enabled.
        view.findViewById(R.id.bplaypause).performClick();
        assertFalse(audio.ISPLAYING);
        assertTrue(record.isEnabled());

        // a clip of 2.5 s plays for 2.5 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2500, 0));
        view.findViewById(R.id.bplaypause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        assertTrue(audio.ISPLAYING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(audio.ISPLAYING);
    }

    @Test
    public void refusedPaymentKeepsQuestionPendingAndSendsNothing() throws Exception {
        Utility.setuserid(app, "1");
        // Seeds the pending row directly, skipping the ask screen.
        String rowid = insertPending("Is this year good for travel?", "");
        QuestionPaymentActivity pay = openPayment(rowid);
        assertEquals("Is this year good for travel?", text(pay.findViewById(R.id.form), R.id.tvquestion));
        // The screen shows the dakshina as 101 rupees; the paid test expects the gateway to
        // receive "101".
        assertEquals("Dakshina to pay: ₹ 101", text(pay.findViewById(R.id.form), R.id.tvdakshina));

        // No gateway is installed, so after the looper runs the tap ends in the not-completed
        // toast and starts nothing.
        pay.findViewById(R.id.bpay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pay.getString(R.string.payment_not_completed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(1, pendingCount());

        // Back from payment starts the list.
        pay.onBackPressed();
        QuestionListActivity list = openList(next(pay, QuestionListActivity.class));
        // The adapter holds no server Question with this text, yet the row is shown from the
        // pending table under the awaiting-payment label. Tapping it reopens payment for the same
        // row id.
        assertNull(sent(list, "Is this year good for travel?"));
        View row = rowOf(list, "Is this year good for travel?");
        assertEquals(list.getString(R.string.awaiting_payment), text(row, R.id.tvanswer));
        row.performClick();
        assertEquals(rowid, next(list, QuestionPaymentActivity.class).getStringExtra("key_rowid"));
    }

    @Test
    public void paidQuestionIsSentWithTheTransactionIdThenListed() throws Exception {
        Utility.setuserid(app, "1");
        // With the gateway installed, payment succeeds and carries the gateway's transaction id.
        PaidGateway.install();
        final QuestionPaymentActivity pay = openPayment(insertPending("Which gemstone suits me?", ""));
        pay.findViewById(R.id.bpay).performClick();
        Backend.await(() -> shadowOf(pay).peekNextStartedActivity() != null);

        // The gateway receives the amount as the string "101", and the pending table is emptied
        // once the question is sent.
        assertEquals("101", PaidGateway.lastAmount);
        assertEquals(0, pendingCount());
        QuestionListActivity list = openList(next(pay, QuestionListActivity.class));
        // The server's copy carries the gateway's transaction id in transcation_id.
        assertEquals(PaidGateway.TRANSACTION_ID, sent(list, "Which gemstone suits me?").transcation_id);
        assertEquals(list.getString(R.string.awaiting_answer), text(rowOf(list, "Which gemstone suits me?"), R.id.tvanswer));
    }

    @Test
    public void paidAudioQuestionUploadsTheRecording() throws Exception {
        Utility.setuserid(app, "1");
        PaidGateway.install();
        // The content includes a newline and the characters '+', '/' and '=', so the byte-for-byte
        // check below catches any re-encoding on the way.
        byte[] recording = "#!AMR\n recorded bytes + / =".getBytes("UTF-8");
        File file = new File(app.getFilesDir(), "ABCDEFGHIJ.mp3");
        write(file, recording);
        final QuestionPaymentActivity pay = openPayment(insertPending("", file.getAbsolutePath()));
        // An audio question has empty text, so the payment form shows the audio label instead.
        assertEquals(pay.getString(R.string.audio_question), text(pay.findViewById(R.id.form), R.id.tvquestion));
        pay.findViewById(R.id.bpay).performClick();
        Backend.await(() -> shadowOf(pay).peekNextStartedActivity() != null);

        QuestionListActivity list = openList(next(pay, QuestionListActivity.class));
        View row = rowOf(list, pay.getString(R.string.audio_question));
        // Rows with audio show their play button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ibquestionplay).getVisibility());
        Question sent = sent(list, "");
        // question_audio is a URL; the bytes read from it must equal the uploaded recording.
        assertArrayEquals(recording, read(sent.question_audio));
    }

    @Test
    public void paidButRefusedByTheServerStaysPending() throws Exception {
        // User "999" is expected to be unknown to the backend, so the paid question is refused;
        // the test waits for the refusal toast instead of a new screen.
        Utility.setuserid(app, "999");
        PaidGateway.install();
        final QuestionPaymentActivity pay = openPayment(insertPending("Who am I?", ""));
        pay.findViewById(R.id.bpay).performClick();
        final String refused = pay.getString(R.string.sorry_we_can_not_process);
        Backend.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        // Nothing is started, the row stays pending and the form stays visible, so the user can
        // try again.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(1, pendingCount());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.form).getVisibility());
    }

    // ---- helpers ----

    private QuestionListActivity openList(Intent intent) throws Exception {
        // The list loads asynchronously and counts as ready once its progress view is gone.
        final QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class, intent).setup().get();
        Backend.await(() -> list.findViewById(R.id.progress).getVisibility() == View.GONE);
        return list;
    }

    private QuestionPaymentActivity openPayment(String rowid) {
        // Payment opens straight from a pending row id, as a list tap or the ask screen would
        // start it.
        Intent intent = new Intent(app, QuestionPaymentActivity.class).putExtra("key_rowid", rowid);
        return Robolectric.buildActivity(QuestionPaymentActivity.class, intent).setup().get();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Pops the next started intent, so a second call returns the following one or null, and
        // checks its target class.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        // Idling first lets pending fragment transactions commit, so the tab fragments are
        // attached before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row (pending or sent) whose question shows text. */
    private static View rowOf(QuestionListActivity list, String text) {
        ListView listView = list.findViewById(R.id.list_question);
        // Lays out the adapter's rows as children of the list view; only those laid-out children
        // are searched.
        shadowOf(listView).populateItems();
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (text.equals(text(listView.getChildAt(i), R.id.tvquestion))) {
                return listView.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The question the server gave back with that text, or null. */
    private static Question sent(QuestionListActivity list, String questionText) {
        ListView listView = list.findViewById(R.id.list_question);
        // Walks adapter items rather than views and considers only Question items, which come from
        // the server.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof Question && ((Question) item).question_text.equals(questionText)) {
                return (Question) item;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String insertPending(String text, String path) {
        TableQuestion table = new TableQuestion(app).open();
        // insertData takes the text, the audio path and a time, and returns the new row id as a
        // long.
        long rowid = table.insertData(text, path, "2025-02-01 10:00:00");
        table.close();
        return String.valueOf(rowid);
    }

    private int pendingCount() {
        TableQuestion table = new TableQuestion(app).open();
        Cursor cursor = table.return_all_pending_question();
        int count = cursor.getCount();
        cursor.close();
        table.close();
        return count;
    }

    /** The pending row's question text and audio path. */
    private String[] pending(String rowid) {
        TableQuestion table = new TableQuestion(app).open();
        Cursor cursor = table.select_all_where_row_id(rowid);
        assertTrue(cursor.moveToFirst());
        // Columns 1 and 2 hold the text and audio path, in the order insertData takes them.
        String[] row = {cursor.getString(1), cursor.getString(2)};
        cursor.close();
        table.close();
        return row;
    }

    private static void write(File file, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    private static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the stream in 4096-byte chunks until read returns -1.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
