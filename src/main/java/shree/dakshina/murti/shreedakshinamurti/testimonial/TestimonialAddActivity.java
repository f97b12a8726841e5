/*
 * Collects testimonial text, checks it through Utility.checkinput, and when online posts it with
 * the user id in a background PostClass. Offline, a dialog offers MainActivity or a restart of
 * this screen. showprogress hides the form while the post runs, and hideprogress restores it. Both
 * check updatedata: while paused, a show is dropped and a hide waits in pendingupdate until
 * onResume. Up and back both lead to TestimonialActivity.
 */
package shree.dakshina.murti.shreedakshinamurti.testimonial;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONObject;

import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.ConnectionStatus;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

/**
 * Lets the signed-in user write a testimonial and sends it with the user id. On success it goes
 * back to TestimonialActivity, where the new one is listed.
 */
public class TestimonialAddActivity extends AppCompatActivity {

    ProgressBar progress;
    LinearLayout form;
    EditText ettestimonial;
    Button bsubmit;
    /**
     * True from creation until onPause and again after onResume.
     */
    boolean updatedata = true;
    /** The view change that came in while paused; onResume makes it. */
    Runnable pendingupdate;
    /**
     * PostClass writes this before posting maketoast, which reads it on the UI thread.
     */
    String message_to_show = "";

    private Runnable maketoast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(TestimonialAddActivity.this, message_to_show, Toast.LENGTH_LONG).show();
        }
    };

    private Runnable showprogress = new Runnable() {
        @Override
        public void run() {
            // While paused, the show is dropped rather than deferred.
            if (updatedata) {
                progress.setVisibility(View.VISIBLE);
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
                // onResume replays this once the screen is visible again.
                pendingupdate = this;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so the layout's strings use it.
        dolocal(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_testimonial_add);

        progress = (ProgressBar) findViewById(R.id.progress);
        form = (LinearLayout) findViewById(R.id.form);
        ettestimonial = (EditText) findViewById(R.id.ettestimonial);
        bsubmit = (Button) findViewById(R.id.bsubmit);
        bsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read once per tap and given to PostClass, so edits made during the
                // post do not change what is sent.
                String content = ettestimonial.getText().toString();
                // checkinput gets both the field and its text; a false result ends the tap before
                // any network work.
                if (!Utility.checkinput(TestimonialAddActivity.this, ettestimonial, content))
                    return;
                if (new ConnectionStatus(TestimonialAddActivity.this).isconnected()) {
                    // Each tap builds a new task, because an AsyncTask instance can be executed
                    // only once.
                    new PostClass(content).execute(Utility.URL_ADD_TESTIMONIAL);
                } else {
                    new AlertDialog.Builder(TestimonialAddActivity.this).setMessage(getString(R.string.you_are_offline)).setCancelable(true)
                            .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    startActivity(new Intent(TestimonialAddActivity.this, MainActivity.class));
                                    finish();
                                }
                            }).setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Try again finishes this instance and starts a new one, which
                                    // clears the typed text.
                                    finish();
                                    startActivity(new Intent(TestimonialAddActivity.this, TestimonialAddActivity.class));
                                }
                            }).create().show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the replay, so hideprogress applies rather than deferring itself
        // again.
        updatedata = true;
        if (pendingupdate != null) {
            pendingupdate.run();
            pendingupdate = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updatedata = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up and back both go to the testimonial list.
                startActivity(new Intent(this, TestimonialActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, TestimonialActivity.class));
        finish();
    }

    public void dolocal(Context context) {
        // Builds a Locale from the stored language code, makes it the JVM default, and applies it
        // to the base context's resources.
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Posts user_id and content to the add-testimonial service. result stays "" when the call
     * fails; the failure toast is then already shown.
     */
    private class PostClass extends AsyncTask<String, Void, String> {
        private final String TAG = PostClass.class.getSimpleName();
        private String result = "";
        String content;

        PostClass(String content) {
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(showprogress);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("user_id", Utility.getuserid(TestimonialAddActivity.this));
                postDataParams.put("content", content);
                Log.d(TAG, postDataParams.toString());
                // A null body is reported as a connection problem and an exception as the server
                // not responding. Both leave result "", and the progress state is left for
                // onPostExecute.
                String body = Utility.postForm(params[0], postDataParams);
                if (body != null) {
                    result = body;
                } else {
                    message_to_show = getString(R.string.sorry_connection_problem);
                    runOnUiThread(maketoast);
                }
            } catch (Exception e) {
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // hideprogress runs first, so the form returns on every path, including failure, or
            // waits for onResume if the screen is paused.
            runOnUiThread(hideprogress);
            result = result.trim();
            Log.d(TAG, "onPostExecute: " + result);
            // An empty result means the failure toast was already posted from doInBackground.
            if (result.equals(""))
                return;
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only status "1" counts as saved; it thanks the user, opens the testimonial list
                // and finishes this screen.
                if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                    Toast.makeText(TestimonialAddActivity.this, getString(R.string.thank_you_for_the_testimonial), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(TestimonialAddActivity.this, TestimonialActivity.class));
                    finish();
                } else {
                    // Any other status keeps the typed text, so the user can submit again.
                    Utility.maketoast(TestimonialAddActivity.this, getString(R.string.sorry_we_can_not_process));
                }
            } catch (Exception e) {
                Utility.maketoast(TestimonialAddActivity.this, getString(R.string.sorry_unknown_error));
                e.printStackTrace();
            }
        }
    }
}
