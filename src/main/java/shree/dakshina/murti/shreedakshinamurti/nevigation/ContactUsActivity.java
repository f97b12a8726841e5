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
import android.widget.LinearLayout;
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
 * Shows the address, phone and e-mail fetched from the contact service, the address in Hindi when
 * Hindi is chosen and a Hindi address is given. Back and Up go to MainActivity.
 */
public class ContactUsActivity extends AppCompatActivity {

    ProgressBar progress;
    LinearLayout form;
    TextView tvaddress, tvphone, tvemail;
    boolean updatedata = true;
    String message_to_show = "";

    private Runnable maketoast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(ContactUsActivity.this, message_to_show, Toast.LENGTH_LONG).show();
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
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dolocal(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_contact_us);

        progress = (ProgressBar) findViewById(R.id.progress);
        form = (LinearLayout) findViewById(R.id.form);
        tvaddress = (TextView) findViewById(R.id.tvaddress);
        tvphone = (TextView) findViewById(R.id.tvphone);
        tvemail = (TextView) findViewById(R.id.tvemail);
        if (new ConnectionStatus(ContactUsActivity.this).isconnected()) {
            new PostClass().execute(Utility.URL_CONTACT_US);
        } else {
            new AlertDialog.Builder(ContactUsActivity.this).setMessage(getString(R.string.you_are_offline)).setCancelable(true)
                    .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            startActivity(new Intent(ContactUsActivity.this, MainActivity.class));
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                            startActivity(new Intent(ContactUsActivity.this, ContactUsActivity.class));
                        }
                    }).create().show();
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
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void dolocal(Context context) {
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Posts to the contact service. result stays "" when the call fails; the failure toast is then
     * already shown.
     */
    private class PostClass extends AsyncTask<String, Void, String> {
        private final String TAG = PostClass.class.getSimpleName();
        private String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(showprogress);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject postDataParams = new JSONObject();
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
            runOnUiThread(hideprogress);
            result = result.trim();
            Log.d(TAG, "onPostExecute: " + result);
            if (result.equals(""))
                return;
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("contact");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject contact = jsonArray.optJSONObject(i);
                        String contact_address = Utility.checknull(contact.optString("contact_address"));
                        String contact_address_hindi = Utility.checknull(contact.optString("contact_address_hindi"));
                        if (Utility.gettempLanguagecode(ContactUsActivity.this).equalsIgnoreCase("hi") && !contact_address_hindi.equalsIgnoreCase("")) {
                            tvaddress.setText(contact_address_hindi);
                        } else {
                            tvaddress.setText(contact_address);
                        }
                        tvphone.setText(Utility.checknull(contact.optString("contact_phone")));
                        tvemail.setText(Utility.checknull(contact.optString("contact_email")));
                    }
                } else {
                    Utility.maketoast(ContactUsActivity.this, getString(R.string.no_data));
                }
            } catch (Exception e) {
                Utility.maketoast(ContactUsActivity.this, getString(R.string.sorry_unknown_error));
                e.printStackTrace();
            }
        }
    }
}
