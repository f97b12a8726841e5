/*
 * Builds the donation screen in onCreate, then loads its data with three AsyncTasks that each post
 * a JSON body through Utility.postForm and act only when the response's "status" is "1".
 * DonateTypeTask fills donatelist and the spinner, whose selection sets the amount and the
 * description. attemptDonate checks the input and hands the amount to PaymentGateway; on success
 * that starts AddDonateTask, which then runs MyDonationTask again to refill the list adapter. The
 * progress runnables share updatedata and pendingupdate with onPause and onResume. Background
 * threads report failures by setting message_to_show and posting maketoast to the UI thread.
 */
package shree.dakshina.murti.shreedakshinamurti.donation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import payment.gateway.PaymentGateway;
import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.ConnectionStatus;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;
import shree.dakshina.murti.shreedakshinamurti.model.Donate;
import shree.dakshina.murti.shreedakshinamurti.model.MyDonation;
import shree.dakshina.murti.shreedakshinamurti.profile.LoginActivity;

/**
 * Lists the donation items; choosing one fills the amount with its price, the least that can be
 * given. A signed-in user pays through the gateway, the paid donation is recorded and the list of
 * the user's donations below the form is loaded again. A guest is offered login instead.
 */
public class DonateActivity extends AppCompatActivity {

    ProgressBar progress;
    LinearLayout form;
    Spinner spitem;
    TextView tvdiscription, tvmydonation, tvnodonation;
    EditText etamount;
    Button bdonate;
    ListView list_my_donation;
    /**
     * Its indexes match the spinner positions, because both are built in the same loop;
     * DonateTypeTask replaces the list instead of clearing it.
     */
    ArrayList<Donate> donatelist = new ArrayList<>();
    /**
     * Backing list of my_donation_adapter; MyDonationTask changes it only through the adapter.
     */
    ArrayList<MyDonation> mydonationlist = new ArrayList<>();
    CustomMyDonationAdapter my_donation_adapter;
    /**
     * True from onResume until onPause; the progress runnables change views only while it is set.
     */
    boolean updatedata = true;
    /** The view change that came in while paused; onResume makes it. */
    Runnable pendingupdate;
    /**
     * Written by background threads and read by maketoast on the UI thread; the toast shows
     * whatever was written last.
     */
    String message_to_show = "";

    private Runnable maketoast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(DonateActivity.this, message_to_show, Toast.LENGTH_LONG).show();
        }
    };

    private Runnable showprogress = new Runnable() {
        @Override
        public void run() {
            // A show that arrives while paused is dropped, not kept for later, unlike
            // hideprogress.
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
                // Only this one instance can be stored, so several hides while paused still lead
                // to a single run on resume.
                pendingupdate = this;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout is inflated with the chosen language's
        // resources.
        dolocal(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_donate);
        // Any exception during setup is only logged, so the screen can be left partly wired.
        try {
            progress = findViewById(R.id.progress);
            form = findViewById(R.id.form);
            spitem = findViewById(R.id.spitem);
            tvdiscription = findViewById(R.id.tvdiscription);
            etamount = findViewById(R.id.etamount);
            bdonate = findViewById(R.id.bdonate);
            tvmydonation = findViewById(R.id.tvmydonation);
            list_my_donation = findViewById(R.id.list_my_donation);
            tvnodonation = findViewById(R.id.tvnodonation);

            my_donation_adapter = new CustomMyDonationAdapter(DonateActivity.this, mydonationlist);
            list_my_donation.setAdapter(my_donation_adapter);

            spitem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes donatelist because the spinner's names were added in the
                    // same order. Example: an item priced "51" has minamount 51, so the amount
                    // field shows "51".
                    Donate donate = donatelist.get(position);
                    etamount.setText(String.valueOf(donate.minamount));
                    if (ishindi(donate.item_discription_hindi)) {
                        tvdiscription.setText(donate.item_discription_hindi);
                    } else {
                        tvdiscription.setText(Utility.checknull(donate.item_discription));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            bdonate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptDonate();
                }
            });

            // my donations are shown only to a signed-in user
            boolean signedin = !Utility.getuserid(DonateActivity.this).equalsIgnoreCase("");
            // Unhides the list and its heading; a guest never sees them.
            if (signedin) {
                tvmydonation.setVisibility(View.VISIBLE);
                list_my_donation.setVisibility(View.VISIBLE);
            }

            // MyDonationTask is started only for a signed-in user, matching the list that was made
            // visible.
            if (new ConnectionStatus(DonateActivity.this).isconnected()) {
                new DonateTypeTask().execute(Utility.URL_DONATE_TYPE);
                if (signedin)
                    new MyDonationTask().execute(Utility.URL_MY_DONATE);
            } else {
                // Cancel goes to MainActivity. Try again finishes this screen and starts a new
                // DonateActivity, which runs this connectivity check again in its onCreate.
                new AlertDialog.Builder(DonateActivity.this).setMessage(getString(R.string.you_are_offline)).setCancelable(true)
                        .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent i = new Intent(DonateActivity.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                                Intent i = new Intent(DonateActivity.this, DonateActivity.class);
                                startActivity(i);
                            }
                        }).create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A guest is offered login; otherwise the amount must be given and be at least the chosen
     * item's price before the gateway is asked for it.
     */
    private void attemptDonate() {
        // A guest is stopped here, before any input is read.
        if (Utility.getuserid(DonateActivity.this).equalsIgnoreCase("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DonateActivity.this);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.not_accessible));
            builder.setMessage(R.string.please_login_to_donate);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This screen's name is passed to Utility.setonsuccess before login opens, and
                    // this activity is then finished.
                    Utility.setonsuccess(DonateActivity.this, "DonateActivity");
                    Intent i = new Intent(DonateActivity.this, LoginActivity.class);
                    startActivity(i);
                    DonateActivity.this.finish();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return;
        }
        int position = spitem.getSelectedItemPosition();
        // The spinner reports a negative position when it has no items, for example when the item
        // list failed to load.
        if (position < 0) {
            Toast.makeText(DonateActivity.this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
            return;
        }
        final Donate donate = donatelist.get(position);
        final String amount = etamount.getText().toString().trim();
        if (!Utility.checkinput(DonateActivity.this, etamount, amount))
            return;
        // Example: minamount 51 and an input of "50.5" give 50.5 < 51, so the error is shown; "51"
        // passes.
        if (Double.parseDouble(amount) < donate.minamount) {
            etamount.setError(getString(R.string.minimum_amount_is, String.valueOf(donate.minamount)));
            etamount.requestFocus();
            return;
        }
        // Connectivity is checked again here, since it may have changed after onCreate.
        if (!new ConnectionStatus(DonateActivity.this).isconnected()) {
            Toast.makeText(DonateActivity.this, getString(R.string.please_make_sure_you_are_online), Toast.LENGTH_SHORT).show();
            return;
        }
        // The final locals donate and amount are captured by the listener; the amount sent is the
        // trimmed text the user typed.
        PaymentGateway.getInstance().pay(DonateActivity.this, amount, Utility.checknull(donate.item_name), new PaymentGateway.PaymentListener() {
            @Override
            public void onPaymentSuccess(String transactionId, String paymentId) {
                // The donation is recorded only after the gateway reports success, with the item
                // id and both gateway ids.
                new AddDonateTask(donate.id, amount, transactionId, paymentId).execute(Utility.URL_ADD_DONATE);
            }

            @Override
            public void onPaymentFailure(String reason) {
                Toast.makeText(DonateActivity.this, getString(R.string.donation_payment_not_completed), Toast.LENGTH_LONG).show();
            }
        });
    }

    /** True when Hindi is the chosen language and the Hindi text is given. */
    private boolean ishindi(String hindi) {
        // Both conditions must hold: the language code is "hi" and the Hindi text is not empty
        // after checknull.
        return Utility.gettempLanguagecode(DonateActivity.this).equalsIgnoreCase("hi") && !Utility.checknull(hindi).equalsIgnoreCase("");
    }

    private class CustomMyDonationAdapter extends ArrayAdapter<MyDonation> {

        CustomMyDonationAdapter(Context context, ArrayList<MyDonation> donations) {
            super(context, 0, donations);
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            MyDonation itemCard = getItem(position);
            // A recycled row is reused; a new one is inflated only when none is passed in.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_donation, parent, false);
            TextView tvitem = convertView.findViewById(R.id.tvitem);
            TextView tvamount = convertView.findViewById(R.id.tvamount);
            TextView tvdatetime = convertView.findViewById(R.id.tvdatetime);
            TextView tvtransaction = convertView.findViewById(R.id.tvtransaction);
            if (null != itemCard) {
                if (ishindi(itemCard.donation_item_hindi)) {
                    tvitem.setText(itemCard.donation_item_hindi);
                } else {
                    tvitem.setText(Utility.checknull(itemCard.donation_item));
                }
                tvamount.setText(getString(R.string.donation_amount) + ": " + Utility.checknull(itemCard.tr_amount));
                // The input is parsed in English as yyyy-MM-dd. The output format uses the default
                // locale, which dolocal set, so the month abbreviation follows the chosen
                // language. parse reads from the start of the string, so a value with a time after
                // the date still parses.
                DateFormat inputformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                DateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
                String inputDateStr = Utility.checknull(itemCard.donation_created_date);
                // On a ParseException, inputDateStr keeps the text as received, and that text is
                // shown.
                try {
                    Date date = inputformat.parse(inputDateStr);
                    inputDateStr = outputFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The label and the date are joined with no space between them.
                tvdatetime.setText(getString(R.string.date) + inputDateStr);
                tvtransaction.setText(getString(R.string.donation_transaction_id) + " " + Utility.checknull(itemCard.tr_id));
            }
            return convertView;
        }
    }

    /** Gets the donation items and puts them in the spinner. */
    private class DonateTypeTask extends AsyncTask<String, Void, String> {
        private final String TAG = DonateTypeTask.class.getSimpleName();
        /**
         * Stays "" when the call fails; onPostExecute treats "" as "already reported".
         */
        private String result = "";

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, so this runs at once.
            runOnUiThread(showprogress);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String body = Utility.postForm(params[0], new JSONObject());
                if (body != null) {
                    result = body;
                } else {
                    // A null body is reported as a connection problem, while an exception is
                    // reported as the server not responding.
                    message_to_show = getString(R.string.sorry_connection_problem);
                    runOnUiThread(maketoast);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            result = result.trim();
            Log.d(TAG, "onPostExecute: " + result);
            // Hidden before parsing, so the form comes back even when the response is empty or
            // bad.
            runOnUiThread(hideprogress);
            // a failed call has already been told in doInBackground
            if (result.equalsIgnoreCase(""))
                return;
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                    JSONArray items = jsonObject.optJSONArray("items");
                    // A new list replaces the old one, so the selection listener reads these items
                    // once the new spinner adapter is set.
                    donatelist = new ArrayList<>();
                    List<String> itemnamelist = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        Donate donate = new Donate(item.optString("id"), item.optString("item_name"), item.optString("item_discription"),
                                item.optString("item_name_hindi"), item.optString("item_discription_hindi"), item.optString("item_price"),
                                item.optString("item_created_date"), item.optString("item_updated_date"), item.optString("added_by"),
                                item.optString("item_status"));
                        // the price is also the least amount that can be given for the item
                        donate.minamount = Integer.parseInt(donate.item_price.trim());
                        donatelist.add(donate);
                        itemnamelist.add(ishindi(donate.item_name_hindi) ? donate.item_name_hindi : Utility.checknull(donate.item_name));
                    }
                    // Whenever the spinner selects an item, the listener above fills the amount
                    // and description from donatelist at the same position.
                    spitem.setAdapter(new ArrayAdapter<String>(DonateActivity.this, R.layout.spinner_item, itemnamelist));
                } else {
                    Utility.maketoast(DonateActivity.this, getString(R.string.no_data));
                }
            } catch (Exception e) {
                Utility.maketoast(DonateActivity.this, getString(R.string.sorry_unknown_error));
                e.printStackTrace();
            }
        }
    }

    /** Records a paid donation, then loads the user's donations again. */
    private class AddDonateTask extends AsyncTask<String, Void, String> {
        private final String TAG = AddDonateTask.class.getSimpleName();
        private String result = "";
        /**
         * Set once in the constructor and read on the background thread.
         */
        String donation_item, tr_amount, tr_id, payment_id;

        AddDonateTask(String donation_item, String tr_amount, String tr_id, String payment_id) {
            this.donation_item = donation_item;
            this.tr_amount = tr_amount;
            this.tr_id = tr_id;
            this.payment_id = payment_id;
        }

        @Override
        protected void onPreExecute() {
            runOnUiThread(showprogress);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject postparams = new JSONObject();
                // The user id is read when the request is sent, not when the task is created.
                postparams.put("user_id", Utility.getuserid(DonateActivity.this));
                postparams.put("donation_item", donation_item);
                postparams.put("tr_amount", tr_amount);
                postparams.put("tr_id", tr_id);
                postparams.put("payment_id", payment_id);
                Log.d(TAG, postparams.toString());
                String body = Utility.postForm(params[0], postparams);
                if (body != null) {
                    result = body;
                } else {
                    message_to_show = getString(R.string.sorry_connection_problem);
                    runOnUiThread(maketoast);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            result = result.trim();
            Log.d(TAG, "onPostExecute: " + result);
            runOnUiThread(hideprogress);
            if (result.equalsIgnoreCase(""))
                return;
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                    Utility.maketoast(DonateActivity.this, getString(R.string.thank_you_for_the_donation));
                    // The list is loaded again so the new donation appears in it.
                    new MyDonationTask().execute(Utility.URL_MY_DONATE);
                } else {
                    Utility.maketoast(DonateActivity.this, getString(R.string.sorry_we_can_not_process));
                }
            } catch (Exception e) {
                Utility.maketoast(DonateActivity.this, getString(R.string.sorry_unknown_error));
                e.printStackTrace();
            }
        }
    }

    /** Gets the signed-in user's donations, newest first, into the list below the form. */
    private class MyDonationTask extends AsyncTask<String, Void, String> {
        /**
         * There is no onPreExecute, so reloading the list never shows the progress bar or hides
         * the form.
         */
        private final String TAG = MyDonationTask.class.getSimpleName();
        private String result = "";

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject postparams = new JSONObject();
                postparams.put("user_id", Utility.getuserid(DonateActivity.this));
                String body = Utility.postForm(params[0], postparams);
                if (body != null) {
                    result = body;
                } else {
                    message_to_show = getString(R.string.sorry_connection_problem);
                    runOnUiThread(maketoast);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            result = result.trim();
            Log.d(TAG, "onPostExecute: " + result);
            if (result.equalsIgnoreCase(""))
                return;
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("status").equalsIgnoreCase("1")) {
                    JSONArray donations = jsonObject.optJSONArray("donations");
                    // The adapter is cleared only after a status of "1"; any other status leaves
                    // the list as it was, with no toast.
                    my_donation_adapter.clear();
                    for (int i = 0; i < donations.length(); i++) {
                        JSONObject d = donations.optJSONObject(i);
                        my_donation_adapter.add(new MyDonation(d.optString("id"), d.optString("user_id"), d.optString("donation_item"),
                                d.optString("donation_item_discription"), d.optString("donation_created_date"), d.optString("tr_id"),
                                d.optString("donation_item_hindi"), d.optString("donation_item_discription_hindi"), d.optString("tr_amount"),
                                d.optString("payment_id"), d.optString("tr_date")));
                    }
                    my_donation_adapter.notifyDataSetChanged();
                    // "no data" shows once the list is known to be empty, not while it loads
                    list_my_donation.setEmptyView(tvnodonation);
                }
            } catch (Exception e) {
                Utility.maketoast(DonateActivity.this, getString(R.string.sorry_unknown_error));
                e.printStackTrace();
            }
        }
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
        Log.d("ContentValues", "onPause: ");
        super.onPause();
        // Any runnable that arrives from now until onResume is either dropped (show) or stored
        // (hide).
        updatedata = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up starts MainActivity and finishes this screen, instead of returning to
                // whatever screen came before.
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super already finishes this activity; MainActivity is then started on top.
        super.onBackPressed();
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Sets the process-wide default locale and updates the base context's resources, so both
     * strings and the default-locale date format follow the chosen language code.
     */
    public void dolocal(Context context) {
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
}
