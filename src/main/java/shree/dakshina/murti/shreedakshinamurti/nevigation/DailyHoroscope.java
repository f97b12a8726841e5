/*
 * Shows the daily horoscope for one zodiac sign, fetched from a web service. onCreate first
 * applies the stored language code as the locale. If no zodiac is stored, it opens a full-screen
 * picker dialog that cannot be cancelled; otherwise it posts the stored sign straight to the
 * service when online, or offers to go back to MainActivity or restart this screen. In the picker,
 * onClick highlights one tile at a time through reset and keeps the choice in Selectedzodiac, and
 * Done starts the same GetHoroscop task. GetHoroscop posts the sign in the background, then parses
 * the JSON reply on the UI thread to fill the sign name, date range, text and image, while the
 * progress runnables swap a spinner with the form.
 */
package shree.dakshina.murti.shreedakshinamurti.nevigation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.ConnectionStatus;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

public class DailyHoroscope extends AppCompatActivity implements View.OnClickListener
{
    /**
     * progress and form are shown alternately: showprogress hides the form while a request runs,
     * and hideprogress brings it back.
     */
    ProgressBar progress;
    LinearLayout form;
    ImageView ivzodiac;
    TextView tvzodiacname, tvdatetime, tvhoroscope;
    /**
     * Created only when no zodiac is stored; the Done branch of onClick dismisses it.
     */
    Dialog dialog;
    /**
     * These tiles live inside the picker dialog and are looked up only in the no-zodiac branch of
     * onCreate, so reset and the tile cases of onClick rely on that branch having run first.
     */
    LinearLayout llaries, lltaurus, llgemini, llcancer, llleo, llvirgo, lllibra, llscorpio, llsagittarius,
            llcapricorn, llaquarius, llpisces;
    Button bdone;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout and every getString call below resolve against
        // the chosen language's resources.
        dolocal(DailyHoroscope.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_horoscope);
        // Any exception during setup is only printed; the screen stays with whatever views were
        // already set.
        try
        {
            progress = (ProgressBar) findViewById(R.id.progress);
            form = (LinearLayout) findViewById(R.id.form);
            ivzodiac = (ImageView) findViewById(R.id.ivzodiac);
            tvzodiacname = (TextView) findViewById(R.id.tvzodiacname);
            tvdatetime = (TextView) findViewById(R.id.tvdatetime);
            tvhoroscope = (TextView) findViewById(R.id.tvhoroscope);
            // no stored zodiac: let the user pick one first
            if (Utility.checknull(Utility.getuserzodiac(DailyHoroscope.this)).equalsIgnoreCase(""))
            {
                dialog = new Dialog(DailyHoroscope.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // With cancellation off, neither back nor an outside touch closes the picker on
                // its own; back is handled by the key listener below.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.activity_horoscop_alert);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The transparent background and MATCH_PARENT size let the picker layout cover the
                // whole screen.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                llaries = (LinearLayout) dialog.findViewById(R.id.llaries);
                lltaurus = (LinearLayout) dialog.findViewById(R.id.lltaurus);
                llgemini = (LinearLayout) dialog.findViewById(R.id.llgemini);
                llcancer = (LinearLayout) dialog.findViewById(R.id.llcancer);
                llleo = (LinearLayout) dialog.findViewById(R.id.llleo);
                llvirgo = (LinearLayout) dialog.findViewById(R.id.llvirgo);
                lllibra = (LinearLayout) dialog.findViewById(R.id.lllibra);
                llscorpio = (LinearLayout) dialog.findViewById(R.id.llscorpio);
                llsagittarius = (LinearLayout) dialog.findViewById(R.id.llsagittarius);
                llcapricorn = (LinearLayout) dialog.findViewById(R.id.llcapricorn);
                llaquarius = (LinearLayout) dialog.findViewById(R.id.llaquarius);
                llpisces = (LinearLayout) dialog.findViewById(R.id.llpisces);
                bdone = (Button) dialog.findViewById(R.id.bdone);
                // The activity is the single listener for all twelve tiles and the Done button;
                // onClick tells them apart by view id.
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
                bdone.setOnClickListener(this);
                dialog.show();
                // Back is consumed here so that, instead of leaving a blank horoscope screen
                // behind the dialog, the user is sent to MainActivity.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            // Key down and key up both come here: leave once, on the key up.
                            if (event.getAction() == KeyEvent.ACTION_UP)
                            {
                                dialog.dismiss();
                                Intent intent = new Intent(DailyHoroscope.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            return true;
                        }
                        // Keys other than back are not consumed and get their normal handling.
                        return false;
                    }
                });
            }
            else
            {
                //=== calling web api
                boolean isonline = new ConnectionStatus(DailyHoroscope.this).isconnected();
                if (isonline)
                {
                    // The stored sign is sent as the request's zodiac value; the task's only
                    // parameter is the endpoint URL.
                    new GetHoroscop(Utility.getuserzodiac(DailyHoroscope.this)).execute("https://horoscope-service.example/sdm/webservices/sdm/getHoroscop");
                }
                else
                {
                    // The positive button, labelled cancel, returns to MainActivity; the negative
                    // button, labelled try again, restarts this activity, which repeats the
                    // connectivity check.
                    new AlertDialog.Builder(DailyHoroscope.this).setMessage(getString(R.string.you_are_offline)).setCancelable(true)
                            .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                    Intent intent = new Intent(DailyHoroscope.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                            // Finishing first and then starting a fresh instance re-runs onCreate
                            // from scratch, including the locale setup and the zodiac check.
                            finish();
                            startActivity(new Intent(DailyHoroscope.this, DailyHoroscope.class));
                        }
                    }).create().show();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * These fields are shared between UI code and the background task. message_to_show is written
     * in doInBackground and read by maketoast on the UI thread. updatedata becomes false in
     * onPause and stops the progress runnables from touching views until onResume, which makes
     * the pendingupdate they leave.
     */
    String message_to_show = "";
    boolean updatedata = true;
    Runnable pendingupdate;
    /**
     * Empty means no tile has been picked yet; the Done case checks this. Each tile case sets it
     * to the English sign name sent to the service.
     */
    String Selectedzodiac = "";

    @Override
    public void onClick(View view)
    {
        // Every tile case calls reset before painting its own tile, so at most one tile is
        // highlighted at any time.
        switch (view.getId())
        {
            case R.id.bdone:
                // With no selection, Done only shows a toast and the picker stays open.
                if (Selectedzodiac.equalsIgnoreCase(""))
                {
                    Toast.makeText(DailyHoroscope.this, R.string.Please_select_an_zodiac_to_continue, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The picker is dismissed before the connectivity check, so when offline the
                    // user is left on the screen with a toast and no request.
                    dialog.dismiss();
                    //=== calling web api
                    boolean isonline = new ConnectionStatus(DailyHoroscope.this).isconnected();
                    if (isonline)
                    {
                        new GetHoroscop(Selectedzodiac).execute("https://horoscope-service.example/sdm/webservices/sdm/getHoroscop");
                    }
                    else
                    {
                        Toast.makeText(DailyHoroscope.this, getString(R.string.please_make_sure_you_are_online), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.llaries:
                reset();
                Selectedzodiac = "Aries";
                llaries.setBackgroundResource(R.color.colorPrimary);
                break;
            case R.id.lltaurus:
                reset();
                Selectedzodiac = "Taurus";
                lltaurus.setBackgroundResource(R.color.colorPrimary);
                break;
            case R.id.llgemini:
                reset();
                Selectedzodiac = "Gemini";
                llgemini.setBackgroundResource(R.color.colorPrimary);
                break;
            case R.id.llcancer:
                reset();
                Selectedzodiac = "Cancer";
                llcancer.setBackgroundResource(R.color.colorPrimary);
                break;
            case R.id.llleo:
                reset();
                Selectedzodiac = "Leo";
                llleo.setBackgroundResource(R.color.colorPrimary);
                break;
            case R.id.llvirgo:
                reset();
                Selectedzodiac = "Virgo";
                llvirgo.setBackgroundResource(R.color.colorPrimary);
                break;
            case R.id.lllibra:
                reset();
                Selectedzodiac = "Libra";
                lllibra.setBackgroundResource(R.color.colorPrimary);
                break;
            case R.id.llscorpio:
                reset();
                Selectedzodiac = "Scorpio";
                llscorpio.setBackgroundResource(R.color.colorPrimary);
                break;
            case R.id.llsagittarius:
                reset();
                Selectedzodiac = "Sagittarius";
                llsagittarius.setBackgroundResource(R.color.colorPrimary);
                break;
            case R.id.llcapricorn:
                reset();
                Selectedzodiac = "Capricorn";
                llcapricorn.setBackgroundResource(R.color.colorPrimary);
                break;
            case R.id.llaquarius:
                reset();
                Selectedzodiac = "Aquarius";
                llaquarius.setBackgroundResource(R.color.colorPrimary);
                break;
            case R.id.llpisces:
                reset();
                Selectedzodiac = "Pisces";
                llpisces.setBackgroundResource(R.color.colorPrimary);
                break;
        }
    }

    /**
     * Paints all twelve tiles with the back colour. The tile cases in onClick call it before
     * highlighting their own tile, which clears the previous choice.
     */
    public void reset()
    {
        llaries.setBackgroundResource(R.color.back);
        lltaurus.setBackgroundResource(R.color.back);
        llgemini.setBackgroundResource(R.color.back);
        llcancer.setBackgroundResource(R.color.back);
        llleo.setBackgroundResource(R.color.back);
        llvirgo.setBackgroundResource(R.color.back);
        lllibra.setBackgroundResource(R.color.back);
        llscorpio.setBackgroundResource(R.color.back);
        llsagittarius.setBackgroundResource(R.color.back);
        llcapricorn.setBackgroundResource(R.color.back);
        llaquarius.setBackgroundResource(R.color.back);
        llpisces.setBackgroundResource(R.color.back);
    }

    /**
     * Each request uses a new instance carrying the sign to send. execute takes the endpoint URL,
     * doInBackground returns the raw response body, and onPostExecute renders it.
     */
    private class GetHoroscop extends AsyncTask<String, Void, String>
    {
        private final String TAG = GetHoroscop.class.getSimpleName();
        /**
         * Starts empty and is set only on HTTP 200. So a failed request still reaches
         * onPostExecute with an empty string, which JSONObject rejects, adding the unknown-error
         * toast after the failure toast.
         */
        private String result = "";

        public GetHoroscop(String zodiac)
        {
            this.zodiac = zodiac;
        }

        String zodiac;

        @Override
        protected void onPreExecute()
        {
            // onPreExecute already runs on the UI thread, so runOnUiThread executes showprogress
            // immediately rather than queueing it.
            runOnUiThread(showprogress);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                URL url = new URL(params[0]);
                // The parameters are collected in a JSONObject, then turned into the body by
                // Utility.getPostDataString, matching the form-urlencoded content type set below.
                JSONObject postparams = new JSONObject();
                postparams.put("zodiac", zodiac);
                Log.d(TAG, postparams.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 8000 ms; a timeout throws and ends in the catch block with the
                // server-not-responding toast.
                conn.setReadTimeout(8000);
                conn.setConnectTimeout(8000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The body must be written and closed before getResponseCode, which completes the
                // request and reads the status.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getPostDataString(postparams));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                Log.d(TAG, String.valueOf(responseCode));
                // Any status other than 200 shows the connection-problem toast, hides the spinner
                // and returns the still-empty result.
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    // readLine drops line breaks, so a multi-line body is joined into one string;
                    // JSON parsing does not depend on them.
                    while ((line = in.readLine()) != null)
                    {
                        sb.append(line);
                    }
                    result = sb.toString();
                }
                else
                {
                    // message_to_show is written on the background thread and read later when
                    // maketoast runs on the UI thread.
                    message_to_show = getString(R.string.sorry_connection_problem);
                    runOnUiThread(maketoast);
                    runOnUiThread(hideprogress);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                message_to_show = getString(R.string.sorry_server_not_responding);
                runOnUiThread(maketoast);
                runOnUiThread(hideprogress);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Trimmed so that surrounding whitespace in the body does not reach the JSON parser.
            result = result.trim();
            Log.d(TAG, "onPostExecute: " + result);
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                // optString turns a numeric status into text, so both "status":1 and "status":"1"
                // pass this check.
                if (jsonObject.optString("status").equalsIgnoreCase("1"))
                {
                    // optJSONArray returns null when the key is missing, and the length call then
                    // throws into the outer catch, giving the unknown-error toast.
                    JSONArray detailarray = jsonObject.optJSONArray("horoscop");
                    // Every entry writes into the same three text views and image, so when the
                    // array has several entries, the last one is what stays on screen.
                    for (int i = 0; i < detailarray.length(); i++)
                    {
                        JSONObject jsonObject1 = detailarray.optJSONObject(i);
                        String _zodiac = Utility.checknull(jsonObject1.optString("zodiac"));
                        String horoscope_content = Utility.checknull(jsonObject1.optString("horoscope_content"));
                        String lucky_number = Utility.checknull(jsonObject1.optString("lucky_number"));
                        String lucky_color = Utility.checknull(jsonObject1.optString("lucky_color"));
                        String _zodiac_hindi = Utility.checknull(jsonObject1.optString("zodiac_hindi"));
                        String horoscope_content_hindi = Utility.checknull(jsonObject1.optString("horoscope_content_hindi"));
                        String lucky_color_hindi = Utility.checknull(jsonObject1.optString("lucky_color_hindi"));
                        String horoscope_for_date = Utility.checknull(jsonObject1.optString("horoscope_for_date"));
                        String horoscope_last_date = Utility.checknull(jsonObject1.optString("horoscope_last_date"));
                        // Hindi content is used only when the language code is hi and the Hindi
                        // text is non-empty; otherwise the English content and lucky colour are
                        // shown, with a blank line after the text.
                        if (Utility.gettempLanguagecode(DailyHoroscope.this).equalsIgnoreCase("hi") &&
                                !Utility.checknull(horoscope_content_hindi).equalsIgnoreCase(""))
                        {
                            tvhoroscope.setText(horoscope_content_hindi + "\n" +
                                    getString(R.string.lucky_number) + " " + lucky_number + "\n" +
                                    getString(R.string.lucky_color) + " " + lucky_color_hindi);
                        }
                        else
                        {
                            tvhoroscope.setText(horoscope_content + "\n" + "\n" +
                                    getString(R.string.lucky_number) + " " + lucky_number + "\n" +
                                    getString(R.string.lucky_color) + " " + lucky_color);
                        }
                        // The date row is filled only when a start date is present; otherwise it
                        // is hidden.
                        if (!Utility.checknull(horoscope_for_date).equalsIgnoreCase(""))
                        {
                            try
                            {
                                // Both formats use the default locale that dolocal set, so the
                                // month abbreviation in the output follows the chosen language.
                                SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd");
                                SimpleDateFormat destination = new SimpleDateFormat("dd-MMM-yyyy");
                                // If the start date fails to parse, both dates are shown as
                                // received. If only the end date fails, the start date is already
                                // reformatted and the end date stays raw.
                                Date date = source.parse(horoscope_for_date);
                                horoscope_for_date = destination.format(date);
                                date = source.parse(horoscope_last_date);
                                horoscope_last_date = destination.format(date);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            tvdatetime.setText(getString(R.string.date) + horoscope_for_date +
                                    " " + getString(R.string.to) + " " + getString(R.string.date) + horoscope_last_date);
                        }
                        else
                        {
                            tvdatetime.setVisibility(View.GONE);
                        }
                        if (Utility.gettempLanguagecode(DailyHoroscope.this).equalsIgnoreCase("hi") &&
                                !Utility.checknull(_zodiac_hindi).equalsIgnoreCase(""))
                        {
                            tvzodiacname.setText(Utility.checknull(_zodiac_hindi));
                        }
                        else
                        {
                            tvzodiacname.setText(Utility.checknull(_zodiac));
                        }
                        // The image is chosen from the English sign name even when the Hindi name
                        // is displayed.
                        setlogo(_zodiac);
                    }
                }
                else
                {
                    // A parsed reply whose status is not 1 only shows the no-data toast before the
                    // spinner is hidden.
                    Utility.maketoast(DailyHoroscope.this, getString(R.string.no_data));
                }
            }
            catch (Exception e)
            {
                Utility.maketoast(DailyHoroscope.this, getString(R.string.sorry_unknown_error));
                e.printStackTrace();
            }
            // Runs on success and failure alike, so the form always reappears, once the screen is
            // resumed if it was paused.
            runOnUiThread(hideprogress);
        }
    }

    /**
     * Posted from onPreExecute. Unlike hideprogress, it leaves no pendingupdate when skipped,
     * because the hide that follows replaces it.
     */
    private Runnable showprogress = new Runnable()
    {
        @Override
        public void run()
        {
            // updatedata guard: after onPause these runnables leave the views alone. onResume
            // sets it back to true.
            if (updatedata)
            {
                progress.setVisibility(View.VISIBLE);
                form.setVisibility(View.INVISIBLE);
            }
        }
    };


    private Runnable hideprogress = new Runnable()
    {
        @Override
        public void run()
        {
            if (updatedata)
            {
                progress.setVisibility(View.INVISIBLE);
                form.setVisibility(View.VISIBLE);
            }
            else
            {
                // The skipped hide is remembered so that onResume can replay it and the form
                // reappears after the screen returns.
                pendingupdate = this;
            }
        }
    };

    /**
     * Reads message_to_show when it runs, not when it is posted, so it shows the latest value
     * written.
     */
    private Runnable maketoast = new Runnable()
    {
        @Override
        public void run()
        {
            Toast.makeText(DailyHoroscope.this, message_to_show, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Maps the English sign name to its drawable. An unmatched name leaves logo at 0, and
     * logo_white serves as both the placeholder and the error image.
     */
    public void setlogo(String _zodiac)
    {
        int logo = 0;
        switch (_zodiac)
        {
            case "Aries":
                logo = R.drawable.aries;
                break;
            case "Taurus":
                logo = R.drawable.taurus;
                break;
            case "Gemini":
                logo = R.drawable.gemini;
                break;
            case "Cancer":
                logo = R.drawable.cancer;
                break;
            case "Leo":
                logo = R.drawable.leo;
                break;
            case "Virgo":
                logo = R.drawable.virgo;
                break;
            case "Libra":
                logo = R.drawable.libra;
                break;
            case "Scorpio":
                logo = R.drawable.scorpio;
                break;
            case "Sagittarius":
                logo = R.drawable.sagittarius;
                break;
            case "Capricorn":
                logo = R.drawable.capricorn;
                break;
            case "Aquarius":
                logo = R.drawable.aquarius;
                break;
            case "Pisces":
                logo = R.drawable.pisces;
                break;
        }
        Glide.with(DailyHoroscope.this)
                .load(logo)
                .placeholder(R.drawable.logo_white)
                .error(R.drawable.logo_white)
                .into(ivzodiac);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The flag is set before the replay so that hideprogress takes its visible branch instead
        // of deferring itself again.
        updatedata = true;
        if (pendingupdate != null)
        {
            pendingupdate.run();
            // Cleared after running so a later resume does not replay the same hide.
            pendingupdate = null;
        }
    }

    @Override
    public void onPause()
    {
        Log.d("ContentValues", "onPause: ");
        super.onPause();
        // From here until onResume, the progress runnables skip their view changes, and
        // hideprogress leaves itself in pendingupdate.
        updatedata = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action bar's up arrow opens MainActivity and finishes this screen, the same path
            // as back.
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed already finishes the activity; MainActivity is then started so that
        // back always lands there.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a Locale from the stored language code and makes it the JVM default, which the date
     * formats in onPostExecute pick up. It then pushes a Configuration holding only that locale
     * into the base context's resources.
     */
    public void dolocal(Context context)
    {
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

}
