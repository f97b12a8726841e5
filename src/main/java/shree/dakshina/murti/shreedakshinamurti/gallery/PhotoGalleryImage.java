/*
 * Shows the images of one album as a grid. onCreate reads album_id from the launching Intent,
 * checks for a connection, then starts PostClass, which POSTs that id off the UI thread and parses
 * the JSON images array into Images objects on the UI thread. GridAdapter draws each image with
 * its caption, and the grid's item listener opens PhotoGalleryImageFull with the tapped image's
 * URL. As on the album screen, the Runnables share updatedata, pendingupdate and message_to_show,
 * and onPause and onResume decide whether a view change runs now or waits. Back and the Up arrow
 * return to PhotoGalleryAlbum.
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
import android.widget.AdapterView;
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
import shree.dakshina.murti.shreedakshinamurti.model.Images;

public class PhotoGalleryImage extends AppCompatActivity {

    GridView gridview;

    ProgressBar progress;
    /**
     * Cleared in onPause and set again in onResume. While it is false, hideprogress parks itself,
     * showprogress does nothing, and doInBackground posts no error toast.
     */
    boolean updatedata = true;
    /** The view change that came in while paused; onResume makes it. */
    Runnable pendingupdate;
    /**
     * Images from the last successful reply; the item click listener indexes into this same list.
     */
    ArrayList<Images> itemcarditem = new ArrayList<>();
    String message_to_show = "";

    private Runnable maketoast = new Runnable() {
        public void run() {

            Toast.makeText(PhotoGalleryImage.this, message_to_show, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Parks itself in pendingupdate while paused, so a late result still reveals the grid on
     * return.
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
     * Unlike hideprogress, a call made while paused is simply dropped.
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
        dolocal(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Reuses the album screen's layout, which supplies the gridview and progress ids used
        // below.
        setContentView(R.layout.activity_album);


        try {
            gridview = (GridView) findViewById(R.id.gridview);
            progress = (ProgressBar) findViewById(R.id.progress);

            // With no extras the id is the empty string and is still sent; extras that lack the
            // key give null.
            final String album_id = (getIntent().getExtras() != null) ? getIntent().getExtras().getString("album_id") : "";
            ConnectionStatus cs = new ConnectionStatus(PhotoGalleryImage.this);
            if (cs.isconnected()) {
                // The id goes into the task's constructor and is sent as the only POST form field.
                new PostClass(album_id).execute("https://gallery-service.example/sdm/webservices/sdm/getImageGallary");
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(
                        PhotoGalleryImage.this).setMessage(getString(R.string.you_are_offline)).setCancelable(true)


                        .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            // Cancel leaves for MainActivity, not for the album list.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent i = new Intent(PhotoGalleryImage.this, MainActivity.class);
                                startActivity(i);
                                finish();

                            }
                        }).setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {

                            // Retry restarts this screen with the same album_id, so the new
                            // onCreate asks for the same album again.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                                Intent i = new Intent(PhotoGalleryImage.this, PhotoGalleryImage.class);
                                i.putExtra("album_id", album_id);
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
        // Set before the pending update runs so that hideprogress acts instead of parking itself
        // again.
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

            case android.R.id.home:
                // Up and back both start PhotoGalleryAlbum, whose onCreate fetches the album list
                // again.
                Intent i = new Intent(PhotoGalleryImage.this, PhotoGalleryAlbum.class);
                startActivity(i);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity; the album list is still started
        // afterwards.
        super.onBackPressed();
        Intent i = new Intent(PhotoGalleryImage.this, PhotoGalleryAlbum.class);
        startActivity(i);
        finish();

    }

    public void dolocal(Context context) {
        // Applies the stored language code to the JVM default and to the base context's resources
        // before any layout or string is loaded.
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * onPreExecute shows the spinner, doInBackground POSTs album_id and returns the raw body, and
     * onPostExecute builds the grid from it on the UI thread.
     */
    private class PostClass extends AsyncTask<String, Void, String> {
        private final String TAG = PostClass.class.getSimpleName();
        String album_id;
        /**
         * Stays empty on any failure, so onPostExecute then gets an empty string.
         */
        private String result = "";

        public PostClass(String album_id) {
            this.album_id = album_id;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(showprogress);
        }

        protected String doInBackground(String... url) {

            try {
                // Defined URL  where to send data
                URL url1 = new URL(url[0]);
                JSONObject postDataParams = new JSONObject();
                // Utility.getPostDataString turns this object into the form-encoded body written
                // below.
                postDataParams.put("album_id", album_id);
                Log.d(TAG, postDataParams.toString());
                // Send POST data request
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                // A connect or read taking longer than 8000 ms throws and ends in the catch below.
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
                // Writing and closing the body must come before getResponseCode completes the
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
                    result = sb.toString();
                } else {
                    // While paused nothing is posted here; onPostExecute's own hideprogress is
                    // parked for onResume instead.
                    if (updatedata) {
                        runOnUiThread(hideprogress);
                        message_to_show = getString(R.string.sorry_connection_problem);
                        runOnUiThread(maketoast);
                    }
                }
            } catch (Exception e) {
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
                // An empty result makes this constructor throw, so failed requests also end in the
                // catch below with the unknown-error toast.
                JSONObject jsonObject = new JSONObject(agg);
                String status = jsonObject.optString("status");
                // Matches a numeric 1 or the text "1"; any other status just reveals the grid
                // unchanged.
                if (status.equalsIgnoreCase("1")) {
                    // optJSONArray returns null when images is missing, and the length call then
                    // throws into the catch.
                    JSONArray jsonArray = jsonObject.optJSONArray("images");
                    itemcarditem = new ArrayList<>();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject albumObject = jsonArray.optJSONObject(i);
                            String image_id = albumObject.optString("image_id");
                            String image_caption = albumObject.optString("image_caption");
                            String image_url = albumObject.optString("image_url");
                            // This local shadows the task's album_id field only inside the loop;
                            // the request has already been sent.
                            String album_id = albumObject.optString("album_id");
                            String image_created_date = albumObject.optString("image_created_date");
                            String image_updated_date = albumObject.optString("image_updated_date");
                            String image_status = albumObject.optString("image_status");
                            String image_added_by = albumObject.optString("image_added_by");
                            itemcarditem.add(new Images(image_id, image_caption, image_url, album_id, image_created_date, image_updated_date, image_status, image_added_by));

                        }
                        // The activity field and the adapter hold the same new list, so grid
                        // positions match list indexes.
                        gridview.setAdapter(new GridAdapter(PhotoGalleryImage.this, itemcarditem));
                        // The tapped position indexes itemcarditem, and that image's URL travels
                        // as img_path to PhotoGalleryImageFull.
                        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                Intent i = new Intent(PhotoGalleryImage.this, PhotoGalleryImageFull.class);
                                i.putExtra("img_path", itemcarditem.get(position).image_url);
                                startActivity(i);
                            }
                        });
                        runOnUiThread(hideprogress);
                    } else {
                        // An empty images array sets no adapter or click listener; the grid is
                        // only revealed.
                        runOnUiThread(hideprogress);


                    }

                } else {
                    runOnUiThread(hideprogress);

                }

            } catch (Exception e) {
                runOnUiThread(hideprogress);
                Utility.maketoast(PhotoGalleryImage.this, getString(R.string.sorry_unknown_error));
                e.printStackTrace();
            }

        }


    }

    private class GridAdapter extends BaseAdapter {

        ArrayList<Images> itemcarditem = new ArrayList<>();
        private Context mContext;

        GridAdapter(Context c, ArrayList<Images> itemList) {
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
            // Every cell reports id 0; the click listener uses position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Images itemCard = (Images) getItem(position);
            // Reuses the offered cell and only inflates item_album when none is given.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                convertView = layoutInflater.inflate(R.layout.item_album, parent, false);
            }

            ImageView ivalbum_thumb = (ImageView) convertView.findViewById(R.id.ivalbum_thumb);
            TextView tvalbum_name = (TextView) convertView.findViewById(R.id.tvalbum_name);
            if (itemCard != null) {
                // The caption passes through checknull with no language choice. The cell sets no
                // click listener of its own, so taps reach the grid's item listener.
                tvalbum_name.setText(Utility.checknull(itemCard.image_caption));
                Glide.with(mContext).load(itemCard.image_url)
                        .placeholder(R.drawable.logo)
                        .error(R.drawable.logo)
                        .into(ivalbum_thumb);

            }
            return convertView;
        }
    }
}
