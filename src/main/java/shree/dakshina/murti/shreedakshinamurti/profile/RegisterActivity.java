/*
 * Builds a user registration form, checks its fields, and posts them to a web service on a
 * background task. The state spinner is filled from Utility.getstatelist(), and the chosen index
 * is mapped back to a state id when the request is built. attemptRegister validates the fields and
 * starts UserRegisterTask; the task form-encodes the fields, sends them, and hands the raw reply
 * to onPostExecute. There the reply's status code chooses between a failure dialog, storing the
 * new user and moving on, an already-registered dialog, or a generic error. The activity and the
 * task share mAuthTask, message_to_show and the progress Runnables.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.Table.TableUser;
import shree.dakshina.murti.shreedakshinamurti.help.ConnectionStatus;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;
import shree.dakshina.murti.shreedakshinamurti.model.StateName;

/**
 * Implements TextWatcher itself, so one afterTextChanged handler serves all six input fields.
 */
public class RegisterActivity extends AppCompatActivity implements TextWatcher {
    EditText etname,etmail,etpassword,etcontact,etaddress,etcity;
    Button bregister;
    TextView tvalreadyregister;
    Spinner spstate ;
    private String TAG = RegisterActivity.class.getSimpleName();

    /**
     * Keep track of the register task so that only one runs at a time.
     */
    private UserRegisterTask mAuthTask = null;

    /**
     * Keep track of the register progress to hide it.
     */
    private View register_form;
    private View register_progress;
    /**
     * Set to false once the user backs out, so the progress Runnables stop touching the views
     * while the activity is being left.
     */
    boolean updatedata = true;
    /**
     * Shared message slot read by maketoast; each caller assigns it just before posting maketoast,
     * so the toast shows the latest value.
     */
    String message_to_show = "";

    /**
     * Copies of the field text taken in attemptRegister; the task gets its own copies through its
     * constructor.
     */
    String name = "";
    String mail = "";
    String password = "";
    String contact = "";
    String address = "";
    String city = "";
    String state = "";
    /**
     * Kept in the same order as the spinner's adapter list, so a spinner position is also an index
     * into this list.
     */
    List<StateName> statelist = new ArrayList<>();
    private Runnable maketoast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(RegisterActivity.this, message_to_show, Toast.LENGTH_LONG).show();

        }
    };

    /**
     * Swaps the form for the progress view; hideprogress below does the reverse, and both are
     * guarded by updatedata.
     */
    private Runnable showprogress = new Runnable() {
        @Override
        public void run() {
            if (updatedata) {
                register_progress.setVisibility(View.VISIBLE);
                register_form.setVisibility(View.GONE);
            }
        }
    };

    private Runnable hideprogress = new Runnable() {
        @Override
        public void run() {
            if (updatedata) {
                register_progress.setVisibility(View.GONE);
                register_form.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout and its strings inflate under the stored
        // language rather than the device default.
        dolocal(RegisterActivity.this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_register);
        // Any exception while binding views or filling the spinner is only printed, so the screen
        // can come up with some listeners missing.
        try{
        register_form = findViewById(R.id.register_form);
        register_progress = findViewById(R.id.register_progress);
        etname = (EditText) findViewById(R.id.etname);
        etmail = (EditText) findViewById(R.id.etmail);
        etpassword = (EditText) findViewById(R.id.etpassword);
        etcontact = (EditText) findViewById(R.id.etcontact);
        etaddress = (EditText) findViewById(R.id.etaddress);
        etcity = (EditText) findViewById(R.id.etcity);
        tvalreadyregister = (TextView) findViewById(R.id.tvalreadyregister);

        bregister = (Button) findViewById(R.id.bregister);
        spstate = (Spinner) findViewById(R.id.spstate);

            statelist = Utility.getstatelist();

            // Builds the display names in statelist order; attemptRegister relies on that order to
            // turn the selected position back into statelist.get(position).state_id.
            List<String> statenamelist = new ArrayList<String>();
            for(int i = 0;i<statelist.size();i++){
                statenamelist.add(statelist.get(i).state_name);
            }
            ArrayAdapter<String> spinnerArrayAdapteradapter = new ArrayAdapter<String>(this, R.layout.spinner_item, statenamelist);
            spstate.setAdapter(spinnerArrayAdapteradapter);

        bregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
        // Opens the login screen and finishes this one, so back from login does not return to the
        // form.
        tvalreadyregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                RegisterActivity.this.finish();
            }
        });

        etname.addTextChangedListener(this);
        etmail.addTextChangedListener(this);
        etpassword.addTextChangedListener(this);
        etcontact.addTextChangedListener(this);
        etaddress.addTextChangedListener(this);
        etcity.addTextChangedListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Clears the errors on every field whenever any field is edited.
     */
    @Override
    public void afterTextChanged(Editable arg0) {
        etname.setError(null);
        etmail.setError(null);
        etpassword.setError(null);
        etcontact.setError(null);
        etaddress.setError(null);
        etcity.setError(null);

    }

    /**
     * Reads every field, validates them in a fixed order, checks connectivity, and only then
     * starts the task. Any failed check ends the method with no network call.
     */
    private void attemptRegister() {
        // mAuthTask is non-null while a request is in flight, so repeated taps on register are
        // ignored until the task resets it to null.
        if (mAuthTask != null) {
            return;
        }

        name = etname.getText().toString();
        mail = etmail.getText().toString();
        password = etpassword.getText().toString();
        contact = etcontact.getText().toString();
        address = etaddress.getText().toString();
        city = etcity.getText().toString();

        // Only a name that passes checkinput lets the rest run; otherwise nothing else is checked.
        if (Utility.checkinput(RegisterActivity.this , etname,name)) {
            // The mail is checked for format only when checkinputsimple accepts it; if it is
            // accepted there and isEmailValid rejects it, registration stops here.
            if(Utility.checkinputsimple(RegisterActivity.this,etmail,mail)
                    && !Utility.isEmailValid(RegisterActivity.this,etmail,mail))
                return;

            // The && chain short-circuits, so checks run in the order contact, contact format,
            // address, city, password, password format, and stop at the first one that fails.
            if (Utility.checkinput(RegisterActivity.this , etcontact, contact) && Utility.isContactValid(RegisterActivity.this , etcontact, contact)
                    && Utility.checkinput(RegisterActivity.this , etaddress, address)
                    && Utility.checkinput(RegisterActivity.this , etcity, city)
                    && Utility.checkinput(RegisterActivity.this , etpassword, password) && Utility.isPasswordValid(RegisterActivity.this , etpassword, password)) {

                ConnectionStatus connectionDetector = new ConnectionStatus(RegisterActivity.this);
                if (connectionDetector.isconnected()) {

                    // The state id comes from statelist at the spinner's position, and "99" is
                    // passed as the country value unchanged.
                    mAuthTask = new UserRegisterTask(RegisterActivity.this, name, mail, contact, address, city, statelist.get(spstate.getSelectedItemPosition()).state_id, "99", password);
                    mAuthTask.execute("https://api.example/sdm/webservices/sdm/registerUser");
                } else {
                    Toast.makeText(RegisterActivity.this, getString(R.string.please_make_sure_you_are_online), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * The home arrow goes to the screen chosen by Utility.getonsuccess and finishes this one;
     * other menu items are left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                Intent intent = Utility.returnintent(RegisterActivity.this, Utility.getonsuccess(RegisterActivity.this));
                startActivity(intent);
                RegisterActivity.this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after super.onBackPressed() so the progress Runnables no longer change
        // visibility.
        updatedata = false;

        Intent intent = Utility.returnintent(RegisterActivity.this, Utility.getonsuccess(RegisterActivity.this));
        startActivity(intent);
        RegisterActivity.this.finish();
    }

    /**
     * Makes the stored temporary language code the default Locale and pushes it into the base
     * context's resource configuration, which later getString and layout inflation read.
     */
    public void dolocal(Context context){
        String languagecode = Utility.gettempLanguagecode(context);
        Locale locale = new Locale(languagecode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Sends the registration on a worker thread and turns the reply into UI actions. It takes the
     * endpoint URL as params[0] and returns the reply body, or an empty string when the request
     * fails.
     */
    private class UserRegisterTask extends AsyncTask<String, Void, String> {

        String result = "";
        String name;
        String mail;
        String password;
        String contact;
        String address;
        String city;
        String state;
        String country;
        Context context;

        /**
         * Takes its own copies of the field values, so later edits to the activity's fields do not
         * change a request already in flight.
         */
        UserRegisterTask(Context context, String name, String mail, String contact, String address, String city, String state, String country, String password) {
            this.name = name;
            this.mail = mail;
            this.contact = contact;
            this.address = address;
            this.city = city;
            this.state = state;
            this.country = country;
            this.password = password;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, so showprogress runs at once and hides
            // the form before the request starts.
            runOnUiThread(showprogress);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                URL url = new URL(params[0]);

                // The JSONObject is only used to hold key/value pairs; getPostDataString turns
                // them into a form-encoded body, which matches the Content-Type set below.
                JSONObject dataurl = new JSONObject();

                dataurl.put("user_name", name);
                dataurl.put("user_email", mail);
                dataurl.put("user_phone", contact);
                dataurl.put("user_country", country);
                dataurl.put("user_state", state);
                dataurl.put("user_city", city);
                dataurl.put("user_address", address);
                // logged before the password is added so it never reaches the log
                Log.d(TAG, dataurl.toString());
                dataurl.put("user_password", password);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The read and connect timeouts are 8000 ms each; exceeding either throws and ends
                // in the catch below.
                conn.setReadTimeout(8000 /* milliseconds */);
                conn.setConnectTimeout(8000 /* milliseconds */);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                // Writes the whole body as UTF-8; flush and close must come before getResponseCode
                // so the request is actually sent.
                writer.write(getPostDataString(dataurl));

                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                Log.d(TAG, String.valueOf(responseCode));
                // Only HTTP 200 reads the body; any other code leaves result empty and shows the
                // connection-problem toast.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();


                } else {
                    // Resetting here lets the user retry, since attemptRegister refuses to start
                    // while mAuthTask is set. The toast and hideprogress are posted to the UI
                    // thread because this runs on the worker thread.
                    mAuthTask = null;
                    message_to_show = getString(R.string.sorry_connection_problem);
                    runOnUiThread(maketoast);
                    runOnUiThread(hideprogress);
                }

            } catch (Exception e) {
                // Covers URL, JSON, I/O and timeout failures alike with the server-not-responding
                // message.
                mAuthTask = null;
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
                runOnUiThread(hideprogress);
            }
            // The field result is returned; onPostExecute reads that same field rather than its
            // argument.
            return result;
        }

        /**
         * Joins the pairs as key=value separated by &, with both sides URL-encoded in UTF-8. For
         * example, user_name "A B" and user_city "X&Y" become user_name=A+B&user_city=X%26Y. Pairs
         * follow the order of jsonObj.keys().
         */
        private String getPostDataString(JSONObject jsonObj) throws Exception {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            Iterator<String> itr = jsonObj.keys();

            while (itr.hasNext()) {

                String key = itr.next();
                Object value = jsonObj.get(key);

                // The first pair gets no leading separator; each later pair is preceded by &.
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value.toString(), "UTF-8"));

            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String aVoid) {
            // Trimmed so surrounding whitespace or line breaks in the reply do not upset parsing.
            result = result.trim();
            // the response carries the user's passwords, so only its size is logged
            Log.d(TAG, "onPostExecute: " + result.length() + " chars");
            try {
                // An empty result, as left by a failed request, throws here and is handled by the
                // catch at the end.
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.optString("status");
                // The reply's "status" string picks the outcome: "0" rejected, "1" registered, "2"
                // already registered, anything else unknown. optString gives an empty string when
                // the key is absent, which falls to default.
                switch (status) {
                    case "0":
                        // A non-cancellable dialog, so the user must press OK, which leads to the
                        // login screen.
                        AlertDialog.Builder alertnotavailable2 = new AlertDialog.Builder(context);
                        alertnotavailable2.setCancelable(false);
                        alertnotavailable2.setTitle(getString(R.string.failed));
                        alertnotavailable2.setMessage(R.string.sorry_we_can_not_process);
                        alertnotavailable2.setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                                        RegisterActivity.this.finish();
                                    }
                                });
                        alertnotavailable2.show();
                        runOnUiThread(hideprogress);
                        break;

                    // On success the returned user record is saved to Utility's settings and to
                    // TableUser, then the app moves to the success screen.
                    case "1":
                        message_to_show = getString(R.string.thank_you_for_the_registration);
                        runOnUiThread(maketoast);
                        runOnUiThread(hideprogress);
                        JSONArray jsonArray = jsonObject.optJSONArray("userdata");
                        // Each entry in userdata overwrites the same Utility settings, and
                        // delete_all runs before each insert, so the last entry's values are the
                        // ones that remain.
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

                            Utility.setuserid(RegisterActivity.this, user_id);
                            Utility.setusername(RegisterActivity.this, user_name);
                            Utility.setusermail(RegisterActivity.this, user_email);
                            Utility.setuserphone(RegisterActivity.this, user_phone);
                            Utility.setuserpassword(RegisterActivity.this, user_password);
                            Utility.setuserzodiac(RegisterActivity.this, user_zodiac);
                            Utility.setUserProfileImage(RegisterActivity.this,user_img_url);

                            TableUser tableUser = new TableUser(RegisterActivity.this);
                            tableUser.open();
                            tableUser.delete_all();
                            tableUser.insertData(user_id, user_name, user_email, user_phone, user_password, user_transaction_password, user_dob, user_age, user_address_1, user_birth_time, user_place_birth, user_zodiac, user_gendar, user_city, user_state_id, user_country_id, user_postal_code, user_type, user_img_url, user_social_id, user_role_id, user_status, user_status_type, user_log_status, user_created_date, user_updated_date, user_last_login, added_by, user_blocked_status, user_email_verify_status);
                            tableUser.close();
                        }
                        // Goes to the screen chosen by Utility.getonsuccess and finishes this
                        // activity once the user data is saved.
                        Intent intent = Utility.returnintent(RegisterActivity.this, Utility.getonsuccess(RegisterActivity.this));
                        startActivity(intent);
                        RegisterActivity.this.finish();
                        runOnUiThread(hideprogress);
                        break;
                    // Shows a toast and also a dialog, but leaves the form in place so the user
                    // can change the details.
                    case "2":
                        message_to_show = getString(R.string.already_registered_user);
                        runOnUiThread(maketoast);
                        runOnUiThread(hideprogress);
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setCancelable(false);
                        alert.setTitle(getString(R.string.already_registered));
                        alert.setMessage(getString(R.string.You_are_already_registered_or_your_request_is_pending));
                        alert.setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alert.show();
                        break;


                    default:
                        message_to_show = getString(R.string.sorry_unknown_error);
                        runOnUiThread(maketoast);
                        runOnUiThread(hideprogress);
                        break;
                }
            } catch (final Exception e) {
                // Parsing errors, including an empty or non-JSON reply, end up here with the
                // server-not-responding toast.
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
                runOnUiThread(hideprogress);
            }

            // Reset after every outcome so a later tap on register can start a new task.
            mAuthTask = null;
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            runOnUiThread(hideprogress);
        }
    }
}
