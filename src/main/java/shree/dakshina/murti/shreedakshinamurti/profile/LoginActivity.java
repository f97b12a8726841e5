/*
 * Validates the login form, checks connectivity, then runs UserLoginTask, which posts the
 * credentials as JSON to Utility.URL_LOGIN off the UI thread. The task stores the reply's user
 * data in Utility's settings and TableUser, and then navigates away. The background and UI steps
 * share three fields. message_to_show is written just before maketoast is posted. updatedata and
 * pendingupdate hold back the hideprogress view change while the activity is paused. mAuthTask
 * blocks a second submission until onPostExecute clears it.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.Table.TableUser;
import shree.dakshina.murti.shreedakshinamurti.help.ConnectionStatus;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

/**
 * Signs a user in by e-mail or mobile number and password, stores the session and the user the
 * way RegisterActivity does, then goes back to the screen named by Utility.getonsuccess.
 */
public class LoginActivity extends AppCompatActivity {
    EditText etmail, etpassword;
    Button blogin;
    TextView tvregister, tvforgotpassword;
    private View login_form;
    private View login_progress;
    /**
     * Non-null only while a request is running: attemptLogin returns early while it is set, and
     * onPostExecute resets it, so at most one login request runs at a time.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * True from onResume to onPause; the progress runnables change views only while it is true.
     */
    boolean updatedata = true;
    /** The view change that came in while paused; onResume makes it. */
    Runnable pendingupdate;
    /**
     * Shared text read by maketoast; each sender writes it just before posting maketoast, so a
     * later write replaces an earlier one before it is shown.
     */
    String message_to_show = "";

    private Runnable maketoast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(LoginActivity.this, message_to_show, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Unlike hideprogress, this is dropped rather than queued when it runs while paused, so the
     * spinner is simply not shown in that case.
     */
    private Runnable showprogress = new Runnable() {
        @Override
        public void run() {
            if (updatedata) {
                login_progress.setVisibility(View.VISIBLE);
                login_form.setVisibility(View.GONE);
            }
        }
    };

    /**
     * When paused it stores itself in pendingupdate, so onResume puts the form back even if the
     * reply arrived in the background.
     */
    private Runnable hideprogress = new Runnable() {
        @Override
        public void run() {
            if (updatedata) {
                login_progress.setVisibility(View.GONE);
                login_form.setVisibility(View.VISIBLE);
            } else {
                pendingupdate = this;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that the layout is inflated with resources for the stored
        // language code.
        dolocal(LoginActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_login);
        try {
            login_form = findViewById(R.id.login_form);
            login_progress = findViewById(R.id.login_progress);
            etmail = (EditText) findViewById(R.id.etmail);
            etpassword = (EditText) findViewById(R.id.etpassword);
            blogin = (Button) findViewById(R.id.blogin);
            tvregister = (TextView) findViewById(R.id.tvregister);
            tvforgotpassword = (TextView) findViewById(R.id.tvforgotpassword);

            blogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptLogin();
                }
            });
            tvregister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                    LoginActivity.this.finish();
                }
            });
            tvforgotpassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(LoginActivity.this, OTPActivity.class));
                    LoginActivity.this.finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run left to right and stop at the first one that returns false, so a later field
     * is not checked until earlier ones pass. The mail field is trimmed but the password is sent
     * exactly as typed.
     */
    private void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }
        etmail.setError(null);
        etpassword.setError(null);
        String mail = etmail.getText().toString().trim();
        String password = etpassword.getText().toString();

        if (Utility.checkinput(LoginActivity.this, etmail, mail) && Utility.isEmailContactValid(LoginActivity.this, etmail, mail)
                && Utility.checkinput(LoginActivity.this, etpassword, password) && Utility.isPasswordValid(LoginActivity.this, etpassword, password)) {
            if (new ConnectionStatus(LoginActivity.this).isconnected()) {
                mAuthTask = new UserLoginTask(mail, password);
                mAuthTask.execute(Utility.URL_LOGIN);
            } else {
                // Offline dialog: Cancel goes to MainActivity, while Try again finishes and
                // restarts this screen so the user can submit again with empty fields.
                new AlertDialog.Builder(LoginActivity.this).setMessage(getString(R.string.you_are_offline)).setCancelable(true)
                        .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                                startActivity(new Intent(LoginActivity.this, LoginActivity.class));
                            }
                        }).create().show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays a view change that was held back during the pause, then clears it so it runs
        // only once.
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
                // Up and Back both lead to the screen Utility.getonsuccess names, the same target
                // as a successful login, so the caller's destination is kept either way.
                startActivity(Utility.returnintent(LoginActivity.this, Utility.getonsuccess(LoginActivity.this)));
                LoginActivity.this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(Utility.returnintent(LoginActivity.this, Utility.getonsuccess(LoginActivity.this)));
        LoginActivity.this.finish();
    }

    public void dolocal(Context context) {
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * result is a field that both doInBackground and onPostExecute read, so onPostExecute works
     * from it rather than from its parameter, which holds the same string.
     */
    private class UserLoginTask extends AsyncTask<String, Void, String> {
        String result = "";
        String mail;
        String password;

        UserLoginTask(String mail, String password) {
            this.mail = mail;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, so this runs showprogress immediately.
            runOnUiThread(showprogress);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject dataurl = new JSONObject();
                // the one field takes an e-mail address or a mobile number
                dataurl.put(mail.contains("@") ? "user_email" : "user_phone", mail);
                dataurl.put("user_password", password);
                // A null reply becomes an empty string. An exception leaves result at its initial
                // empty value. In both cases onPostExecute returns early after the toast has been
                // queued.
                result = Utility.postForm(params[0], dataurl);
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
            // Cleared before the early return below, so a failed or empty reply still lets the
            // user press login again.
            mAuthTask = null;
            if (result.trim().length() == 0) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result.trim());
                // Anything other than the string "1" counts as a failed login, including a missing
                // status, for which optString returns an empty string.
                if (!jsonObject.optString("status").equals("1")) {
                    message_to_show = getString(R.string.login_failed);
                    runOnUiThread(maketoast);
                    return;
                }
                // If "userdata" is absent, optJSONArray returns null and length() throws. The
                // catch below then reports it as the server not responding, and the form stays
                // open.
                JSONArray jsonArray = jsonObject.optJSONArray("userdata");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);

                    String user_id = object.optString("user_id");
                    String user_name = object.optString("user_name");
                    String user_email = object.optString("user_email");
                    String user_phone = object.optString("user_phone");
                    String user_password = object.optString("user_password");
                    String user_transaction_password = object.optString("user_transaction_password");
                    String user_dob = object.optString("user_dob");
                    String user_age = object.optString("user_age");
                    String user_address_1 = object.optString("user_address_1");
                    String user_birth_time = object.optString("user_birth_time");
                    String user_place_birth = object.optString("user_place_birth");
                    String user_zodiac = object.optString("user_zodiac");
                    String user_gendar = object.optString("user_gendar");
                    String user_city = object.optString("user_city");
                    String user_state_id = object.optString("user_state_id");
                    String user_country_id = object.optString("user_country_id");
                    String user_postal_code = object.optString("user_postal_code");
                    String user_type = object.optString("user_type");
                    String user_img_url = object.optString("user_img_url");
                    String user_social_id = object.optString("user_social_id");
                    String user_role_id = object.optString("user_role_id");
                    String user_status = object.optString("user_status");
                    String user_status_type = object.optString("user_status_type");
                    String user_log_status = object.optString("user_log_status");
                    String user_created_date = object.optString("user_created_date");
                    String user_updated_date = object.optString("user_updated_date");
                    String user_last_login = object.optString("user_last_login");
                    String added_by = object.optString("added_by");
                    String user_blocked_status = object.optString("user_blocked_status");
                    String user_email_verify_status = object.optString("user_email_verify_status");

                    // These settings are overwritten on each loop pass, so with several userdata
                    // entries the last one wins.
                    Utility.setuserid(LoginActivity.this, user_id);
                    Utility.setusername(LoginActivity.this, user_name);
                    Utility.setusermail(LoginActivity.this, user_email);
                    Utility.setuserphone(LoginActivity.this, user_phone);
                    Utility.setuserpassword(LoginActivity.this, user_password);
                    Utility.setuserzodiac(LoginActivity.this, user_zodiac);
                    Utility.setUserProfileImage(LoginActivity.this, user_img_url);

                    TableUser tableUser = new TableUser(LoginActivity.this);
                    tableUser.open();
                    // delete_all runs before insertData on each pass, so TableUser ends with a
                    // single row, from the last entry. MyProfile reads it by the user id saved
                    // just above.
                    tableUser.delete_all();
                    tableUser.insertData(user_id, user_name, user_email, user_phone, user_password, user_transaction_password, user_dob, user_age, user_address_1, user_birth_time, user_place_birth, user_zodiac, user_gendar, user_city, user_state_id, user_country_id, user_postal_code, user_type, user_img_url, user_social_id, user_role_id, user_status, user_status_type, user_log_status, user_created_date, user_updated_date, user_last_login, added_by, user_blocked_status, user_email_verify_status);
                    tableUser.close();
                }
                // Reached after the loop even when userdata is an empty array, so the screen
                // closes without storing anything in that case.
                startActivity(Utility.returnintent(LoginActivity.this, Utility.getonsuccess(LoginActivity.this)));
                LoginActivity.this.finish();
            } catch (Exception e) {
                // Catches JSON parse errors and any exception thrown while storing, shows a toast
                // and leaves the form in place.
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
            }
        }
    }
}
