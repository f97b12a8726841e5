/*
 * Checks the e-mail or mobile field and a password typed twice, then runs NewPasswordTask. The
 * task posts them as JSON to Utility.URL_FORGOTE_PASSWORD off the UI thread. On status "1" it
 * shows a toast and moves to LoginActivity; any other reply keeps the form open with an error
 * toast. As in LoginActivity, mAuthTask blocks repeat submissions. updatedata and pendingupdate
 * hold back the form's reappearance while the activity is paused, and message_to_show carries the
 * text for maketoast.
 */
package shree.dakshina.murti.shreedakshinamurti.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONObject;

import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.ConnectionStatus;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

/**
 * Sets a new password for the user named by e-mail or mobile number, once OTPActivity has
 * accepted the code, then goes to LoginActivity.
 */
public class NewPasswordActivity extends AppCompatActivity {
    EditText etmail, etpassword, etconfirmpassword;
    Button bsubmit;
    private View new_password_form;
    private View new_password_progress;
    /**
     * Set while a request runs and cleared in onPostExecute; attemptChange ignores taps while it
     * is non-null.
     */
    private NewPasswordTask mAuthTask = null;
    boolean updatedata = true;
    /** The view change that came in while paused; onResume makes it. */
    Runnable pendingupdate;
    String message_to_show = "";

    private Runnable maketoast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(NewPasswordActivity.this, message_to_show, Toast.LENGTH_LONG).show();
        }
    };

    private Runnable showprogress = new Runnable() {
        @Override
        public void run() {
            if (updatedata) {
                new_password_progress.setVisibility(View.VISIBLE);
                new_password_form.setVisibility(View.GONE);
            }
        }
    };

    /**
     * When paused it stores itself in pendingupdate, so onResume shows the form again after a
     * reply that arrived in the background.
     */
    private Runnable hideprogress = new Runnable() {
        @Override
        public void run() {
            if (updatedata) {
                new_password_progress.setVisibility(View.GONE);
                new_password_form.setVisibility(View.VISIBLE);
            } else {
                pendingupdate = this;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so that inflated text uses the stored language.
        dolocal(NewPasswordActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_new_password);
        try {
            new_password_form = findViewById(R.id.new_password_form);
            new_password_progress = findViewById(R.id.new_password_progress);
            etmail = (EditText) findViewById(R.id.etmail);
            etpassword = (EditText) findViewById(R.id.etpassword);
            etconfirmpassword = (EditText) findViewById(R.id.etconfirmpassword);
            bsubmit = (Button) findViewById(R.id.bsubmit);

            bsubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptChange();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The match check runs only after the four field checks pass, and compares the raw strings.
     * For example, "abc123" and "abc123 " do not match, and the error goes on the confirm field.
     */
    private void attemptChange() {
        if (mAuthTask != null) {
            return;
        }
        etmail.setError(null);
        etpassword.setError(null);
        etconfirmpassword.setError(null);
        String mail = etmail.getText().toString().trim();
        String password = etpassword.getText().toString();
        String confirmpassword = etconfirmpassword.getText().toString();

        if (Utility.checkinput(NewPasswordActivity.this, etmail, mail) && Utility.isEmailContactValid(NewPasswordActivity.this, etmail, mail)
                && Utility.checkinput(NewPasswordActivity.this, etpassword, password) && Utility.isPasswordValid(NewPasswordActivity.this, etpassword, password)) {
            if (!password.equals(confirmpassword)) {
                etconfirmpassword.setError(getString(R.string.password_does_not_match));
                etconfirmpassword.requestFocus();
            } else if (new ConnectionStatus(NewPasswordActivity.this).isconnected()) {
                mAuthTask = new NewPasswordTask(mail, password);
                mAuthTask.execute(Utility.URL_FORGOTE_PASSWORD);
            } else {
                new AlertDialog.Builder(NewPasswordActivity.this).setMessage(getString(R.string.you_are_offline)).setCancelable(true)
                        .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                startActivity(new Intent(NewPasswordActivity.this, MainActivity.class));
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Finishing and starting a fresh copy clears all typed fields
                                // before the next attempt.
                                finish();
                                startActivity(new Intent(NewPasswordActivity.this, NewPasswordActivity.class));
                            }
                        }).create().show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
                // Up and Back go to LoginActivity rather than back to OTPActivity, so the code
                // step is not repeated.
                startActivity(new Intent(NewPasswordActivity.this, LoginActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(NewPasswordActivity.this, LoginActivity.class));
        finish();
    }

    public void dolocal(Context context) {
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private class NewPasswordTask extends AsyncTask<String, Void, String> {
        String result = "";
        String mail;
        String password;

        NewPasswordTask(String mail, String password) {
            this.mail = mail;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            runOnUiThread(showprogress);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject dataurl = new JSONObject();
                // The same rule as login: a value containing "@" is sent as user_email, anything
                // else as user_phone.
                dataurl.put(mail.contains("@") ? "user_email" : "user_phone", mail);
                dataurl.put("user_password", password);
                result = Utility.postForm(params[0], dataurl);
                // A null reply becomes an empty string. An exception leaves result empty as well,
                // so onPostExecute returns without parsing after the toast has been queued.
                if (result == null) {
                    result = "";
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
        protected void onPostExecute(String aVoid) {
            runOnUiThread(hideprogress);
            // Cleared before any early return, so the user can submit again after a failure.
            mAuthTask = null;
            if (result.trim().length() == 0) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result.trim());
                // Only the string "1" counts as success. The toast is queued before this activity
                // finishes, and LoginActivity is started in its place.
                if (jsonObject.optString("status").equals("1")) {
                    message_to_show = getString(R.string.password_changed);
                    runOnUiThread(maketoast);
                    startActivity(new Intent(NewPasswordActivity.this, LoginActivity.class));
                    NewPasswordActivity.this.finish();
                } else {
                    // Any other status, including a missing one, keeps the form open so the user
                    // can correct the input and retry.
                    message_to_show = getString(R.string.sorry_we_can_not_process);
                    runOnUiThread(maketoast);
                }
            } catch (Exception e) {
                // A reply that is not valid JSON lands here and is reported the same way as a
                // failed request.
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
            }
        }
    }
}
