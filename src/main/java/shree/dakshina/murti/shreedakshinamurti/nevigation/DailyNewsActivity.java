/*
 * Shows a paged list of news items fetched from a web service and appends each page as the user
 * scrolls to the end. A scroll listener starts a background thread, which starts a PostClass
 * request that posts the current offset. The parsed page goes through the returnRes runnable into
 * the adapter, or through removefooter when paging must stop. The shared flags loading,
 * loadingMore and updatedata decide when a fetch may start and whether list changes run now or
 * wait in pendingupdate until onResume. Each row shows a heading, a reformatted date, an optional
 * image and body text that can expand and collapse.
 */
package shree.dakshina.murti.shreedakshinamurti.nevigation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import shree.dakshina.murti.shreedakshinamurti.model.NewsEvent;

public class DailyNewsActivity extends AppCompatActivity {
    ListView listView;
    View footerView;
    ArrayList<NewsEvent> itemcarditem;
    CustomItemCardAdapter custom_item_card_adapter;
    /**
     * Offset of the next page sent as start_from. It starts at 0 and grows by 10 after each
     * successful page, so requests go 0, 10, 20.
     */
    int line_no;
    /**
     * updatedata is true while the activity is resumed. loadingMore stays true until paging stops
     * for good. loading is true while a fetch is in flight or the offline dialog is up, which
     * blocks further scroll triggers.
     */
    boolean updatedata, loadingMore, loading;
    /**
     * Shared between the worker and the UI thread: it is set just before maketoast is posted, and
     * maketoast reads it.
     */
    String message_to_show = "";
    /** The view change that came in while paused; onResume makes it. */
    Runnable pendingupdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the chosen language's resources.
        dolocal(DailyNewsActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_daily_news);
        try {
            listView = (ListView) this.findViewById(R.id.list_news);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.item_footer_loading, null, false);

            itemcarditem = new ArrayList<NewsEvent>();
            custom_item_card_adapter = new CustomItemCardAdapter(DailyNewsActivity.this, itemcarditem);
            loadingMore = true;
            updatedata = true;
            loading = false;
            line_no = 0;
            // The footer is the loading indicator. It is added before setAdapter, and it counts in
            // totalItemCount inside onScroll.
            listView.addFooterView(footerView);
            listView.setAdapter(custom_item_card_adapter);
            // Load the next page once the end of the list is reached
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // With an empty list only the footer is present: totalItemCount is 1,
                    // firstVisibleItem is 0 and visibleItemCount is 1, so 0 + 1 == 1 and the first
                    // page loads at once without any scrolling.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && loadingMore) {
                        if (new ConnectionStatus(DailyNewsActivity.this).isconnected()) {
                            Thread thread = new Thread(null, loadMoreListItems);
                            loading = true;
                            thread.start();
                        } else {
                            // Setting loading here keeps the dialog from being rebuilt on every
                            // later scroll callback while it is showing.
                            loading = true;
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DailyNewsActivity.this);
                            alertDialogBuilder.setMessage(getString(R.string.you_are_offline));
                            alertDialogBuilder.setCancelable(true);
                            // The button labelled cancel leaves for MainActivity and the one
                            // labelled try again restarts this activity. Both finish the current
                            // instance.
                            alertDialogBuilder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            startActivity(new Intent(DailyNewsActivity.this, MainActivity.class));
                                            finish();
                                        }
                                    });
                            alertDialogBuilder.setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    finish();
                                    startActivity(new Intent(DailyNewsActivity.this, DailyNewsActivity.class));
                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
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
            // Checks connectivity again, because time may pass between the scroll check and the
            // thread running. If it is now offline, no request is made and loading stays true.
            if (new ConnectionStatus(DailyNewsActivity.this).isconnected()) {
                new PostClass().execute("https://api.example/sdm/webservices/sdm/getNewAndEvents");
            }
        }
    };
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            // After onPause the page waits for onResume, and loading stays true until then.
            if (updatedata) {
                // The adapter still wraps the list created in onCreate, and onPostExecute assigns
                // a fresh list to itemcarditem for each page. Adding each new item therefore
                // appends to what is shown. For example, 10 shown plus a page of 10 gives 20.
                if (itemcarditem != null && itemcarditem.size() > 0) {
                    for (int i = 0; i < itemcarditem.size(); i++)
                        custom_item_card_adapter.add(itemcarditem.get(i));
                }
                custom_item_card_adapter.notifyDataSetChanged();
                loading = false;
            } else {
                // Saves this runnable so onResume can apply the page later. Only one pending
                // change is kept, so a later one replaces it.
                pendingupdate = this;
            }
        }
    };
    private Runnable maketoast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(DailyNewsActivity.this, message_to_show, Toast.LENGTH_LONG).show();
        }
    };
    private Runnable removefooter = new Runnable() {

        @Override
        public void run() {
            // loadingMore is cleared even when paused, so paging stops either way. The footer is
            // only removed while the activity is active, else on resume.
            if (updatedata) {
                listView.removeFooterView(footerView);
            } else {
                pendingupdate = this;
            }
            loadingMore = false;
        }
    };

    private class PostClass extends AsyncTask<String, Void, String> {

        /**
         * Log tag taken from the class's simple name.
         */
        private final String TAG = PostClass.class.getSimpleName();
        /**
         * Stays empty when the response code is not 200 or an exception is thrown, and that empty
         * string is what doInBackground returns.
         */
        private String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... arg0) {

            try {
                URL url = new URL(arg0[0]);
                JSONObject postDataParams = new JSONObject();
                // Only the paging offset is sent. Utility.getPostDataString turns it into the
                // form-encoded body to match the Content-Type header below.
                postDataParams.put("start_from", line_no);
                Log.d(TAG, postDataParams.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 8000 ms. A timeout throws, which lands in the catch block
                // below.
                conn.setReadTimeout(8000);
                conn.setConnectTimeout(8000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                // The body can only be written when output is enabled on the connection.
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                Log.d(TAG, String.valueOf(responseCode));
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Reads the lines back to back with their line breaks dropped, which is fine
                    // for JSON.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                } else {
                    // A non-200 reply stops paging and shows a connection error toast. Both run on
                    // the UI thread through runOnUiThread.
                    runOnUiThread(removefooter);
                    message_to_show = getString(R.string.sorry_connection_problem);
                    runOnUiThread(maketoast);
                }
            } catch (Exception e) {
                runOnUiThread(removefooter);
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response_s) {
            // An empty result from a failed request does not parse as JSON, so it goes to the
            // catch block: paging stops and a general error toast is shown as well.
            response_s = response_s.trim();
            Log.d(TAG, "onPostExecute: " + response_s);
            JSONObject jsonObject = null;
            String status_result;
            try {
                jsonObject = new JSONObject(response_s);
                status_result = jsonObject.optString("status");
                // Status "1" means success, and any other value stops paging. A missing newEvents
                // array makes optJSONArray return null, and the loop then throws into the catch
                // block.
                if (status_result.equalsIgnoreCase("1")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("newEvents");
                    itemcarditem = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // jsonObject is reused for each array element. The top-level object is not
                        // needed after the status and array are read.
                        jsonObject = jsonArray.optJSONObject(i);
                        String id = jsonObject.optString("id");
                        String subject = jsonObject.optString("subject");
                        String content = jsonObject.optString("content");
                        String subject_hindi = jsonObject.optString("subject_hindi");
                        String content_hindi = jsonObject.optString("content_hindi");
                        String image_new = jsonObject.optString("image");
                        String news_event_date = jsonObject.optString("news_event_date");
                        String created_date = jsonObject.optString("created_date");
                        String updated_date = jsonObject.optString("updated_date");
                        String status = jsonObject.optString("status");
                        String added_by = jsonObject.optString("added_by");

                        itemcarditem.add(new NewsEvent(id, subject, content, subject_hindi, content_hindi, image_new, news_event_date, created_date, updated_date, status, added_by, false));
                    }

                    // The offset grows by a fixed 10 whatever the page size, even when the page is
                    // empty. An empty page adds no rows and clears loading, so paging goes on.
                    line_no = line_no + 10;
                    runOnUiThread(returnRes);

                } else {
                    runOnUiThread(removefooter);
                }

            } catch (Exception e) {
                runOnUiThread(removefooter);
                Utility.maketoast(DailyNewsActivity.this, getString(R.string.sorry_unknown_error));
                e.printStackTrace();
            }

        }
    }

    private class CustomItemCardAdapter extends ArrayAdapter<NewsEvent> {
        Context context;

        CustomItemCardAdapter(Context context, ArrayList<NewsEvent> newsevents) {
            // The layout id 0 is unused because getView inflates item_news itself. The passed list
            // becomes the adapter's backing list.
            super(context, 0, newsevents);
            this.context = context;
        }

        @Override

        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            final NewsEvent item_card = getItem(position);
            // Recycled row views are reused. Because of that, every field below is set, or hidden,
            // on each call so no value is left over from a previous item.
            if (convertView == null) {
                LayoutInflater layout_inflater = LayoutInflater.from(getContext());
                convertView = layout_inflater.inflate(R.layout.item_news, parent, false);
            }
            ImageView ivthumb = (ImageView) convertView.findViewById(R.id.ivthumb);
            TextView tvheading = (TextView) convertView.findViewById(R.id.tvheading);
            TextView tvdatetime = (TextView) convertView.findViewById(R.id.tvdatetime);
            final TextView tvupdate = (TextView) convertView.findViewById(R.id.tvupdate);

            ImageView ivupdateimg = (ImageView) convertView.findViewById(R.id.ivupdateimg);
            final ImageView ivmore = (ImageView) convertView.findViewById(R.id.ivmore);

            if (item_card != null) {

                // The Hindi subject is used only when the language code is "hi" and that text is
                // not empty. Otherwise the English subject is shown.
                if (Utility.gettempLanguagecode(DailyNewsActivity.this).equalsIgnoreCase("hi") && !Utility.checknull(item_card.subject_hindi).equalsIgnoreCase("")) {
                    tvheading.setText(Utility.checknull(item_card.subject_hindi));
                } else {
                    tvheading.setText(Utility.checknull(item_card.subject));
                }

                if (!Utility.checknull(item_card.created_date).equalsIgnoreCase("")) {
                    try {
                        String createddate = item_card.created_date;
                        String requiredFormatString = "dd-MMM-yyyy";
                        String sourceFormatString = "yyyy-MM-dd";

                        // Converts a stored date in yyyy-MM-dd form to day, short month name and
                        // year, dd-MMM-yyyy. If parsing fails, the date line is hidden.
                        SimpleDateFormat originalFormat = new SimpleDateFormat(sourceFormatString);
                        SimpleDateFormat requiredFormat = new SimpleDateFormat(requiredFormatString);
                        Date created = originalFormat.parse(createddate);
                        String str = requiredFormat.format(created);

                        tvdatetime.setText(getString(R.string.Date) + str);
                        tvdatetime.setVisibility(View.VISIBLE);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        tvdatetime.setVisibility(View.GONE);
                    }
                } else {
                    tvdatetime.setVisibility(View.GONE);
                }

                Glide.with(context).load(item_card.image).placeholder(R.drawable.logo_white).error(R.drawable.logo_white).into(ivupdateimg);
                // The thumbnail always shows the bundled logo. Only ivupdateimg loads the item's
                // image URL, with the logo as placeholder and on error.
                Glide.with(context).load(R.drawable.logo_white).placeholder(R.drawable.logo_white).error(R.drawable.logo_white).into(ivthumb);
                ivupdateimg.setVisibility(Utility.checknull(item_card.image).equalsIgnoreCase("") ? View.GONE : View.VISIBLE);

                // Listeners are attached again on each bind because the view may have belonged to
                // another item before.
                updateabout(item_card, tvupdate, ivmore);

                ivmore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The open flag is stored on the NewsEvent, not on the view, so the
                        // expanded state survives scrolling and view recycling.
                        item_card.open = !item_card.open;
                        updateabout(item_card, tvupdate, ivmore);
                    }
                });

                tvupdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copies the English content field, even while the Hindi text is shown.
                        Utility.setClipboard(context, item_card.content);
                        Toast.makeText(context, "Copied to Clipboard", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return convertView;
        }
    }

    /**
     * Chooses Hindi or English body text by the same rule as the heading, then shows or hides the
     * text and the expand arrow.
     */
    private void updateabout(NewsEvent item_card, TextView tvupdate, ImageView ivmore) {

        String strAbout = "";
        if (Utility.gettempLanguagecode(DailyNewsActivity.this).equalsIgnoreCase("hi") && !Utility.checknull(item_card.content_hindi).equalsIgnoreCase("")) {
            strAbout = Utility.checknull(item_card.content_hindi);
        } else {
            strAbout = Utility.checknull(item_card.content);
        }

        if (!Utility.checknull(strAbout).equalsIgnoreCase("")) {
            ivmore.setVisibility(View.VISIBLE);
            tvupdate.setVisibility(View.VISIBLE);
            // Text longer than 50 characters can be collapsed. For example, a 120-character body
            // shows its first 50 characters with a down arrow, and the full text with an up arrow
            // once open.
            if (strAbout.length() > 50) {
                ivmore.setVisibility(View.VISIBLE);
                if (item_card.open) {
                    tvupdate.setText(Utility.checknull(strAbout));
                    ivmore.setBackground(ContextCompat.getDrawable(DailyNewsActivity.this, R.drawable.ic_keyboard_arrow_up_black_24dp));
                } else {
                    ivmore.setBackground(ContextCompat.getDrawable(DailyNewsActivity.this, R.drawable.ic_keyboard_arrow_down_black_24dp));
                    tvupdate.setText(Utility.checknull(strAbout).substring(0, 50));
                }
            } else {
                // Text of 50 characters or fewer is shown in full with no arrow.
                ivmore.setVisibility(View.GONE);
                tvupdate.setText(Utility.checknull(strAbout));
            }
        } else {
            ivmore.setVisibility(View.GONE);
            tvupdate.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the pending runnable runs, so returnRes and removefooter see the activity as
        // active and take their normal path.
        updatedata = true;
        if (pendingupdate != null) {
            // The held runnable is cleared after it runs, so it cannot be applied twice.
            pendingupdate.run();
            pendingupdate = null;
        }
    }

    @Override
    public void onPause() {
        Log.d("ContentValues", "onPause: ");
        super.onPause();
        // Clears updatedata so results that arrive later do not touch the list or remove the
        // footer until onResume.
        updatedata = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home button opens MainActivity and closes this screen instead of relying on the
            // back stack.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity, and MainActivity is then started explicitly.
        startActivity(new Intent(DailyNewsActivity.this, MainActivity.class));
        finish();
    }

    public void dolocal(Context con) {
        // Builds a locale from the saved language code and makes it the process default. It then
        // updates the base context's resources so string lookups use that language.
        Locale locale = new Locale(Utility.gettempLanguagecode(con));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
}
