/*
 * Home screen activity that applies the stored language, builds the navigation drawer and a banner
 * slider, and routes taps to the app's other screens. onCreate sets the locale, inflates the
 * layout and fills the drawer header and menu according to whether Utility holds a user id.
 * Banners come either from the local TableBanner cache or, when the launch intent carries a
 * non-empty "hello" extra and a connection is reported, from a POST made by the inner PostClass,
 * which replaces the cache and builds the pager. The updatedata flag, toggled in onResume and
 * onPause, decides whether PostClass may touch the views or show messages. Changing the language
 * or logging out starts a fresh MainActivity so the new state is rendered.
 */
package shree.dakshina.murti.shreedakshinamurti;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import shree.dakshina.murti.shreedakshinamurti.Table.TableBanner;
import shree.dakshina.murti.shreedakshinamurti.Table.TableQuestion;
import shree.dakshina.murti.shreedakshinamurti.Table.TableUser;
import shree.dakshina.murti.shreedakshinamurti.autosliding_pager.AutoScrollViewPager;
import shree.dakshina.murti.shreedakshinamurti.autosliding_pager.CustomAdapter;
import shree.dakshina.murti.shreedakshinamurti.donation.DonateActivity;
import shree.dakshina.murti.shreedakshinamurti.gallery.PhotoGalleryAlbum;
import shree.dakshina.murti.shreedakshinamurti.help.ConnectionStatus;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;
import shree.dakshina.murti.shreedakshinamurti.nevigation.AboutUsActivity;
import shree.dakshina.murti.shreedakshinamurti.nevigation.ContactUsActivity;
import shree.dakshina.murti.shreedakshinamurti.nevigation.DailyHoroscope;
import shree.dakshina.murti.shreedakshinamurti.nevigation.DailyNewsActivity;
import shree.dakshina.murti.shreedakshinamurti.nevigation.DailyThoughtsActivity;
import shree.dakshina.murti.shreedakshinamurti.profile.AddDetail;
import shree.dakshina.murti.shreedakshinamurti.profile.LoginActivity;
import shree.dakshina.murti.shreedakshinamurti.profile.MyProfile;
import shree.dakshina.murti.shreedakshinamurti.profile.RegisterActivity;
import shree.dakshina.murti.shreedakshinamurti.question.QuestionListActivity;
import shree.dakshina.murti.shreedakshinamurti.testimonial.TestimonialActivity;

/**
 * Listens both to drawer menu selections and to clicks on the home tiles; most handlers start
 * another activity and then finish this one, so MainActivity is not left on the back stack behind
 * them.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    protected TabLayout tab_layout;
    protected AutoScrollViewPager viewpager;
    RelativeLayout rlpager;
    ImageView ivdummy;
    LinearLayout rltestimonial, rlhoroscope, rlquestion, rlthought, rlnewsevent, rlgallery;
    ImageButton ibdonate;
    PostClass postClass;
    TableBanner tableBanner;
    /**
     * True from onResume until onPause. PostClass checks it before changing views or showing a
     * toast, so a response that arrives while the screen is paused only updates the banner table.
     * It starts true, which lets onCreate build the pager before onResume has run.
     */
    boolean updatedata = true;
    /**
     * Written by PostClass.doInBackground when the request fails; in this file it is only logged.
     */
    String message_to_show = "";
    /**
     * Value of the "hello" intent extra. Empty means show banners from the local table; anything
     * else means fetch them from the server.
     */
    String start = "";
    /**
     * Labels for the language dialog. Their positions matter: index 0 selects "en", index 1
     * selects "hi" and index 2 only dismisses, as checked in onNavigationItemSelected.
     */
    CharSequence[] items = {"English", "हिंदी", "Cancel"};
    TextView tvtestmode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout inflates with strings from the chosen
        // language's resources.
        dolocal(MainActivity.this);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Falls back to "" when the intent has no extras at all, which selects the cached-banner
        // branch below.
        start = getIntent().getExtras() != null ? getIntent().getExtras().getString("hello", "") : "";
        setSupportActionBar(toolbar);
        try {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            Menu nav_Menu = navigationView.getMenu();
            View header = navigationView.getHeaderView(0);
            ImageView ivprofile = header.findViewById(R.id.ivprofile);
            TextView tvname = header.findViewById(R.id.tvname);
            TextView tvaddress = header.findViewById(R.id.tvaddress);
            RelativeLayout rlprofile = header.findViewById(R.id.rlprofile);
            TextView tvprofilefill = header.findViewById(R.id.tvprofilefill);
            rlpager = findViewById(R.id.rlpager);
            ivdummy = findViewById(R.id.ivdummy);
            tvtestmode = findViewById(R.id.tvtestmode);
            // The placeholder image is shown and the pager hidden until a non-empty banner list is
            // available; if none ever arrives, the placeholder stays.
            ivdummy.setVisibility(View.VISIBLE);
            rlpager.setVisibility(View.GONE);
            tableBanner = new TableBanner(MainActivity.this);
            tvtestmode.setVisibility(View.VISIBLE);
            // Cached path: the pager is built straight from TableBanner rows. Fetch path: the
            // cache is not shown at all here, and the pager appears only if the network response
            // contains images.
            if (start.equalsIgnoreCase("")) {
                List<String> bannerlist = tableBanner.select_all();
                if (bannerlist.size() > 0) {
                    // At this point updatedata still holds its initial true, because onPause has
                    // not yet run for this instance.
                    if (updatedata) {
                        ivdummy.setVisibility(View.GONE);
                        rlpager.setVisibility(View.VISIBLE);
                        viewpager = findViewById(R.id.viewpager);
                        tab_layout = findViewById(R.id.tab_layout);
                        // This configuration sequence is repeated in PostClass.onPostExecute; both
                        // copies need to stay the same so both paths produce the same slider.
                        viewpager.startAutoScroll();
                        viewpager.setInterval(3000);
                        viewpager.setCycle(true);
                        viewpager.setStopScrollWhenTouch(true);
                        CustomAdapter adapter = new CustomAdapter(MainActivity.this, bannerlist);
                        viewpager.setAdapter(adapter);
                        // Passing true as the second argument makes the TabLayout rebuild its tabs
                        // whenever the pager's adapter changes, so one tab is shown per banner.
                        tab_layout.setupWithViewPager(viewpager, true);
                    }
                }
            } else {
                // Without a reported connection no request is made and the placeholder image
                // remains.
                if (new ConnectionStatus(MainActivity.this).isconnected()) {
                    postClass = new PostClass(MainActivity.this, "banner");
                    // The URL becomes params[0] in doInBackground; the result is handled on the UI
                    // thread in onPostExecute.
                    postClass.execute("https://api.example/sdm/webservices/sdm/sliderImages");
                }
            }
            // An empty stored user id means guest mode. Guests see fixed header text and the app
            // logo, and the profile-completion prompt is hidden.
            if (Utility.getuserid(MainActivity.this).equalsIgnoreCase("")) {
                tvname.setText("Guest");
                tvaddress.setText("Shree Dakshinamurti");
                rlprofile.setVisibility(View.GONE);
                Glide.with(MainActivity.this)
                        .load(R.drawable.logo)
                        .placeholder(R.drawable.logo_white)
                        .error(R.drawable.logo_white)
                        .into(ivprofile);
            } else {
                tvname.setText(Utility.getusername(MainActivity.this));
                tvaddress.setText(Utility.getuserphone(MainActivity.this));
                // The completion prompt shows only when the stored zodiac is empty or the literal
                // text "null". For example, "Leo" hides it, while "" or "null" shows it.
                rlprofile.setVisibility(!Utility.getuserzodiac(MainActivity.this).equalsIgnoreCase("") && !Utility.getuserzodiac(MainActivity.this).equalsIgnoreCase("null") ? View.GONE : View.VISIBLE);
                Glide.with(MainActivity.this)
                        .load(Utility.getUserProfileImage(MainActivity.this))
                        .placeholder(R.drawable.logo_white)
                        .error(R.drawable.logo_white)
                        .into(ivprofile);
            }
            // Opens AddDetail and finishes this screen; the prompt is reachable only when
            // rlprofile is visible, which requires a logged-in user.
            tvprofilefill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, AddDetail.class));
                    finish();
                }
            });
            // Uses the same guest test as the header. Guests get Register and Login, logged-in
            // users get My Profile and Logout, and exactly one of the two pairs is visible.
            if (Utility.getuserid(MainActivity.this).equalsIgnoreCase("")) {
                nav_Menu.findItem(R.id.nav_register).setVisible(true);
                nav_Menu.findItem(R.id.nav_login).setVisible(true);
                nav_Menu.findItem(R.id.nav_my_profile).setVisible(false);
                nav_Menu.findItem(R.id.nav_logout).setVisible(false);
            } else {
                nav_Menu.findItem(R.id.nav_register).setVisible(false);
                nav_Menu.findItem(R.id.nav_login).setVisible(false);
                nav_Menu.findItem(R.id.nav_my_profile).setVisible(true);
                nav_Menu.findItem(R.id.nav_logout).setVisible(true);
            }
            rltestimonial = findViewById(R.id.rltestimonial);
            rlquestion = findViewById(R.id.rlquestion);
            rlhoroscope = findViewById(R.id.rlhoroscope);
            rlthought = findViewById(R.id.rlthought);
            rlnewsevent = findViewById(R.id.rlnewsevent);
            rlgallery = findViewById(R.id.rlgallery);
            ibdonate = findViewById(R.id.ibdonate);
            rltestimonial.setOnClickListener(this);
            rlquestion.setOnClickListener(this);
            rlhoroscope.setOnClickListener(this);
            rlthought.setOnClickListener(this);
            rlnewsevent.setOnClickListener(this);
            rlgallery.setOnClickListener(this);
            ibdonate.setOnClickListener(this);
            // Only the code "en" selects the English donate image; every other stored code, "hi"
            // included, selects the Hindi one.
            if (Utility.gettempLanguagecode(MainActivity.this).equalsIgnoreCase("en")) {
                ibdonate.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.icon_donate));
            } else {
                ibdonate.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.icon_donate_hindi));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does it ask to
        // exit.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // Not cancelable, so only the Yes or No button closes the dialog.
            alertDialogBuilder.setMessage(R.string.are_you_sure_you_want_to_exit).setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Yes sends a HOME intent, which moves the app to the background; this
                            // activity is not finished.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each branch is chosen by menu item id. After the branch runs, the drawer is closed below
        // for every item, including the ones that only open a dialog.
        int id = item.getItemId();
        if (id == R.id.nav_register) {
            // Stores "MainActivity" through Utility before opening RegisterActivity; the same
            // value is stored before every LoginActivity start in this file.
            Utility.setonsuccess(MainActivity.this, "MainActivity");
            startActivity(new Intent(MainActivity.this, RegisterActivity.class));
            finish();
        } else if (id == R.id.nav_login) {
            Utility.setonsuccess(MainActivity.this, "MainActivity");
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        } else if (id == R.id.nav_my_profile) {
            startActivity(new Intent(MainActivity.this, MyProfile.class));
            finish();
        } else if (id == R.id.nav_chaange_language) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setTitle(R.string.chooselanguage);
            alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If the user picks the language already stored, the dialog just closes.
                    // Otherwise the new code is saved and a new MainActivity is started, whose
                    // onCreate applies it through dolocal. This instance is not finished, so it
                    // stays behind the new one.
                    if (which == 0) {
                        if (Utility.gettempLanguagecode(MainActivity.this).equalsIgnoreCase("en")) {
                            dialog.dismiss();
                        } else {
                            Utility.settempLanguagecode(MainActivity.this, "en");
                            Intent i = new Intent(MainActivity.this, MainActivity.class);
                            startActivity(i);
                            dialog.dismiss();
                        }
                    } else if (which == 1) {
                        if (Utility.gettempLanguagecode(MainActivity.this).equalsIgnoreCase("hi")) {
                            dialog.dismiss();
                        } else {
                            Utility.settempLanguagecode(MainActivity.this, "hi");
                            Intent i = new Intent(MainActivity.this, MainActivity.class);
                            startActivity(i);
                            dialog.dismiss();
                        }
                    } else if (which == 2) {
                        dialog.dismiss();
                    }
                }
            });
            alertDialog.show();
        } else if (id == R.id.nav_donate) {
            startActivity(new Intent(MainActivity.this, DonateActivity.class));
            finish();
        } else if (id == R.id.nav_thought) {
            startActivity(new Intent(MainActivity.this, DailyThoughtsActivity.class));
            finish();
        } else if (id == R.id.nav_horoscop) {
            startActivity(new Intent(MainActivity.this, DailyHoroscope.class));
            finish();
        } else if (id == R.id.nav_news_events) {
            startActivity(new Intent(MainActivity.this, DailyNewsActivity.class));
            finish();
        } else if (id == R.id.nav_testimonial) {
            startActivity(new Intent(MainActivity.this, TestimonialActivity.class));
            finish();
        } else if (id == R.id.nav_ask_question) {
            // Asking a question needs a non-empty user id; guests get a dialog whose OK button
            // goes to LoginActivity.
            if (!Utility.getuserid(MainActivity.this).equalsIgnoreCase("") && Utility.getuserid(MainActivity.this).length() > 0) {
                startActivity(new Intent(MainActivity.this, QuestionListActivity.class));
                finish();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setCancelable(true);
                alertDialog.setTitle(R.string.not_accessible);
                alertDialog.setMessage(R.string.please_login_to_see_question);
                alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Utility.setonsuccess(MainActivity.this, "MainActivity");
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } else if (id == R.id.nav_photo_gallery) {
            startActivity(new Intent(MainActivity.this, PhotoGalleryAlbum.class));
            finish();
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(MainActivity.this, AboutUsActivity.class));
            finish();
        } else if (id == R.id.nav_contact) {
            startActivity(new Intent(MainActivity.this, ContactUsActivity.class));
            finish();
        } else if (id == R.id.nav_logout) {
            // On Yes, logout clears the Utility session, then opens, empties and closes the
            // question table and the user table in turn. It then restarts MainActivity so the
            // drawer redraws in guest mode.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.are_you_sure_you_want_to_logout).setCancelable(true)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Utility.logout(MainActivity.this);
                            TableQuestion tableQuestion = new TableQuestion(MainActivity.this);
                            tableQuestion.open();
                            tableQuestion.delete_all();
                            tableQuestion.close();
                            TableUser tableUser = new TableUser(MainActivity.this);
                            tableUser.open();
                            tableUser.delete_all();
                            tableUser.close();
                            startActivity(new Intent(MainActivity.this, MainActivity.class));
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as handled and selected.
        return true;
    }

    @Override
    public void onClick(View view) {
        // The home tiles mirror the drawer entries of the same name, and each navigation finishes
        // this activity.
        switch (view.getId()) {
            case R.id.rltestimonial:
                startActivity(new Intent(MainActivity.this, TestimonialActivity.class));
                finish();
                break;
            case R.id.rlgallery:
                startActivity(new Intent(MainActivity.this, PhotoGalleryAlbum.class));
                finish();
                break;
            case R.id.rlnewsevent:
                startActivity(new Intent(MainActivity.this, DailyNewsActivity.class));
                finish();
                break;
            case R.id.rlthought:
                startActivity(new Intent(MainActivity.this, DailyThoughtsActivity.class));
                finish();
                break;
            case R.id.rlhoroscope:
                startActivity(new Intent(MainActivity.this, DailyHoroscope.class));
                finish();
                break;
            case R.id.ibdonate:
                startActivity(new Intent(MainActivity.this, DonateActivity.class));
                finish();
                break;
            case R.id.rlquestion:
                // Same login requirement as the drawer's ask-question entry, with the same dialog
                // and the same return marker set before opening LoginActivity.
                if (!Utility.getuserid(MainActivity.this).equalsIgnoreCase("") && Utility.getuserid(MainActivity.this).length() > 0) {
                    startActivity(new Intent(MainActivity.this, QuestionListActivity.class));
                    finish();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.setCancelable(true);
                    alertDialog.setTitle(getString(R.string.not_accessible));
                    alertDialog.setMessage(getString(R.string.please_login_to_see_question));
                    alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Utility.setonsuccess(MainActivity.this, "MainActivity");
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            finish();
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so PostClass may update views again once the screen is in the
        // foreground.
        updatedata = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared on pause so a pending banner response refreshes the table but leaves views and
        // toasts alone.
        updatedata = false;
        super.onPause();
    }

    /**
     * Performs a single POST to the URL passed to execute on a background thread, then parses the
     * JSON response on the UI thread according to type. Only "banner" has a case; any other type
     * parses the response and does nothing else.
     */
    private class PostClass extends AsyncTask<String, Void, String> {
        private final String TAG = PostClass.class.getSimpleName();
        /**
         * Stays "" when the request fails or returns a non-200 code. onPostExecute then parses "",
         * which throws, and the catch block shows the generic toast if the screen is active.
         */
        private String result = "";
        Context context;
        String type;

        public PostClass(Context context, String type) {
            this.context = context;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                Log.d(TAG, "doInBackground: url " + url);
                // No parameters are added, so the form body is whatever Utility.getPostDataString
                // produces for an empty object.
                JSONObject postDataParams = new JSONObject();
                Log.d(TAG, postDataParams.toString());
                HttpURLConnection conn;
                conn = (HttpURLConnection) url.openConnection();
                // Both the connect wait and the read wait are capped at 8000 ms; exceeding either
                // throws and lands in the catch below.
                conn.setReadTimeout(8000 /*milliseconds*/);
                conn.setConnectTimeout(8000 /*milliseconds*/);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The body must be written and closed before getResponseCode, because that call
                // sends the request and reads the reply.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                Log.d(TAG, String.valueOf(responseCode));
                // Only HTTP 200 responses are read. Lines are joined without separators, which is
                // harmless for JSON.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                } else {
                    if (updatedata) {
                        message_to_show = "Sorry!! connection problem..";
                        Log.d(TAG, "doInBackground: " + message_to_show);
                    }
                }
            } catch (Exception e) {
                // Any exception, from a malformed URL to a timeout, ends here, and result keeps
                // its "" value.
                if (updatedata) {
                    message_to_show = "Sorry!! sever not responding..";
                    Log.d(TAG, "doInBackground: " + message_to_show);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Trimming strips surrounding whitespace so the JSON parse sees only the object text.
            result = result.trim();
            Log.d(TAG, "onPostExecute: " + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optString returns "" when a key is missing. A missing "status" therefore fails
                // the "1" check, and the banner case does nothing.
                String status = jsonObject.optString("status");
                String base_url = jsonObject.optString("base_url");
                switch (type) {
                    case "banner":
                        if (status.equalsIgnoreCase("1")) {
                            List<String> bannerlist = new ArrayList<>();
                            JSONArray bannerarray = jsonObject.optJSONArray("images");
                            // The table is emptied before the loop, so afterwards it holds exactly
                            // this response's images; an empty "images" array leaves it empty.
                            tableBanner.delete_all();
                            if (bannerarray.length() > 0) {
                                for (int i = 0; i < bannerarray.length(); i++) {
                                    JSONObject objectdata = bannerarray.optJSONObject(i);
                                    String slider_image_id = objectdata.optString("slider_image_id");
                                    // Each stored path is the response's base_url followed by the
                                    // item path. For example, base "B/" plus "x.jpg" gives
                                    // "B/x.jpg", which goes both to the list and to the table.
                                    String slider_image_path = base_url + objectdata.optString("slider_image_path");
                                    String image_order = objectdata.optString("image_order");
                                    bannerlist.add(slider_image_path);
                                    Log.d(TAG, "onPostExecute: slider_image_path " + slider_image_path);
                                    tableBanner.insertData(slider_image_path);
                                }
                            }
                            // The pager is built only if the response had at least one image. If
                            // the screen was paused, the table is still refreshed, and a later
                            // launch without the "hello" extra shows these banners from the cache.
                            if (bannerlist.size() > 0) {
                                if (updatedata) {
                                    ivdummy.setVisibility(View.GONE);
                                    rlpager.setVisibility(View.VISIBLE);
                                    viewpager = findViewById(R.id.viewpager);
                                    tab_layout = findViewById(R.id.tab_layout);
                                    viewpager.startAutoScroll();
                                    viewpager.setInterval(3000);
                                    viewpager.setCycle(true);
                                    viewpager.setStopScrollWhenTouch(true);
                                    CustomAdapter adapter = new CustomAdapter(MainActivity.this, bannerlist);
                                    viewpager.setAdapter(adapter);
                                    tab_layout.setupWithViewPager(viewpager, true);
                                }
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                // Any parse or view error shows the toast only while the screen is active; the
                // stack trace is always printed.
                if (updatedata) {
                    Utility.maketoast(MainActivity.this, "Oops! something went wrong");
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a Locale from the stored language code, makes it the default and updates the base
     * context's resources. For example, "hi" makes resource lookups pick Hindi strings. onCreate
     * calls it before inflating the layout.
     */
    public void dolocal(Context context) {
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
}
