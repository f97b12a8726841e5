/*
 * Shows the gallery's albums as a grid. onCreate checks for a connection, then starts PostClass,
 * which POSTs to the album service off the UI thread and parses the JSON reply into Album objects
 * on the UI thread. GridAdapter draws each Album, and tapping a cell opens PhotoGalleryImage with
 * that album's id. The spinner and toast Runnables share updatedata, pendingupdate and
 * message_to_show with the background task, and onPause and onResume decide whether a view change
 * runs at once or waits. Back and the Up arrow both lead to MainActivity.
 */
package shree.dakshina.murti.shreedakshinamurti.gallery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.ConnectionStatus;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;
import shree.dakshina.murti.shreedakshinamurti.model.Album;

public class PhotoGalleryAlbum extends AppCompatActivity {

    GridView gridview;

    ProgressBar progress;
    /**
     * Gates the progress and grid toggles and the error toasts. onPause clears it, so callbacks
     * that arrive after the screen is paused leave the views alone until onResume and show no
     * toast.
     */
    boolean updatedata = true;
    /** The view change that came in while paused; onResume makes it. */
    Runnable pendingupdate;
    /**
     * Albums from the last successful reply; onPostExecute swaps in a fresh list and hands that
     * same list to a new GridAdapter.
     */
    ArrayList<Album> itemcarditem = new ArrayList<>();
    int line_no;
    /**
     * Text for maketoast; the worker thread sets it just before posting maketoast, so the toast
     * shows the message set last.
     */
    String message_to_show = "";

    private Runnable maketoast = new Runnable() {
        public void run() {

            Toast.makeText(PhotoGalleryAlbum.this, message_to_show, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Reveals the grid and hides the spinner. While paused it parks itself in pendingupdate
     * instead, so a result that lands during a pause still reveals the grid once onResume runs.
     */
    private Runnable hideprogress = new Runnable() {
        public void run() {

            if (updatedata) {

                progress.setVisibility(View.GONE);
                gridview.setVisibility(View.VISIBLE);
            } else {
                pendingupdate = this;
            }

        }
    };
    /**
     * Mirror of hideprogress, except that nothing is parked while paused, so a show request that
     * arrives then is dropped.
     */
    private Runnable showprogress = new Runnable() {
        public void run() {

            if (updatedata) {
                progress.setVisibility(View.VISIBLE);
                gridview.setVisibility(View.GONE);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout and the getString calls below resolve
        // in the chosen locale.
        dolocal(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_album);


        try {
            gridview = (GridView) findViewById(R.id.gridview);
            progress = (ProgressBar) findViewById(R.id.progress);
            // The request only starts when ConnectionStatus reports a connection; otherwise the
            // dialog offers to leave or retry.
            ConnectionStatus cs = new ConnectionStatus(PhotoGalleryAlbum.this);
            if (cs.isconnected()) {
                new PostClass().execute("https://gallery-service.example/sdm/webservices/sdm/getAlbums");
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(
                        PhotoGalleryAlbum.this).setMessage(getString(R.string.you_are_offline)).setCancelable(true)


                        .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            // Cancel leaves the gallery for MainActivity and finishes this screen.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent i = new Intent(PhotoGalleryAlbum.this, MainActivity.class);
                                startActivity(i);
                                finish();

                            }
                        }).setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {

                            // Try again finishes this instance and starts a new one, whose
                            // onCreate repeats the connection check.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                                Intent i = new Intent(PhotoGalleryAlbum.this, PhotoGalleryAlbum.class);
                                startActivity(i);

                            }
                        }).create();
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the pending update runs, because hideprogress checks the flag and would
        // otherwise park itself again.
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
        updatedata = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The Up arrow takes the same path as back: start MainActivity, then finish this
            // screen.
            case android.R.id.home:
                Intent i = new Intent(PhotoGalleryAlbum.this, MainActivity.class);
                startActivity(i);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes this activity; MainActivity is still started
        // afterwards.
        super.onBackPressed();
        Intent i = new Intent(PhotoGalleryAlbum.this, MainActivity.class);
        startActivity(i);
        finish();

    }

    public void dolocal(Context context) {
        // Builds the locale from the stored language code, then switches both the JVM default and
        // the base context's resources to it.
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Runs in AsyncTask order: onPreExecute on the UI thread shows the spinner, doInBackground
     * POSTs to the URL passed to execute and returns the raw body, and onPostExecute on the UI
     * thread parses that body into the grid.
     */
    private class PostClass extends AsyncTask<String, Void, String> {
        private final String TAG = PostClass.class.getSimpleName();
        /**
         * Stays empty unless the server answers 200, so every failure reaches onPostExecute as an
         * empty string.
         */
        private String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(showprogress);
        }

        protected String doInBackground(String... url) {

            try {
                // Defined URL  where to send data
                URL url1 = new URL(url[0]);
                // The album list takes no parameters, so the form body is built from an empty
                // object.
                JSONObject postDataParams = new JSONObject();

                Log.d(TAG, postDataParams.toString());
                // Send POST data request
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                // Both limits are 8000 ms; a timeout throws and lands in the catch below.
                conn.setReadTimeout(8000);
                conn.setConnectTimeout(8000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getPostDataString(postDataParams));
                writer.flush();
                // The body must be written and closed before getResponseCode, which completes the
                // request.
                writer.close();
                os.close();

                // Get the server response
                int responseCode = conn.getResponseCode();
                Log.d(TAG, String.valueOf(responseCode));
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    // readLine drops line breaks, so the body is joined into one line, which the
                    // JSON parser does not mind.
                    result = sb.toString();
                } else {
                    // While paused, neither the spinner change nor the toast is posted here;
                    // onPostExecute still runs, and its hideprogress is parked for onResume.
                    if (updatedata) {
                        runOnUiThread(hideprogress);
                        message_to_show = getString(R.string.sorry_connection_problem);
                        runOnUiThread(maketoast);
                    }
                }
            } catch (Exception e) {
                // Exceptions from opening, writing or reading the connection end here, under the
                // same pause guard as the non-200 path.
                if (updatedata) {
                    runOnUiThread(hideprogress);
                    message_to_show = getString(R.string.sorry_server_not_responding);
                    runOnUiThread(maketoast);
                }
            }

            return result;
        }

        protected void onPostExecute(String result) {


            //this method will be running on UI thread
            String agg = result.trim();
            Log.d(TAG, "onPostExecute: " + agg);
            try {
                // An empty result makes this constructor throw, so a failed request also reaches
                // the catch below and shows the unknown-error toast, in addition to any toast
                // doInBackground posted.
                JSONObject jsonObject = new JSONObject(agg);
                String status = jsonObject.optString("status");
                // status is read as a string, so a numeric 1 and the text "1" both match. Any
                // other status only hides the spinner and shows no message.
                if (status.equalsIgnoreCase("1")) {
                    // optJSONArray returns null when albums is missing; the length call then
                    // throws into the catch below.
                    JSONArray jsonArray = jsonObject.optJSONArray("albums");
                    itemcarditem = new ArrayList<>();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject albumObject = jsonArray.optJSONObject(i);
                            String album_id = albumObject.optString("album_id");
                            String album_name = albumObject.optString("album_name");
                            String album_name_hindi = albumObject.optString("album_name_hindi");
                            String album_image_url = albumObject.optString("album_image_url");
                            String album_created_date = albumObject.optString("album_created_date");
                            String album_updated_date = albumObject.optString("album_updated_date");
                            String album_status = albumObject.optString("album_status");
                            String album_added_by = albumObject.optString("album_added_by");
                            itemcarditem.add(new Album(album_id, album_name, album_name_hindi, album_image_url, album_created_date, album_updated_date, album_status, album_added_by));

                        }
                        // The adapter is set before hideprogress, so the grid already holds its
                        // cells when it becomes visible.
                        gridview.setAdapter(new GridAdapter(PhotoGalleryAlbum.this, itemcarditem));
                        runOnUiThread(hideprogress);
                    } else {
                        // An empty album array sets no new adapter; the grid is only revealed.
                        runOnUiThread(hideprogress);


                    }

                } else {
                    runOnUiThread(hideprogress);

                }

            } catch (Exception e) {
                runOnUiThread(hideprogress);
                Utility.maketoast(PhotoGalleryAlbum.this, getString(R.string.sorry_unknown_error));
                e.printStackTrace();
            }

        }


    }

    /**
     * Keeps the list reference it is given rather than a copy, so it draws the same Album objects
     * the activity parsed.
     */
    private class GridAdapter extends BaseAdapter {

        ArrayList<Album> itemcarditem = new ArrayList<>();
        private Context mContext;

        GridAdapter(Context c, ArrayList<Album> itemList) {
            mContext = c;
            this.itemcarditem = itemList;
        }

        @Override
        public int getCount() {
            return itemcarditem.size();
        }

        @Override
        public Object getItem(int position) {
            return itemcarditem.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every cell reports id 0; nothing in this file reads item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Album itemCard = (Album) getItem(position);
            // Reuses the cell the GridView offers and only inflates item_album when none is given.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                convertView = layoutInflater.inflate(R.layout.item_album, parent, false);
            }

            ImageView ivalbum_thumb = (ImageView) convertView.findViewById(R.id.ivalbum_thumb);
            TextView tvalbum_name = (TextView) convertView.findViewById(R.id.tvalbum_name);
            if (itemCard != null) {
                tvalbum_name.setVisibility(View.VISIBLE);


                // The Hindi name is used only when the stored language code is hi and checknull of
                // the Hindi name is not empty. Example: code hi with an empty album_name_hindi
                // falls through to album_name.
                if (Utility.gettempLanguagecode(PhotoGalleryAlbum.this).equalsIgnoreCase("hi") && !Utility.checknull(itemCard.album_name_hindi).equalsIgnoreCase("")) {
                    tvalbum_name.setText(Utility.checknull(itemCard.album_name_hindi));
                } else {
                    tvalbum_name.setText(Utility.checknull(itemCard.album_name));
                }
                // Glide shows the logo while the image loads and again if loading fails.
                Glide.with(mContext).load(itemCard.album_image_url)
                        .placeholder(R.drawable.logo)
                        .error(R.drawable.logo)
                        .into(ivalbum_thumb);
                // The listener is set on every bind, so a recycled cell opens the album it
                // currently shows, passing album_id to PhotoGalleryImage.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(PhotoGalleryAlbum.this, PhotoGalleryImage.class);
                        i.putExtra("album_id", itemCard.album_id);
                        startActivity(i);
                    }
                });
            }
            return convertView;
        }
    }
}
