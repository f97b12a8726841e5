/*
 * Runs a screen where the user enters a one-time code to go on to setting a new password. Confirm
 * first checks the input and the connection. A background thread then shows a progress view for
 * two seconds and compares the code, opening NewPasswordActivity on a match and showing an error
 * otherwise. A Handler reruns a countdown Runnable once a second; while it counts, `active` blocks
 * resend clicks and the resend button takes a dimmer colour. Back and up both return to
 * LoginActivity, and the stored language is applied before the layout is inflated.
 */
package shree.dakshina.murti.shreedakshinamurti.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.ConnectionStatus;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

public class OTPActivity extends AppCompatActivity {

    ProgressBar otp_progress;
    LinearLayout otp_form;
    TextView tvotperror;
    EditText etotp;
    Button bconfirm,bresend;
    /**
     * Starts true, so a resend click in the first second, before the first tick lands, is
     * accepted.
     */
    boolean active=true;
    private final int RESEND_DURATION=10;
    /**
     * Seconds left in the current countdown; reset to RESEND_DURATION once it reaches zero, ready
     * for the next resend.
     */
    int count=RESEND_DURATION;
    Handler h=new Handler();
    TextView tv_count;
    Runnable r=new Runnable() {
        @Override
        public void run() {
            // With count at 10, ticks show 9 down to 1, one per second, and the tenth tick hits
            // zero, so resend stays blocked for about ten seconds.
            count--;
            if (count==0)
            {
                active=true;
                toggelbutton(active);
                tv_count.setVisibility(View.GONE);
                count=RESEND_DURATION;
            }
            else
            {
                active=false;
                toggelbutton(active);
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText(""+count);
                // Reposting itself keeps the countdown going; the zero branch posts nothing, which
                // ends it.
                h.postDelayed(r,1000);
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout is inflated with resources for the stored
        // locale.
        dolocal(this);
        setContentView(R.layout.activity_otp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {
            otp_progress=(ProgressBar)findViewById(R.id.otp_progress);
            otp_form=(LinearLayout)findViewById(R.id.otp_form);
            tvotperror=(TextView)findViewById(R.id.tvotperror);
            etotp=(EditText)findViewById(R.id.etotp);
            bconfirm=(Button)findViewById(R.id.bconfirm);
            bresend=(Button)findViewById(R.id.bresend);
            tv_count=(TextView)findViewById(R.id.tv_count);

            bconfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvotperror.setVisibility(View.GONE);
                    etotp.setError(null);
                    // Trimmed so spaces around the code do not cause a mismatch.
                    final String temp=etotp.getText().toString().trim();

                    if (Utility.checkinput(OTPActivity.this,etotp,temp)) {
                        ConnectionStatus cs=new ConnectionStatus(OTPActivity.this);
                        if (cs.isconnected()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The sleep runs off the UI thread; only view changes are
                                        // posted back through runOnUiThread.
                                        runOnUiThread(showprogress);
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } finally {
                                        runOnUiThread(hideprogress);
                                        // The comparison ignores case, so letters in the entered
                                        // code match in either case.
                                        if (temp.equalsIgnoreCase("12345")) {

                                            startActivity(new Intent(OTPActivity.this,NewPasswordActivity.class));
                                            finish();
                                        }else {
                                            runOnUiThread(errorgenerate);
                                        }
                                    }

                                }
                            }).start();
                        }
                        else {
                            Toast.makeText(OTPActivity.this, getString(R.string.please_make_sure_you_are_online), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });

            // Starts the first countdown as soon as the screen is created, before any resend
            // click.
            h.postDelayed(r,1000);
            bresend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While a countdown is running, clicks are ignored apart from the colour
                    // already shown.
                    if (active)
                    {
                        Toast.makeText(OTPActivity.this,R.string.OTP_resend, Toast.LENGTH_SHORT).show();
                        // one countdown at a time, also when the first one is still to tick
                        h.removeCallbacks(r);
                        h.postDelayed(r,1000);
                    }
                }
            });
        }catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Changes only the background colour: green when a resend is allowed, the dimmer shade while
     * counting. The button itself stays enabled.
     */
    public void toggelbutton(boolean temp)
    {
        if (temp) {
            bresend.setBackgroundColor(ContextCompat.getColor(this,R.color.green));
        }
        else {
            bresend.setBackgroundColor(ContextCompat.getColor(this,R.color.greenback));
        }
    }

    /**
     * Hides the form while the check runs so confirm cannot be pressed again; hideprogress undoes
     * exactly these two changes.
     */
    private Runnable showprogress=new Runnable() {
        @Override
        public void run() {
            otp_progress.setVisibility(View.VISIBLE);
            otp_form.setVisibility(View.GONE);
        }
    };
    private Runnable hideprogress=new Runnable() {
        @Override
        public void run() {
            otp_progress.setVisibility(View.GONE);
            otp_form.setVisibility(View.VISIBLE);
        }
    };
    private Runnable errorgenerate=new Runnable() {
        @Override
        public void run() {
            // The error line and the field error are cleared again at the start of the next
            // confirm click.
            tvotperror.setVisibility(View.VISIBLE);
            etotp.setError(getString(R.string.this_is_not_valid));
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Finishes this screen before LoginActivity is opened, the same sequence as a
                // hardware back press.
                super.onBackPressed();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onDestroy() {
        // Drops any pending tick so the countdown cannot touch views after the activity is gone.
        h.removeCallbacks(r);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // LoginActivity is started explicitly instead of relying on whatever lies below in the
        // back stack.
        super.onBackPressed();
        startActivity(new Intent(OTPActivity.this, LoginActivity.class));
        finish();
    }
    public void dolocal(Context context)
    {
        String langs= Utility.gettempLanguagecode(context);
        Locale locale=new Locale(langs);
        Locale.setDefault(locale);
        // A fresh Configuration holding only the locale is passed to updateConfiguration,
        // replacing the resources' configuration wholesale.
        Configuration configuration=new Configuration();
        configuration.locale=locale;
        getBaseContext().getResources().updateConfiguration(configuration,getBaseContext().getResources().getDisplayMetrics());
    }

}
