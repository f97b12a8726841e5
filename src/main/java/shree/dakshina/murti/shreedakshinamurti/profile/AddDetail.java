/*
 * Collects a user's zodiac sign, gender, birth date, birth time, birth place and age on a
 * two-panel form, and posts them to a profile web service. onCreate wires the views and pickers.
 * onClick switches panels, records the tapped zodiac tile and, on submit, calls attemptRegister,
 * which validates input and starts UserRegisterTask. The task sends a form-encoded POST in the
 * background, then on the UI thread reads the JSON status, stores any returned user data in
 * preferences and TableUser, and opens MainActivity or LoginActivity. The task and the activity
 * share mAuthTask, message_to_show and the progress and toast runnables.
 */
package shree.dakshina.murti.shreedakshinamurti.profile;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TimePicker;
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
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.Table.TableUser;
import shree.dakshina.murti.shreedakshinamurti.help.ConnectionStatus;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

public class AddDetail extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tag used by the task's Log calls for the request body, the response code and the response
     * size.
     */
    private String TAG=AddDetail.class.getSimpleName();
    /**
     * Non-null while a submission is running, so attemptRegister returns at once on repeated taps.
     * The task's failure branches, onPostExecute and onCancelled set it back to null so the user
     * can submit again.
     */
    UserRegisterTask mAuthTask;
    ProgressBar progress;
    ScrollView form;
    /**
     * llform1 holds the zodiac tiles and the Next button; llform2 holds the personal details. Only
     * one panel is visible at a time, and the ll<sign> fields are the twelve tappable tiles.
     */
    LinearLayout llform1,llform2,llaries, llcancer, llcapricorn, llsagittarius, llscorpio, llleo, lllibra, llpisces, llgemini, lltaurus, llvirgo, llaquarius;
    Button bnext,bsubmit,bprevious;
    Spinner spsex;
    EditText etdateofbirth,ettimeofbirth,etplaceofbirth,ettotalage;
    /**
     * Gates both progress runnables. It is set true here and this class never changes it.
     */
    boolean updatedata = true;
     /**
      * Text that maketoast shows. It is written just before each post of maketoast, so the toast
      * shows whatever was set last.
      */
     String message_to_show = "";
      /**
       * Stays empty until a tile is tapped. onClick then stores the English sign name, which is
       * sent as user_zodiac.
       */
      String Selectedzodiac="";

    /**
     * year, month and day are captured once in onCreate from today's date, with month 0-based as
     * Calendar gives it. They seed the date picker, and showDate uses them to work out the age.
     */
    private int year;
    /**
     * Holds the same value as year. showDate subtracts the picked year from it.
     */
    private int currentyear;
    private int month;
    private int day;
    /**
     * hour and minute hold the time when the activity was created and only seed the time picker.
     */
    private int hour;
    private int minute;

    /**
     * Validates the form, then starts UserRegisterTask unless one is already running or the device
     * is offline. Each failed check stops at its own branch without sending anything.
     */
    private void attemptRegister() {
        if (mAuthTask != null) {
            return;
        }

        // Raw field text, read before validation. Age is read but never checked, so an empty age
        // is sent as an empty value.
        String dob = etdateofbirth.getText().toString();
        String toub = ettimeofbirth.getText().toString();
        String plob = etplaceofbirth.getText().toString();
        String age = ettotalage.getText().toString();
        // The zodiac check runs first, then Utility.checkinput for date, time and place in that
        // order. The empty branches mean a false result from checkinput ends the attempt there.
        if (Selectedzodiac.equalsIgnoreCase("") && Selectedzodiac.trim().length() <=0) {
            Toast.makeText(AddDetail.this,R.string.please_select_you_zodiac_sign,Toast.LENGTH_SHORT).show();
        }else if (!Utility.checkinput(AddDetail.this,etdateofbirth,dob)){

        }else if (!Utility.checkinput(AddDetail.this,ettimeofbirth,toub)){

        }else if (!Utility.checkinput(AddDetail.this,etplaceofbirth,plob)){

        }else {
            // The connectivity check happens before the task exists, so an offline tap only shows
            // a toast and leaves mAuthTask null.
            ConnectionStatus cs = new ConnectionStatus(AddDetail.this);
            if (cs.isconnected()) {
                // The task receives copies of the current strings. Sex is the spinner's displayed
                // text, which is the localized male or female label.
                mAuthTask = new UserRegisterTask(AddDetail.this,Selectedzodiac,spsex.getSelectedItem().toString(),dob,toub,plob,age);
                // The endpoint reaches doInBackground as params[0].
                mAuthTask.execute("https://backend.example/sdm/webservices/sdm/compliteUserProfile");
            } else {
                Toast.makeText(AddDetail.this, R.string.please_make_sure_you_are_online, Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Sends the profile fields and applies the server's reply. doInBackground does the network
     * work off the UI thread; onPreExecute, onPostExecute and onCancelled run on the UI thread.
     */
    private class UserRegisterTask extends AsyncTask<String, Void, String> {

        private String result = "";
        Context context;
        /**
         * Selectedzodiac here is the task's own copy and shadows the activity field of the same
         * name.
         */
        String dateofbirth,timeofbirth,placeofbirth,Selectedzodiac,sex,totalage;

        UserRegisterTask(Context context, String selectedzodiac, String sex, String dob, String toub, String plob, String totalage) {
            this.context = context;
            this.Selectedzodiac = selectedzodiac;
            this.sex = sex;
            this.dateofbirth = dob;
            this.timeofbirth = toub;
            this.placeofbirth = plob;
            this.totalage = totalage;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, so runOnUiThread runs showprogress
            // immediately: the form hides and the spinner shows before the request starts.
            runOnUiThread(showprogress);
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {


                try {

                    URL url = new URL(params[0]);

                    // The JSONObject is only a key/value holder; getPostDataString flattens it
                    // into a form body. user_id comes from the stored preference, not from the
                    // form.
                    JSONObject jsonobjectmain = new JSONObject();
                    jsonobjectmain.put("user_id", Utility.getuserid(AddDetail.this));
                    jsonobjectmain.put("user_zodiac", Selectedzodiac);
                    jsonobjectmain.put("user_gendar", sex);
                    jsonobjectmain.put("user_dob", dateofbirth);
                    jsonobjectmain.put("user_birth_time", timeofbirth);
                    jsonobjectmain.put("user_place_birth", placeofbirth);
                    jsonobjectmain.put("user_age", totalage);



                    Log.d(TAG, String.valueOf(jsonobjectmain));

                    // Both timeouts are 8000 ms. Exceeding either throws and lands in the catch
                    // below.
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(8000);
                    conn.setConnectTimeout(8000);

                    // The body is sent as URL-encoded form pairs, matching this header, not as
                    // JSON text.
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);


                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                    // Each pair is encoded, for example user_place_birth "New Town" becomes
                    // user_place_birth=New+Town, and pairs are joined by &.
                    writer.write(getPostDataString(jsonobjectmain));

                    writer.flush();
                    // The writer and stream are closed before getResponseCode, so the full body is
                    // sent before the status is read.
                    writer.close();

                    os.close();
                    int responseCode = conn.getResponseCode();
                    Log.d(TAG, String.valueOf(responseCode));
                    // Only status 400 is handled here. For any other status the body is read; an
                    // error status that getInputStream rejects throws and ends in the catch.
                    if (responseCode != 400) {
                        // Lines are joined without separators. That is enough for a JSON reply,
                        // whose line breaks carry no meaning.
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        result = sb.toString();
                    } else {
                        // For a 400, result stays "". onPostExecute then fails to parse it, and
                        // its catch posts the server-not-responding toast after this
                        // connection-problem toast.
                        mAuthTask = null;
                        message_to_show = getString(R.string.sorry_connection_problem);
                        runOnUiThread(maketoast);
                        runOnUiThread(hideprogress);

                    }
                } catch (Exception e) {
                    // Any failure while building, sending or reading lands here. result keeps
                    // whatever it held, usually "", so onPostExecute also goes to its catch.
                    mAuthTask = null;
                    message_to_show = getString(R.string.sorry_server_not_responding);
                    runOnUiThread(maketoast);
                    runOnUiThread(hideprogress);
                }
            return result;
        }

        /**
         * Builds key=value pairs with both sides URL-encoded in UTF-8. The first flag puts an &
         * before every pair except the first.
         */
        private String getPostDataString(JSONObject params) throws Exception {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            Iterator<String> itr = params.keys();

            while (itr.hasNext()) {

                String key = itr.next();
                Object value = params.get(key);
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }
                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                // Values are stringified before encoding, so numbers and strings are written the
                // same way.
                result.append(URLEncoder.encode(value.toString(), "UTF-8"));
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(final String success) {
            // Reads the task's result field, which doInBackground filled and returned. Trimming
            // strips whitespace before the JSON parse.
            result = result.trim();
            // the response carries passwords, so only its size is logged
            Log.d(TAG, "onPostExecute: received " + result.length() + " chars");

            try {
                // The reply must be a JSON object with a status string. Anything else throws here
                // and goes to the catch at the end.
                JSONObject jobj = new JSONObject(result);
                String status = jobj.optString("status");
                switch (status) {
                    // Status "0" means the server refused the update. The form comes back and
                    // mAuthTask is cleared at the end of this method.
                    case "0":
                        message_to_show = getString(R.string.failed);
                        runOnUiThread(maketoast);
                        runOnUiThread(hideprogress);
                        break;
                    // Status "1": show thanks, copy each userdata entry into local storage, then
                    // go to MainActivity.
                    case "1":
                        message_to_show = getString(R.string.thankyou_for_the_update);
                        runOnUiThread(maketoast);
                        runOnUiThread(hideprogress);
                        // If userdata is missing, JA is null and JA.length() throws, which ends in
                        // the catch below after the thanks toast.
                        JSONArray JA = jobj.optJSONArray("userdata");


                        for (int i = 0; i < JA.length(); i++) {

                            JSONObject jobjdata = JA.optJSONObject(i);

                            // optString gives "" for a missing key, so absent fields are stored as
                            // empty strings, not null.
                            String user_id = jobjdata.optString("user_id");
                            String user_name = jobjdata.optString("user_name");
                            String user_email = jobjdata.optString("user_email");
                            String user_phone = jobjdata.optString("user_phone");
                            String user_password = jobjdata.optString("user_password");
                            String user_transaction_password = jobjdata.optString("user_transaction_password");
                            String user_dob = jobjdata.optString("user_dob");
                            String user_age = jobjdata.optString("user_age");
                            String user_address_1 = jobjdata.optString("user_address_1");
                            String user_birth_time = jobjdata.optString("user_birth_time");
                            String user_place_birth = jobjdata.optString("user_place_birth");
                            String user_zodiac = jobjdata.optString("user_zodiac");
                            String user_gendar = jobjdata.optString("user_gendar");
                            String user_city = jobjdata.optString("user_city");
                            String user_state_id = jobjdata.optString("user_state_id");
                            String user_country_id = jobjdata.optString("user_country_id");
                            String user_postal_code = jobjdata.optString("user_postal_code");
                            String user_type = jobjdata.optString("user_type");
                            String user_img_url = jobjdata.optString("user_img_url");
                            String user_social_id = jobjdata.optString("user_social_id");
                            String user_role_id = jobjdata.optString("user_role_id");
                            String user_status = jobjdata.optString("user_status");
                            String user_status_type = jobjdata.optString("user_status_type");
                            String user_log_status = jobjdata.optString("user_log_status");
                            String user_created_date = jobjdata.optString("user_created_date");
                            String user_updated_date = jobjdata.optString("user_updated_date");
                            String user_last_login = jobjdata.optString("user_last_login");
                            String added_by = jobjdata.optString("added_by");
                            String user_blocked_status = jobjdata.optString("user_blocked_status");
                            String user_email_verify_status = jobjdata.optString("user_email_verify_status");

                            // Only these seven values go into preferences. With several entries,
                            // each one overwrites them and the last entry wins.
                            Utility.setuserid(AddDetail.this,user_id);
                            Utility.setusername(AddDetail.this,user_name);
                            Utility.setusermail(AddDetail.this,user_email);
                            Utility.setuserphone(AddDetail.this,user_phone);
                            Utility.setuserpassword(AddDetail.this,user_password);
                            Utility.setuserzodiac(AddDetail.this,user_zodiac);
                            Utility.setUserProfileImage(AddDetail.this,user_img_url);







                            // The table is opened and closed around each entry's update. The row
                            // is matched by the returned user_id.
                            TableUser tableUser = new TableUser(AddDetail.this);
                            tableUser.open();
                            tableUser.update_where_user_id(user_id
                                    , user_name
                                    , user_email
                                    , user_phone
                                    , user_password
                                    , user_transaction_password
                                    , user_dob
                                    , user_age
                                    , user_address_1
                                    , user_birth_time
                                    , user_place_birth
                                    , user_zodiac
                                    , user_gendar
                                    , user_city
                                    , user_state_id
                                    , user_country_id
                                    , user_postal_code
                                    , user_type
                                    , user_img_url
                                    , user_social_id
                                    , user_role_id
                                    , user_status
                                    , user_status_type
                                    , user_log_status
                                    , user_created_date
                                    , user_updated_date
                                    , user_last_login
                                    , added_by
                                    , user_blocked_status
                                    , user_email_verify_status
                                    );
                            tableUser.close();



                        }

                        // Leaves for MainActivity once all entries are stored. The hideprogress
                        // post after finish only toggles views on the closing activity.
                        startActivity(new Intent(AddDetail.this,MainActivity.class));
                        finish();
                        runOnUiThread(hideprogress);

                        break;
                    // Status "2": a toast plus a dialog that cannot be cancelled, so OK is the
                    // only way on, to LoginActivity.
                    case "2":
                        message_to_show = getString(R.string.already_registered_user);
                        runOnUiThread(maketoast);
                        runOnUiThread(hideprogress);

                        // context is the activity passed to the constructor, which the dialog
                        // needs for its window.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setTitle(R.string.already_registered);
                        builder.setMessage(R.string.You_are_already_registered_or_your_request_is_pending);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(AddDetail.this,LoginActivity.class));
                                finish();
                            }
                        });
                        builder.show();
                        break;
                    // Any other status lands here. A missing status key also lands here, because
                    // optString returns "".
                    default:
                        message_to_show = getString(R.string.sorry_unknown_error);
                        runOnUiThread(maketoast);
                        runOnUiThread(hideprogress);
                        break;
                }

            } catch (Exception e) {

                // Reached on a parse failure, a missing userdata array, or the empty result left
                // by a failed request.
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
                runOnUiThread(hideprogress);
            }
            // Cleared after every outcome so a later tap on submit can start a new task.
            mAuthTask = null;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute, so the guard and the progress view are
            // reset here.
            mAuthTask = null;
            runOnUiThread(hideprogress);
        }
    }



    /**
     * Reads message_to_show when it runs, not when it is posted.
     */
    private Runnable maketoast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(AddDetail.this, message_to_show, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Hides the form while the spinner shows, so inputs cannot change during a request.
     */
    private Runnable showprogress = new Runnable() {
        @Override
        public void run() {
            if (updatedata) {
                progress.setVisibility(View.VISIBLE);
                form.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Restores the form. It is posted on every failure path so the user can correct input and
     * retry.
     */
    private Runnable hideprogress = new Runnable() {
        @Override
        public void run() {
            if (updatedata) {
                progress.setVisibility(View.GONE);
                form.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Sets the language, installs the layout, looks up the views and attaches listeners and
     * pickers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout and its strings inflate in the stored language.
        dolocal(this);

        // Shows the up arrow, which onOptionsItemSelected turns into a move to MainActivity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_add_detail);

        // Any exception while finding views or wiring listeners is only printed. Views after the
        // failing step are then left unset.
        try {
            progress = (ProgressBar) findViewById(R.id.progress);
            form = (ScrollView) findViewById(R.id.form);

            llform1 = (LinearLayout) findViewById(R.id.llform1);
            llaries = (LinearLayout) findViewById(R.id.llaries);
            lltaurus = (LinearLayout) findViewById(R.id.lltaurus);
            llgemini = (LinearLayout) findViewById(R.id.llgemini);
            llcancer = (LinearLayout) findViewById(R.id.llcancer);
            llleo = (LinearLayout) findViewById(R.id.llleo);
            llvirgo = (LinearLayout) findViewById(R.id.llvirgo);
            lllibra = (LinearLayout) findViewById(R.id.lllibra);
            llscorpio = (LinearLayout) findViewById(R.id.llscorpio);
            llsagittarius = (LinearLayout) findViewById(R.id.llsagittarius);
            llcapricorn = (LinearLayout) findViewById(R.id.llcapricorn);
            llaquarius = (LinearLayout) findViewById(R.id.llaquarius);
            llpisces = (LinearLayout) findViewById(R.id.llpisces);
            bnext = (Button) findViewById(R.id.bnext);

            llform2 = (LinearLayout) findViewById(R.id.llform2);
            spsex = (Spinner) findViewById(R.id.spsex);
            etdateofbirth = (EditText) findViewById(R.id.etdateofbirth);
            ettimeofbirth = (EditText) findViewById(R.id.ettimeofbirth);
            ettotalage = (EditText) findViewById(R.id.ettotalage);
            etplaceofbirth = (EditText) findViewById(R.id.etplaceofbirth);
            bprevious = (Button) findViewById(R.id.bprevious);
            bsubmit = (Button) findViewById(R.id.bsubmit);




            bnext.setOnClickListener(this);
            bprevious.setOnClickListener(this);
            bsubmit.setOnClickListener(this);
            llaries.setOnClickListener(this);
            lltaurus.setOnClickListener(this);
            llgemini.setOnClickListener(this);
            llcancer.setOnClickListener(this);
            llleo.setOnClickListener(this);
            llvirgo.setOnClickListener(this);
            lllibra.setOnClickListener(this);
            llscorpio.setOnClickListener(this);
            llsagittarius.setOnClickListener(this);
            llcapricorn.setOnClickListener(this);
            llaquarius.setOnClickListener(this);
            llpisces.setOnClickListener(this);



            // Male comes first, so it is the spinner's default choice. The selected label's text
            // is what gets sent.
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.male));
            list.add(getString(R.string.female));

            ArrayAdapter<String> adapter = new ArrayAdapter<>(AddDetail.this, R.layout.spinner_item, list);
            spsex.setAdapter(adapter);


            // date
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            currentyear = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            etdateofbirth.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog always opens at the stored year, month and day. Those fields are
                    // never updated from a pick, so it reopens at today's date each time.
                    DatePickerDialog dialog =new DatePickerDialog(AddDetail.this,new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is 0-based, so +1 gives the 1-based month that showDate
                            // formats and compares. The parameter year shadows the field here.
                            showDate(year, monthOfYear+1, dayOfMonth,etdateofbirth);

                        }
                    },year,month,day);
                    dialog.setTitle(AddDetail.this.getString(R.string.selectdate));
                    dialog.show();


                }
            });
            // time
            final Calendar time = Calendar.getInstance();
            hour = time.get(Calendar.HOUR_OF_DAY);
            minute = time.get(Calendar.MINUTE);

            ettimeofbirth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    TimePickerDialog dialog = new TimePickerDialog(AddDetail.this,new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
                            // hourOfDay is 0–23 even though the dialog shows a 12-hour clock, so
                            // the text field holds 24-hour time.
                            showTime(hourOfDay, minute,ettimeofbirth);

                        }
                    }, hour, minute, false);

                    dialog.setTitle(AddDetail.this.getString(R.string.selecttime));
                    dialog.show();
                }
            });





        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.bnext:
                llform1.setVisibility(View.GONE);
                llform2.setVisibility(View.VISIBLE);
                break;
            case R.id.bprevious:
                llform1.setVisibility(View.VISIBLE);
                llform2.setVisibility(View.GONE);
                break;

            // Each tile case first greys all tiles via reset, then highlights the tapped one. This
            // keeps a single highlight in step with Selectedzodiac.
            case R.id.llaries:
            reset();
                Selectedzodiac = "Aries";
            llaries.setBackgroundResource(R.drawable.ic_corner_grey_white);
            break;
            case R.id.lltaurus:
            reset();
                Selectedzodiac = "Taurus";
            lltaurus.setBackgroundResource(R.drawable.ic_corner_grey_white);
            break;
            case R.id.llgemini:
            reset();
                Selectedzodiac = "Gemini";
            llgemini.setBackgroundResource(R.drawable.ic_corner_grey_white);
            break;
            case R.id.llcancer:
            reset();
                Selectedzodiac = "Cancer";
            llcancer.setBackgroundResource(R.drawable.ic_corner_grey_white);
            break;
            case R.id.llleo:
            reset();
                Selectedzodiac = "Leo";
            llleo.setBackgroundResource(R.drawable.ic_corner_grey_white);
            break;
            case R.id.llvirgo:
            reset();
                Selectedzodiac = "Virgo";
            llvirgo.setBackgroundResource(R.drawable.ic_corner_grey_white);
            break;

            case R.id.lllibra:
            reset();
                Selectedzodiac = "Libra";
            lllibra.setBackgroundResource(R.drawable.ic_corner_grey_white);
            break;

            case R.id.llscorpio:
            reset();
                Selectedzodiac = "Scorpio";
            llscorpio.setBackgroundResource(R.drawable.ic_corner_grey_white);
            break;

            case R.id.llsagittarius:
            reset();
                Selectedzodiac = "Sagittarius";
            llsagittarius.setBackgroundResource(R.drawable.ic_corner_grey_white);
            break;

            case R.id.llcapricorn:
            reset();
                Selectedzodiac = "Capricorn";
            llcapricorn.setBackgroundResource(R.drawable.ic_corner_grey_white);
            break;

            case R.id.llaquarius:
            reset();
                Selectedzodiac = "Aquarius";
            llaquarius.setBackgroundResource(R.drawable.ic_corner_grey_white);
            break;

            case R.id.llpisces:
            reset();
                Selectedzodiac = "Pisces";
            llpisces.setBackgroundResource(R.drawable.ic_corner_grey_white);
            break;

            // Submit only calls attemptRegister, so repeated taps are stopped by the mAuthTask
            // guard.
            case R.id.bsubmit:
                attemptRegister();
                break;
        }
    }
    /**
     * Puts the grey background back on all twelve tiles. Called before a new tile is highlighted.
     */
    public void reset()
    {
        llaries.setBackgroundResource(R.drawable.ic_corner_grey);
        lltaurus.setBackgroundResource(R.drawable.ic_corner_grey);
        llgemini.setBackgroundResource(R.drawable.ic_corner_grey);
        llcancer.setBackgroundResource(R.drawable.ic_corner_grey);
        llleo.setBackgroundResource(R.drawable.ic_corner_grey);
        llvirgo.setBackgroundResource(R.drawable.ic_corner_grey);
        lllibra.setBackgroundResource(R.drawable.ic_corner_grey);
        llscorpio.setBackgroundResource(R.drawable.ic_corner_grey);
        llsagittarius.setBackgroundResource(R.drawable.ic_corner_grey);
        llcapricorn.setBackgroundResource(R.drawable.ic_corner_grey);
        llaquarius.setBackgroundResource(R.drawable.ic_corner_grey);
        llpisces.setBackgroundResource(R.drawable.ic_corner_grey);
    }

    /**
     * Writes the picked date as year-MM-dd into et and puts the computed age in ettotalage. month
     * arrives 1-based.
     */
    private void showDate(int year, int month, int day,EditText et)
    {
        // Starts from the year difference. For example, 30 years apart with this.month 4 (May) and
        // this.day 10, and a pick of month 6, day 1: 6 > 5, so the age becomes 29.
        int a = currentyear - year;
        // one year less while this year's birthday is still to come (this.month is 0-based)
        if (month > this.month + 1 || (month == this.month + 1 && day > this.day)) {
            a--;
        }
        // Each pick overwrites the age field, though the user can still edit it before submitting.
        ettotalage.setText(String.valueOf(a));
        String sday = String.valueOf(day);
        String smonth = String.valueOf(month);

        // Pads to two digits, so month 3 and day 9 become "03" and "09".
        if(smonth.length() == 1)
        {
            smonth ="0"+smonth;
        }
        if(sday.length()==1)
        {
            sday ="0"+sday;
        }

        // For example, month 3 and day 9 give the text year-03-09.
        et.setText(year+"-"+smonth+"-"+sday);

    }
    /**
     * Formats 24-hour time as HH:mm. For example, hour 7 and minute 5 give "07:05", and hour 19
     * gives "19:05".
     */
    public void showTime(int hour, int min,EditText et)
    {
        String shour = String.valueOf(hour);
        String smin = String.valueOf(min);

        if(shour.length()==1)
        {
            shour ="0"+shour;
        }
        if(smin.length()==1)
        {
            smin ="0"+smin;
        }

        et.setText(shour+":"+smin);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                Intent upIntent = new Intent(AddDetail.this, MainActivity.class);
                startActivity(upIntent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent upIntent = new Intent(AddDetail.this, MainActivity.class);
        startActivity(upIntent);
        finish();
    }
    /**
     * Applies the stored language code as the default Locale and updates the base context's
     * resources. The new Configuration carries only the locale, and other fields keep their
     * defaults.
     */
    public void dolocal(Context c)
    {
        String langPref = Utility.gettempLanguagecode(c);
        Locale locale = new Locale(langPref);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }


}
