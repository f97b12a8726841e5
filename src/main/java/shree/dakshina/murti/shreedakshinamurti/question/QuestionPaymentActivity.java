/*
 * Loads the text and recording path of one pending row, shows them with the fixed amount, and
 * calls PaymentGateway only when online. The gateway's success callback starts PostClass.
 * PostClass reads any recording into Base64 off the UI thread, posts it, and on status "1" deletes
 * the row before opening the list. showprogress hides the form while the post runs, and
 * hideprogress brings it back. The updatedata flag and pendingupdate defer a hide that arrives
 * while the gateway or anything else has the screen.
 */
package shree.dakshina.murti.shreedakshinamurti.question;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Locale;

import org.json.JSONObject;

import payment.gateway.PaymentGateway;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.Table.TableQuestion;
import shree.dakshina.murti.shreedakshinamurti.help.ConnectionStatus;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

/**
 * Shows the pending question "key_rowid" of TableQuestion and the dakshina for it. Pay asks the
 * payment gateway; once paid the question goes to the server with the transaction id, its pending
 * row is deleted and QuestionListActivity opens. Unpaid, the question stays pending.
 */
public class QuestionPaymentActivity extends AppCompatActivity {

    LinearLayout form;
    ProgressBar progress;
    TextView tvquestion, tvdakshina;
    Button bpay;

    /**
     * Set from the intent extra in onCreate; it stays null if the extra is missing.
     */
    String key_rowid = "";
    /**
     * Both fields default to "", so the audio-only and recording checks still work when no row
     * matches.
     */
    String question_asked = "";
    String question_local_path = "";
    // the same amount QuestionAskText names
    int dakshina = 101;
    boolean updatedata = true;
    /** The view change that came in while paused; onResume makes it. */
    Runnable pendingupdate;
    String message_to_show = "";
    private String TAG = QuestionPaymentActivity.class.getSimpleName();

    private Runnable maketoast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(QuestionPaymentActivity.this, message_to_show, Toast.LENGTH_LONG).show();
        }
    };

    private Runnable showprogress = new Runnable() {
        @Override
        public void run() {
            if (updatedata) {
                progress.setVisibility(View.VISIBLE);
                // The form is hidden while posting, so Pay cannot be pressed again mid-post.
                form.setVisibility(View.GONE);
            }
        }
    };

    private Runnable hideprogress = new Runnable() {
        @Override
        public void run() {
            if (updatedata) {
                progress.setVisibility(View.GONE);
                form.setVisibility(View.VISIBLE);
            } else {
                // Only the latest deferred change is kept for onResume.
                pendingupdate = this;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dolocal(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_question_payment);
        try {
            form = findViewById(R.id.form);
            progress = findViewById(R.id.progress);
            tvquestion = findViewById(R.id.tvquestion);
            tvdakshina = findViewById(R.id.tvdakshina);
            bpay = findViewById(R.id.bpay);

            key_rowid = getIntent().getStringExtra("key_rowid");
            TableQuestion rowdb = new TableQuestion(this);
            rowdb.open();
            // Column 1 is taken as the typed text and column 2 as the local audio path; if no row
            // matches, both stay "".
            Cursor cursor = rowdb.select_all_where_row_id(key_rowid);
            if (cursor.moveToFirst()) {
                question_asked = cursor.getString(1);
                question_local_path = cursor.getString(2);
            }
            cursor.close();
            rowdb.close();

            // Empty text means the question was recorded, so a generic audio label is shown
            // instead.
            tvquestion.setText(question_asked.equalsIgnoreCase("") ? getString(R.string.audio_question) : question_asked);
            tvdakshina.setText(getString(R.string.dakshina_to_pay, dakshina));
            bpay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connectivity check runs before the gateway, so an offline tap never
                    // starts a payment.
                    if (!new ConnectionStatus(QuestionPaymentActivity.this).isconnected()) {
                        Toast.makeText(QuestionPaymentActivity.this, getString(R.string.please_make_sure_you_are_online), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    PaymentGateway.getInstance().pay(QuestionPaymentActivity.this, String.valueOf(dakshina),
                            getString(R.string.ask_question), new PaymentGateway.PaymentListener() {
                                @Override
                                public void onPaymentSuccess(String transactionId, String paymentId) {
                                    // Each successful payment starts a new task carrying its
                                    // transaction id.
                                    new PostClass(transactionId).execute(Utility.URL_ADD_QUESTION);
                                }

                                @Override
                                public void onPaymentFailure(String reason) {
                                    Log.d(TAG, "onPaymentFailure: " + reason);
                                    message_to_show = getString(R.string.payment_not_completed);
                                    // runOnUiThread shows the toast on the UI thread, whichever
                                    // thread the gateway calls back on.
                                    runOnUiThread(maketoast);
                                }
                            });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PostClass extends AsyncTask<String, Void, String> {
        private String result = "";
        private String transcation_id;

        PostClass(String transcation_id) {
            this.transcation_id = transcation_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(showprogress);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String question_audio = "";
                // The file is read only when a recording path exists, so typed questions send
                // question_audio "".
                if (!question_local_path.equalsIgnoreCase("")) {
                    FileInputStream in = new FileInputStream(question_local_path);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The file is read in 8 KB chunks and held whole in memory. Base64 then grows
                    // it by about 4/3, so a 30,000-byte recording becomes 40,000 characters plus
                    // the line breaks Base64.DEFAULT inserts.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    question_audio = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                }
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("user_id", Utility.getuserid(QuestionPaymentActivity.this));
                postDataParams.put("question_text", question_asked);
                postDataParams.put("transcation_id", transcation_id);
                // The log comes before question_audio is added, so the large Base64 string stays
                // out of the log.
                Log.d(TAG, postDataParams.toString());
                postDataParams.put("question_audio", question_audio);
                String body = Utility.postForm(params[0], postDataParams);
                if (body != null) {
                    result = body;
                } else {
                    // No body means the row is not deleted, so the paid question still shows as
                    // pending in the list.
                    runOnUiThread(hideprogress);
                    message_to_show = getString(R.string.sorry_connection_problem);
                    runOnUiThread(maketoast);
                }
            } catch (Exception e) {
                runOnUiThread(hideprogress);
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            result = result.trim();
            Log.d(TAG, "onPostExecute: " + result);
            // On an empty result, doInBackground has already restored the form and shown the
            // toast.
            if (result.length() == 0) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The row is deleted before the list opens, so the new list's onCreate no longer
                // reads it as pending.
                if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                    TableQuestion rowdb = new TableQuestion(QuestionPaymentActivity.this);
                    rowdb.open();
                    rowdb.deleteRow(key_rowid);
                    rowdb.close();
                    startActivity(new Intent(QuestionPaymentActivity.this, QuestionListActivity.class));
                    finish();
                } else {
                    // Any other status brings the form back and keeps the row.
                    runOnUiThread(hideprogress);
                    message_to_show = getString(R.string.sorry_we_can_not_process);
                    runOnUiThread(maketoast);
                }
            } catch (Exception e) {
                runOnUiThread(hideprogress);
                Utility.maketoast(QuestionPaymentActivity.this, getString(R.string.sorry_unknown_error));
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        // the gateway may take the screen while paying; its answer is shown once back here
        updatedata = true;
        super.onResume();
        // This runs after the flag is true, so a deferred hideprogress applies instead of storing
        // itself again.
        if (pendingupdate != null) {
            pendingupdate.run();
            pendingupdate = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes a hideprogress posted while the gateway has the screen wait for
        // onResume.
        updatedata = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up and back both return to the question list.
                startActivity(new Intent(QuestionPaymentActivity.this, QuestionListActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(QuestionPaymentActivity.this, QuestionListActivity.class));
        finish();
    }

    public void dolocal(Context context) {
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
}
