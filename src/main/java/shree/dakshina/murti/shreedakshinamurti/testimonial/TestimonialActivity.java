/*
 * Shows a paged list of testimonials that loads more from a web service as the user scrolls to the
 * bottom. The scroll listener starts a fetch on a worker thread, PostClass POSTs the current
 * offset and parses the JSON reply, then returnRes appends the page to the adapter or removefooter
 * ends paging. The flags loading, loadingMore and updatedata are shared by these steps to keep one
 * fetch running at a time and to hold view updates while the screen is paused. Each row shows the
 * first 50 characters of a testimonial and expands or collapses when tapped.
 */
package shree.dakshina.murti.shreedakshinamurti.testimonial;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.ConnectionStatus;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;
import shree.dakshina.murti.shreedakshinamurti.model.Testimonials;
import shree.dakshina.murti.shreedakshinamurti.profile.LoginActivity;

public class TestimonialActivity extends AppCompatActivity {

    /**
     * Loading-indicator row kept at the end of the list until paging stops; removefooter takes it
     * out.
     */
    View footerView;
    /**
     * Holds only the latest page: onPostExecute replaces it with a new list for each reply, and
     * returnRes copies its items into the adapter.
     */
    ArrayList<Testimonials> itemcarditem;
    /**
     * True while a page is being requested or shown; it blocks new fetches from the scroll
     * listener until returnRes clears it.
     */
    boolean loading;
    /**
     * True between onResume and onPause; when false, returnRes and removefooter defer themselves
     * into pendingupdate instead of touching views.
     */
    boolean updatedata;
    /**
     * Stays true while more pages may exist; removefooter sets it false on any failure or
     * non-success status, which stops further fetches for good.
     */
    boolean loadingMore;
    /**
     * Offset sent to the server as start_from; it grows by 10 after each successful page, so the
     * first three requests send 0, 10 and 20.
     */
    int line_no;

    /**
     * Backed by the first itemcarditem list, which is the list every later page is appended to.
     */
    CustomItemCardAdapter custom_item_card_adapter;
    ListView listView;
    FloatingActionButton fab;
    /**
     * Set just before maketoast is posted, because the toast reads the field when it runs, not
     * when it is posted.
     */
    String message_to_show = "";
    /** The view change that came in while paused; onResume makes it. */
    Runnable pendingupdate;

    private Runnable maketoast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(TestimonialActivity.this, message_to_show, Toast.LENGTH_LONG).show();
        }
    };

    private Runnable loadMoreListItems = new Runnable() {
        public void run() {
            // Started from a plain Thread by the scroll listener; the URL is the only parameter
            // doInBackground reads.
            new PostClass().execute("https://api.example/sdm/webservices/sdm/getTestimonials");
        }
    };

    private Runnable returnRes = new Runnable() {
        public void run() {
            // While paused, the runnable stores itself and onResume runs it again; loading stays
            // true meanwhile, so no second page is requested before the deferred one is shown.
            if (!updatedata) {
                pendingupdate = this;
                return;
            }
            if (itemcarditem != null && itemcarditem.size() > 0) {
                for (int i = 0; i < itemcarditem.size(); i++)
                    custom_item_card_adapter.add(itemcarditem.get(i));
            }
            custom_item_card_adapter.notifyDataSetChanged();
            // Clearing the flag here, after the rows are added, lets the next scroll to the bottom
            // ask for the following page.
            loading = false;
        }
    };

    private Runnable removefooter = new Runnable() {
        @Override
        public void run() {
            if (updatedata) {
                listView.removeFooterView(footerView);
            } else {
                // Only one update can wait in pendingupdate, so a later deferred runnable replaces
                // one stored earlier.
                pendingupdate = this;
            }
            // Set even when the footer removal is deferred, so paging stops at once.
            loadingMore = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout and strings are inflated with the chosen
        // language.
        dolocal(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_testimonial);
        try {
            listView = findViewById(R.id.list_testimonial);
            fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty user id means nobody is logged in; the dialog offers to open the
                    // login screen instead of the add-testimonial screen.
                    if (Utility.getuserid(TestimonialActivity.this).equalsIgnoreCase("") ||
                            Utility.getuserid(TestimonialActivity.this).length() <= 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TestimonialActivity.this);
                        builder.setCancelable(true);
                        builder.setTitle(getString(R.string.not_accessible));
                        builder.setMessage(R.string.please_login_to_update_testimonial);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves this screen's name through Utility before leaving for
                                // login and finishing this screen.
                                Utility.setonsuccess(TestimonialActivity.this, "TestimonialActivity");
                                Intent i = new Intent(TestimonialActivity.this, LoginActivity.class);
                                startActivity(i);
                                TestimonialActivity.this.finish();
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
                    } else {
                        Intent i = new Intent(TestimonialActivity.this, TestimonialAddActivity.class);
                        startActivity(i);
                        TestimonialActivity.this.finish();
                    }
                }
            });
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.item_footer_loading, null, false);

            itemcarditem = new ArrayList<>();
            custom_item_card_adapter = new CustomItemCardAdapter(TestimonialActivity.this, itemcarditem);
            loadingMore = true;
            updatedata = true;
            loading = false;
            line_no = 0;
            // Added before setAdapter, as older ListView versions require, so the footer is
            // counted in totalItemCount.
            listView.addFooterView(footerView);
            listView.setAdapter(custom_item_card_adapter);

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The add button shows only while the first row is at the top of the list.
                    fab.setVisibility(firstVisibleItem == 0 ? View.VISIBLE : View.GONE);
                    // True when the last row, which is the footer while paging is on, is visible;
                    // with only the footer in the list this holds at once, so the first page is
                    // requested through this same check.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && loadingMore) {
                        if (new ConnectionStatus(TestimonialActivity.this).isconnected()) {
                            // Sets loading before the thread starts, so scroll events that arrive
                            // in between cannot start a second fetch.
                            Thread thread = new Thread(null, loadMoreListItems);
                            loading = true;
                            thread.start();
                        } else {
                            // Setting loading here keeps the offline dialog from reopening on
                            // every later scroll event; it is only cleared by recreating the
                            // screen.
                            loading = true;
                            AlertDialog.Builder alert = new AlertDialog.Builder(TestimonialActivity.this);
                            alert.setMessage(TestimonialActivity.this.getString(R.string.you_are_offline))
                                    .setCancelable(true)
                                    .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            Intent i = new Intent(TestimonialActivity.this, MainActivity.class);
                                            startActivity(i);
                                            TestimonialActivity.this.finish();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Retrying finishes this screen and starts a fresh
                                            // one, so offset and flags begin again at their
                                            // initial values.
                                            dialog.cancel();
                                            TestimonialActivity.this.finish();
                                            Intent i = new Intent(TestimonialActivity.this, TestimonialActivity.class);
                                            startActivity(i);
                                        }
                                    }).create().show();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class CustomItemCardAdapter extends ArrayAdapter<Testimonials> {
        Context context;

        CustomItemCardAdapter(Context context, ArrayList<Testimonials> testimonials) {
            super(context, 0, testimonials);
            this.context = context;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // getItem reads the adapter's own list, which returnRes keeps appending to.
            final Testimonials itemCard = getItem(position);
            // Recycled row views are reused; the listeners set below replace those of the row's
            // previous item.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_testimonial, parent, false);
            ImageView ivthumb = convertView.findViewById(R.id.ivthumb);
            TextView tvname = convertView.findViewById(R.id.tvname);
            TextView tvdatetime = convertView.findViewById(R.id.tvdatetime);
            final TextView tvtestimonial = convertView.findViewById(R.id.tvtestimonial);
            final ImageView ivmore = convertView.findViewById(R.id.ivmore);
            if (null != itemCard) {
                Glide.with(context).load(itemCard.user_img_url)
                        .placeholder(R.drawable.logo_white).error(R.drawable.logo_white).into(ivthumb);
                tvname.setText(Utility.checknull(itemCard.user_name));
                DateFormat inputformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                // Uses the default locale, which dolocal set, so month names follow the app
                // language.
                DateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
                String inputDateStr = Utility.checknull(itemCard.aprove_date);
                Date date = null;
                // On a parse failure the raw approve-date text from the server is shown unchanged.
                try {
                    date = inputformat.parse(Utility.checknull(itemCard.aprove_date));
                    inputDateStr = outputFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvdatetime.setText(inputDateStr);
                updateabout(itemCard, tvtestimonial, ivmore);
                tvtestimonial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The expanded state lives on the Testimonials item, not the view, so it
                        // survives row recycling and scrolling.
                        itemCard.open = !itemCard.open;
                        updateabout(itemCard, tvtestimonial, ivmore);
                    }
                });
                ivmore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemCard.open = !itemCard.open;
                        updateabout(itemCard, tvtestimonial, ivmore);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Sets a row's text and arrow from the item's content and open flag: empty content hides both
     * views; content of 50 characters or fewer is shown whole with no arrow; longer content shows
     * the first 50 characters with a down arrow when closed and the full text with an up arrow
     * when open. For example, 120 characters show 50 until tapped, then all 120.
     */
    private void updateabout(Testimonials itemCard, TextView tvtestimonial, ImageView ivmore) {
        if (!Utility.checknull(itemCard.content).equalsIgnoreCase("")) {
            ivmore.setVisibility(View.VISIBLE);
            tvtestimonial.setVisibility(View.VISIBLE);
            // Exactly 50 characters takes the short branch, so substring(0, 50) only ever cuts
            // longer text.
            if (itemCard.content.length() > 50) {
                ivmore.setVisibility(View.VISIBLE);
                if (itemCard.open) {
                    tvtestimonial.setText(Utility.checknull(itemCard.content));
                    ivmore.setBackground(ContextCompat.getDrawable(TestimonialActivity.this, R.drawable.ic_keyboard_arrow_up_black_24dp));
                } else {
                    ivmore.setBackground(ContextCompat.getDrawable(TestimonialActivity.this, R.drawable.ic_keyboard_arrow_down_black_24dp));
                    tvtestimonial.setText(Utility.checknull(itemCard.content).substring(0, 50));
                }
            } else {
                ivmore.setVisibility(View.GONE);
                tvtestimonial.setText(Utility.checknull(itemCard.content));
            }
        } else {
            ivmore.setVisibility(View.GONE);
            tvtestimonial.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page of testimonials and turns the reply into Testimonials objects; result
     * stays empty unless the server answers HTTP 200.
     */
    private class PostClass extends AsyncTask<String, Void, String> {
        private final String TAG = PostClass.class.getSimpleName();
        private String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                Log.d(TAG, "doInBackground url: " + url);
                JSONObject postDataParams = new JSONObject();
                // Reads the shared offset from the background thread at send time; it is only
                // advanced in onPostExecute after a good reply.
                postDataParams.put("start_from", line_no);

                Log.d(TAG, "" + postDataParams.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both the connect and read waits are capped at 8 seconds; a timeout throws and
                // reaches the catch below.
                conn.setReadTimeout(8000 /* milliseconds */);
                conn.setConnectTimeout(8000 /* milliseconds */);

                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The JSON parameters are converted by Utility into the form-encoded body that the
                // Content-Type header announces.
                writer.write(Utility.getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                Log.d(TAG, "" + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;

                    // readLine drops line breaks, so a multi-line reply is joined into one string,
                    // which is still valid JSON.
                    while ((line = input.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                } else {
                    // On a non-200 reply paging is ended and a connection-problem toast is posted
                    // to the main thread.
                    runOnUiThread(removefooter);
                    message_to_show = getString(R.string.sorry_connection_problem);
                    runOnUiThread(maketoast);
                }
            } catch (Exception e) {
                // Any failure while connecting, writing or reading ends paging the same way, with
                // a server-not-responding message.
                runOnUiThread(removefooter);
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
            }
            // After a failure this is the empty string, which then fails to parse in
            // onPostExecute, so its catch also runs.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the runOnUiThread calls below run their
            // runnables at once rather than queueing them.
            result = result.trim();
            Log.d(TAG, "onPostExecute: " + result);
            try {
                JSONObject jobj = new JSONObject(result);
                // Only a status of "1" counts as success; any other value ends paging without an
                // error message.
                if (jobj.optString("status").equalsIgnoreCase("1")) {
                    // A reply without a testimonials array gives null here, the loop throws, and
                    // the catch below ends paging and shows the unknown-error toast.
                    JSONArray testimonialarray = jobj.optJSONArray("testimonials");
                    itemcarditem = new ArrayList<>();
                    for (int i = 0; i < testimonialarray.length(); i++) {
                        JSONObject testimonialobject = testimonialarray.optJSONObject(i);
                        // optString gives an empty string for a missing key, so absent fields
                        // never make the item null.
                        String id = testimonialobject.optString("id");
                        String content = testimonialobject.optString("content");
                        String user_id = testimonialobject.optString("user_id");
                        String aprove_status = testimonialobject.optString("aprove_status");
                        String aprove_by = testimonialobject.optString("aprove_by");
                        String created_date = testimonialobject.optString("created_date");
                        String updated_date = testimonialobject.optString("updated_date");
                        String aprove_date = testimonialobject.optString("aprove_date");
                        String user_name = testimonialobject.optString("user_name");
                        String user_email = testimonialobject.optString("user_email");
                        String user_phone = testimonialobject.optString("user_phone");
                        String user_password = testimonialobject.optString("user_password");
                        String user_transaction_password = testimonialobject.optString("user_transaction_password");
                        String user_dob = testimonialobject.optString("user_dob");
                        String user_address_1 = testimonialobject.optString("user_address_1");
                        String user_birth_time = testimonialobject.optString("user_birth_time");
                        String user_place_birth = testimonialobject.optString("user_place_birth");
                        String user_zodiac = testimonialobject.optString("user_zodiac");
                        String user_gendar = testimonialobject.optString("user_gendar");
                        String user_city = testimonialobject.optString("user_city");
                        String user_state_id = testimonialobject.optString("user_state_id");
                        String user_country_id = testimonialobject.optString("user_country_id");
                        String user_postal_code = testimonialobject.optString("user_postal_code");
                        String user_type = testimonialobject.optString("user_type");
                        String user_img_url = testimonialobject.optString("user_img_url");
                        String user_social_id = testimonialobject.optString("user_social_id");
                        String user_role_id = testimonialobject.optString("user_role_id");
                        String user_status = testimonialobject.optString("user_status");
                        String user_status_type = testimonialobject.optString("user_status_type");
                        String user_log_status = testimonialobject.optString("user_log_status");
                        String user_created_date = testimonialobject.optString("user_created_date");
                        String user_updated_date = testimonialobject.optString("user_updated_date");
                        String user_last_login = testimonialobject.optString("user_last_login");
                        String added_by = testimonialobject.optString("added_by");
                        String user_blocked_status = testimonialobject.optString("user_blocked_status");
                        itemcarditem.add(new Testimonials(id, content, user_id, aprove_status, aprove_by, created_date, updated_date, aprove_date
                                , user_name, user_email, user_phone, user_password, user_transaction_password, user_dob, user_address_1, user_birth_time, user_place_birth, user_zodiac, user_gendar, user_city, user_state_id, user_country_id, user_postal_code
                                , user_type, user_img_url, user_social_id, user_role_id, user_status, user_status_type, user_log_status, user_created_date, user_updated_date, user_last_login, added_by, user_blocked_status, false));
                    }
                    // Advances by a fixed 10 whatever the number of items returned, so the offset
                    // assumes pages of 10.
                    line_no += 10;
                    runOnUiThread(returnRes);
                } else {
                    // Ends paging when the server reports a non-success status, which can also be
                    // how the server signals that no more testimonials exist.
                    runOnUiThread(removefooter);
                }
            } catch (Exception e) {
                runOnUiThread(removefooter);
                Utility.maketoast(TestimonialActivity.this, getString(R.string.sorry_unknown_error));
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before replaying the deferred runnable, because returnRes and removefooter store
        // themselves again if the flag is still false.
        updatedata = true;
        if (pendingupdate != null) {
            pendingupdate.run();
            // Cleared after running so the same update is not applied on the next resume.
            pendingupdate = null;
        }
    }

    @Override
    public void onPause() {
        Log.d("ContentValues", "onPause: ");
        super.onPause();
        // From here until onResume, page results are held in pendingupdate rather than applied to
        // the views.
        updatedata = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The Up button always returns to MainActivity and finishes this screen rather
                // than using the back stack.
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and MainActivity is then opened explicitly.
        super.onBackPressed();
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Applies the language code saved by Utility as the default locale and to the base context's
     * resources, so later string and layout lookups use it.
     */
    public void dolocal(Context context) {
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

}
