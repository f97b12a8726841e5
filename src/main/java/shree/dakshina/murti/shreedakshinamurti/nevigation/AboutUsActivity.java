/*
 * onCreate applies the chosen locale, inflates layout() and, when online, runs PostClass against
 * url(). PostClass posts an empty JSON object and, when the status is "1", passes the parsed
 * response to show(). layout(), url() and show() are package-private hooks a subclass overrides,
 * and hindiOr chooses a field's "_hindi" variant. Progress toggling follows the updatedata and
 * pendingupdate pattern tied to onPause and onResume, and background failures toast
 * message_to_show on the UI thread.
 */
package shree.dakshina.murti.shreedakshinamurti.nevigation;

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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.ConnectionStatus;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

/**
 * Shows the about text fetched from the about service, in Hindi when Hindi is chosen and a Hindi
 * text is given. Back and Up go to MainActivity. ContactUsActivity is the same screen for the
 * contact service: it gives its own layout, call and show().
 */
public class AboutUsActivity extends AppCompatActivity {

    ProgressBar progress;
    View form;
    TextView tvabout;
    /**
     * True from onResume until onPause; showprogress and hideprogress change views only while it
     * is set.
     */
    boolean updatedata = true;
    /** The view change that came in while paused; onResume makes it. */
    Runnable pendingupdate;
    String message_to_show = "";

    private Runnable maketoast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(AboutUsActivity.this, message_to_show, Toast.LENGTH_LONG).show();
        }
    };

    private Runnable showprogress = new Runnable() {
        @Override
        public void run() {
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
                // The hide is stored so onResume can run it; a show that comes while paused is
                // dropped.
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
        // layout() is called here so a subclass's layout is used. That layout must contain the
        // progress and form ids, which the progress runnables use.
        setContentView(layout());

        progress = (ProgressBar) findViewById(R.id.progress);
        form = findViewById(R.id.form);
        tvabout = (TextView) findViewById(R.id.tvabout);
        if (new ConnectionStatus(AboutUsActivity.this).isconnected()) {
            new PostClass().execute(url());
        } else {
            new AlertDialog.Builder(AboutUsActivity.this).setMessage(getString(R.string.you_are_offline)).setCancelable(true)
                    .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            startActivity(new Intent(AboutUsActivity.this, MainActivity.class));
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                            // getClass() makes Try again restart the same subclass that is
                            // running, not always AboutUsActivity.
                            startActivity(new Intent(AboutUsActivity.this, AboutUsActivity.this.getClass()));
                        }
                    }).create().show();
        }
    }

    int layout() {
        return R.layout.activity_about_us;
    }

    String url() {
        return Utility.URL_ABOUT_US;
    }

    /** Shows the answer of the call. */
    void show(JSONObject jsonObject) {
        // Each entry overwrites tvabout, so the last entry's text is what remains. A missing
        // "about" array gives null, and the NullPointerException is caught in onPostExecute, which
        // shows the unknown-error toast.
        JSONArray jsonArray = jsonObject.optJSONArray("about");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject about = jsonArray.optJSONObject(i);
            tvabout.setText(hindiOr(about, "about_content"));
        }
    }

    /** The field's Hindi text when Hindi is chosen and one is given, else the field itself. */
    String hindiOr(JSONObject object, String field) {
        // Example: the field "about_content" reads "about_content_hindi". That text is returned
        // when the language is "hi" and it is not empty; otherwise "about_content" is returned.
        String hindi = Utility.checknull(object.optString(field + "_hindi"));
        if (Utility.gettempLanguagecode(AboutUsActivity.this).equalsIgnoreCase("hi") && !hindi.equalsIgnoreCase("")) {
            return hindi;
        }
        return Utility.checknull(object.optString(field));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the pending runnable runs, so hideprogress takes its visible
        // branch instead of storing itself again.
        updatedata = true;
        if (pendingupdate != null) {
            pendingupdate.run();
            pendingupdate = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From now until onResume, a hide is stored and a show is dropped.
        updatedata = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up starts MainActivity and finishes this screen, instead of returning to the
                // screen before.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // super already finishes this activity; MainActivity is then started on top.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void dolocal(Context context) {
        // Sets the default locale and updates the base context's resources from the stored
        // language code.
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Posts to the screen's service. result stays "" when the call fails; the failure toast is then
     * already shown.
     */
    private class PostClass extends AsyncTask<String, Void, String> {
        private final String TAG = PostClass.class.getSimpleName();
        private String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Already on the UI thread here, so the runnable runs at once.
            runOnUiThread(showprogress);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject postDataParams = new JSONObject();
                // The services are called with an empty JSON object, with no user or language
                // sent.
                String body = Utility.postForm(params[0], postDataParams);
                if (body != null) {
                    result = body;
                } else {
                    message_to_show = getString(R.string.sorry_connection_problem);
                    runOnUiThread(maketoast);
                }
            } catch (Exception e) {
                // A thrown exception is reported as the server not responding, while a null body
                // is reported as a connection problem; the exception itself is not logged.
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Hidden before the result is checked, so the form comes back even when the call
            // failed.
            runOnUiThread(hideprogress);
            result = result.trim();
            Log.d(TAG, "onPostExecute: " + result);
            if (result.equals(""))
                return;
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                    show(jsonObject);
                } else {
                    Utility.maketoast(AboutUsActivity.this, getString(R.string.no_data));
                }
            } catch (Exception e) {
                Utility.maketoast(AboutUsActivity.this, getString(R.string.sorry_unknown_error));
                e.printStackTrace();
            }
        }
    }
}
