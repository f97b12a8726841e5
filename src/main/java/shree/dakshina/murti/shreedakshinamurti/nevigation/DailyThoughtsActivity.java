/*
 * Shows a paged, endlessly scrolling list of thoughts fetched from a web service, in the language
 * stored by Utility. Scrolling to the list end starts a thread that runs a PostClass request with
 * the current offset. On the UI thread, a successful response is parsed into Thought objects,
 * appended to the adapter through returnRes, and the offset grows by 10. A failure or a status
 * other than "1" runs removefooter, which drops the loading footer and stops further paging. The
 * flags loading, loadingMore and updatedata, together with pendingupdate, keep these steps in
 * order with onPause and onResume.
 */
package shree.dakshina.murti.shreedakshinamurti.nevigation;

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
import shree.dakshina.murti.shreedakshinamurti.model.Thought;

public class DailyThoughtsActivity extends AppCompatActivity {
    /**
     * Backed by the list first held in itemcarditem; later pages are copied into that backing list
     * by returnRes, not handed over as new lists.
     */
    CustomItemCardAdapter custom_item_card_adapter;
    boolean loading, loadingMore, updatedata;
    /**
     * At first the adapter's own backing list; each successful response then replaces it with a
     * fresh list holding only that page.
     */
    ArrayList<Thought> itemcarditem;
    /**
     * Offset sent as start_from. It starts at 0 and grows by 10 after each status-1 response, so
     * the second request asks for rows from 10.
     */
    int line_no;
    ListView listView;
    /**
     * Loading indicator inflated once with no parent and added as the list footer; removefooter
     * takes it off when paging ends.
     */
    View footerView;
    /**
     * Written on the worker thread just before maketoast is posted to the UI thread, which reads
     * it there.
     */
    String message_to_show = "";
    /** The view change that came in while paused; onResume makes it. */
    Runnable pendingupdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout and the getString calls below use the
        // stored language.
        dolocal(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_daily_thought);
        try {
            listView = (ListView) findViewById(R.id.list_thought);
            LayoutInflater inflaterfooter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflaterfooter.inflate(R.layout.item_footer_loading, null, false);
            itemcarditem = new ArrayList<>();
            custom_item_card_adapter = new CustomItemCardAdapter(this, itemcarditem);
            // loadingMore stays true until the end of the data or a failure. loading blocks a
            // second request while one is pending. updatedata turns false after onPause so late
            // results wait for onResume.
            loadingMore = true;
            updatedata = true;
            loading = false;
            line_no = 0;
            // The footer counts in total_item_count, so with 10 thoughts loaded the list reports
            // 11 items.
            listView.addFooterView(footerView);
            listView.setAdapter(custom_item_card_adapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                }

                @Override
                public void onScroll(AbsListView absListView, int first_visible, int visibleitemcount, int total_item_count) {
                    // load the next page once the end of the list is visible
                    if (first_visible + visibleitemcount == total_item_count) {
                        if (!loading) {
                            if (loadingMore) {
                                ConnectionStatus connection = new ConnectionStatus(DailyThoughtsActivity.this);
                                if (connection.isconnected()) {
                                    // loading is set before the thread starts, so a later scroll
                                    // callback cannot start a second request while this one is
                                    // pending.
                                    Thread thread = new Thread(null, loadMoreListItems);
                                    loading = true;
                                    thread.start();

                                } else {
                                    // loading is never cleared on this path, so further scrolls
                                    // open no more dialogs; the only way on is one of the two
                                    // buttons.
                                    loading = true;
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DailyThoughtsActivity.this);
                                    alertDialogBuilder
                                            .setMessage(getString(R.string.you_are_offline))
                                            .setCancelable(true)
                                            .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                                // The positive button, labelled cancel, leaves for
                                                // MainActivity and finishes this screen.
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    DailyThoughtsActivity.this.startActivity(new Intent(DailyThoughtsActivity.this, MainActivity.class));
                                                    DailyThoughtsActivity.this.finish();
                                                }
                                            }).setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                                        // Restarts this activity from scratch, so the list is
                                        // empty again and the offset is back to 0.
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            DailyThoughtsActivity.this.finish();
                                            DailyThoughtsActivity.this.startActivity(new Intent(DailyThoughtsActivity.this, DailyThoughtsActivity.class));
                                        }
                                    });
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                }
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Runnable loadMoreListItems = new Runnable() {
        @Override
        public void run() {
            // Connectivity is checked again on this thread; if it has dropped, no request runs and
            // loading stays true.
            ConnectionStatus con = new ConnectionStatus(DailyThoughtsActivity.this);
            if (con.isconnected()) {
                new PostClass().execute("https://thoughts.example/sdm/webservices/sdm/getThoughts");
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Set before the stored runnable runs, since returnRes and removefooter only change views
        // while updatedata is true.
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
        // Checked by returnRes and removefooter, so list and footer changes wait for onResume
        // while the activity is paused.
        updatedata = false;
    }


    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            // While paused, the runnable stores itself for onResume; loading stays true meanwhile,
            // so no new page request starts.
            if (updatedata) {
                // Copies the latest page, which onPostExecute put in a new list, into the
                // adapter's backing list.
                if (itemcarditem != null && itemcarditem.size() > 0) {
                    for (int i = 0; i < itemcarditem.size(); i++) {
                        custom_item_card_adapter.add(itemcarditem.get(i));
                    }
                }
                custom_item_card_adapter.notifyDataSetChanged();
                loading = false;
            } else {
                pendingupdate = this;
            }
        }
    };

    private Runnable removefooter = new Runnable() {
        @Override
        public void run() {
            if (updatedata) {
                listView.removeFooterView(footerView);
            } else {
                pendingupdate = this;
            }
            // Set even while paused, so paging stops at once and the footer removal waits for
            // onResume.
            loadingMore = false;
        }
    };

    private Runnable maketoast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(DailyThoughtsActivity.this, message_to_show, Toast.LENGTH_LONG).show();
        }
    };

    private class PostClass extends AsyncTask<String, Void, String> {
        private final String TAG = PostClass.class.getSimpleName();
        /**
         * Stays empty when the request fails, and onPostExecute then fails to parse it.
         */
        private String result = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                URL url = new URL(params[0]);
                JSONObject postDataParams = new JSONObject();
                // The offset is read on this worker thread at send time; it is advanced only in
                // onPostExecute after a success.
                postDataParams.put("start_from", line_no);
                Log.d(TAG, postDataParams.toString());
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 8000 ms; a timeout is caught below like any
                // other failure.
                httpURLConnection.setReadTimeout(8000);
                httpURLConnection.setConnectTimeout(8000);
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // Utility.getPostDataString turns the JSON object into the form-encoded body
                // announced by the content type above.
                writer.write(Utility.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = httpURLConnection.getResponseCode();
                Log.d(TAG, String.valueOf(responseCode));
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are joined without separators; the whole body is parsed as one JSON
                    // object.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                } else { // connection problem
                    // Any non-200 code ends paging and shows the connection-problem toast, leaving
                    // result empty.
                    runOnUiThread(removefooter);
                    message_to_show = getString(R.string.sorry_connection_problem);
                    runOnUiThread(maketoast);
                }
            } catch (Exception e) { //problem server not responding
                runOnUiThread(removefooter);
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String sresult) {
            sresult = sresult.trim();
            Log.d(TAG, "onPostExecute: " + sresult);

            try {
                // An empty or non-JSON body throws here, so a failed request also reaches the
                // catch below, removes the footer again and shows the unknown-error toast.
                JSONObject res = new JSONObject(sresult);
                String status = res.optString("status");
                // Only "1", in any case, counts as success; any other status ends paging without a
                // message.
                if (status.equalsIgnoreCase("1")) {
                    // A missing thoughts array gives null, and the loop's length call then throws
                    // into the catch, which ends paging.
                    JSONArray thoughts = res.optJSONArray("thoughts");
                    itemcarditem = new ArrayList<>();
                    for (int i = 0; i < thoughts.length(); i++) {
                        JSONObject temp = thoughts.optJSONObject(i);
                        // optString turns missing fields into empty strings rather than throwing.
                        String id = temp.optString("id");
                        String thought_content = temp.optString("thought_content");
                        String thought_content_hindi = temp.optString("thought_content_hindi");
                        String thought_image = temp.optString("thought_image");
                        String thought_created_date = temp.optString("thought_created_date");
                        String thought_updated_date = temp.optString("thought_updated_date");
                        String thought_status = temp.optString("thought_status");
                        String thought_added_by = temp.optString("thought_added_by");
                        itemcarditem.add(new Thought(id, thought_content, thought_content_hindi, thought_image, thought_created_date, thought_updated_date, thought_status, thought_added_by));
                    }
                    line_no = line_no + 10;
                    // onPostExecute already runs on the UI thread, so returnRes runs at once.
                    runOnUiThread(returnRes);
                } else {
                    runOnUiThread(removefooter);
                }
            } catch (Exception e) {
                runOnUiThread(removefooter);
                Utility.maketoast(DailyThoughtsActivity.this, getString(R.string.sorry_unknown_error));
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation opens MainActivity and finishes this screen instead of returning
                // through the back stack.
                startActivity(new Intent(DailyThoughtsActivity.this,MainActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity; MainActivity is then started on top.
        startActivity(new Intent(DailyThoughtsActivity.this,MainActivity.class));
        finish();
    }

    /**
     * Sets the process default locale and this activity's base resources to the stored language
     * code; the Configuration is new, so locale is the only field set on it.
     */
    public void dolocal(Context context) {
        String languagecode = Utility.gettempLanguagecode(context);
        Locale locale = new Locale(languagecode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        DailyThoughtsActivity.this.getBaseContext().getResources().updateConfiguration(config, DailyThoughtsActivity.this.getBaseContext().getResources().getDisplayMetrics());
    }

    private class CustomItemCardAdapter extends ArrayAdapter<Thought> {
        Context context;

        CustomItemCardAdapter(Context context, ArrayList<Thought> thoughts) {
            super(context, 0, thoughts);
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Rows are recycled: a view is inflated only when convertView is null, and every field
            // is set again each time.
            final Thought m = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_thought, parent, false);
            }
            TextView tvdatetime = (TextView) convertView.findViewById(R.id.tvdatetime);
            final TextView tvthoughtttext = (TextView) convertView.findViewById(R.id.tvthoughttext);
            ImageView ivthoughtimg = (ImageView) convertView.findViewById(R.id.ivthoughtimg);
            TextView tvname = (TextView) convertView.findViewById(R.id.tvname);
            if (m != null) {
                // Dates come in as year-month-day and are shown as day, full month name and year
                // in the default locale that dolocal set; if parsing fails, the raw string is
                // shown.
                DateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                DateFormat output = new SimpleDateFormat("dd - MMMM - yyyy");
                String dat = Utility.checknull(m.thought_created_date);
                try {
                    Date temps = input.parse(Utility.checknull(m.thought_created_date));
                    dat = output.format(temps);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvdatetime.setText(Utility.checknull(dat));
                String languagecode = Utility.gettempLanguagecode(DailyThoughtsActivity.this);
                // The Hindi text is used only when the language is "hi" and that text is
                // non-empty; every other case shows the main content.
                if (languagecode.equalsIgnoreCase("hi") && !Utility.checknull(m.thought_content_hindi).equalsIgnoreCase("")) {
                    tvthoughtttext.setText(Utility.checknull(m.thought_content_hindi));
                } else {
                    tvthoughtttext.setText(Utility.checknull(m.thought_content));
                }
                // Cleared on every bind so a recycled row never keeps an earlier name.
                tvname.setText("");
                // Glide shows the logo while loading and if the load fails.
                Glide.with(context).load(m.thought_image)
                        .placeholder(R.drawable.logo_white)
                        .error(R.drawable.logo_white)
                        .into(ivthoughtimg);

                // Visibility is set here straight from thought_image and set again further down
                // from the checknull value, which decides the final state.
                if (!m.thought_image.equalsIgnoreCase("") && m.thought_image.length() > 0) {
                    ivthoughtimg.setVisibility(View.VISIBLE);
                } else {
                    ivthoughtimg.setVisibility(View.GONE);
                }
                // Hides the text view when the chosen text is empty, so the row shows only date
                // and image.
                if (tvthoughtttext.getText().length() > 0) {
                    tvthoughtttext.setVisibility(View.VISIBLE);
                } else {
                    tvthoughtttext.setVisibility(View.GONE);
                }
                tvthoughtttext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copies the shown text, trimmed, so the Hindi version is copied when that
                        // is what is displayed.
                        Utility.setClipboard(context, tvthoughtttext.getText().toString().trim());
                        Toast.makeText(context, "Copied to Clipboard", Toast.LENGTH_SHORT).show();
                    }
                });
                // This second check, on the checknull value, fixes the image's final visibility.
                final String picurl = Utility.checknull(m.thought_image);
                if (!picurl.equalsIgnoreCase("")) {
                    ivthoughtimg.setVisibility(View.VISIBLE);
                } else {
                    ivthoughtimg.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
}
