/*
 * Fills ten labelled text views and the profile image from the TableUser row whose user id matches
 * the id saved in Utility at sign-in. Up and Back both return to MainActivity. dolocal runs before
 * setContentView so that the labels come from the stored language's resources.
 */
package shree.dakshina.murti.shreedakshinamurti.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Locale;

import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.Table.TableUser;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

/**
 * Shows the signed-in user's profile as stored in TableUser at login, registration or profile
 * completion.
 */
public class MyProfile extends AppCompatActivity {
    ImageView ivprofile;
    TextView tvname, tvemail, tvphone, tvaddress, tvcity, tvsex, tvdob, tvbirthtime, tvbirthplace, tvzodiac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dolocal(MyProfile.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_my_profile);
        try {
            ivprofile = (ImageView) findViewById(R.id.ivprofile);
            tvname = (TextView) findViewById(R.id.tvname);
            tvemail = (TextView) findViewById(R.id.tvemail);
            tvphone = (TextView) findViewById(R.id.tvphone);
            tvaddress = (TextView) findViewById(R.id.tvaddress);
            tvcity = (TextView) findViewById(R.id.tvcity);
            tvsex = (TextView) findViewById(R.id.tvsex);
            tvdob = (TextView) findViewById(R.id.tvdob);
            tvbirthtime = (TextView) findViewById(R.id.tvbirthtime);
            tvbirthplace = (TextView) findViewById(R.id.tvbirthplace);
            tvzodiac = (TextView) findViewById(R.id.tvzodiac);

            // If no row matches the stored id, moveToFirst returns false and every view keeps its
            // layout text.
            TableUser tableUser = new TableUser(MyProfile.this);
            tableUser.open();
            // columns in the order of select_all_where_user_id
            Cursor cursor = tableUser.select_all_where_user_id(Utility.getuserid(MyProfile.this));
            if (cursor.moveToFirst()) {
                // Each index matches that value's position in the insertData argument list in
                // LoginActivity. For example, 8 is user_address_1, 12 user_gendar, 13 user_city
                // and 18 user_img_url. Each value passes through Utility.checknull before it is
                // shown.
                tvname.setText(Utility.checknull(cursor.getString(1)));
                tvemail.setText(getString(R.string.email) + ": " + Utility.checknull(cursor.getString(2)));
                tvphone.setText(getString(R.string.contact_no) + ": " + Utility.checknull(cursor.getString(3)));
                tvaddress.setText(getString(R.string.address) + ": " + Utility.checknull(cursor.getString(8)));
                tvcity.setText(getString(R.string.city) + ": " + Utility.checknull(cursor.getString(13)));
                tvsex.setText(getString(R.string.sex) + ": " + Utility.checknull(cursor.getString(12)));
                tvdob.setText(getString(R.string.date_of_birth) + ": " + Utility.checknull(cursor.getString(6)));
                tvbirthtime.setText(getString(R.string.time_of_birth) + ": " + Utility.checknull(cursor.getString(9)));
                tvbirthplace.setText(getString(R.string.place_of_birth) + ": " + Utility.checknull(cursor.getString(10)));
                tvzodiac.setText(getString(R.string.zodiac) + ": " + Utility.checknull(cursor.getString(11)));
                // logo_white is shown while the image loads and stays if the load fails, for
                // example when the stored URL is empty.
                Glide.with(MyProfile.this).load(cursor.getString(18))
                        .placeholder(R.drawable.logo_white).error(R.drawable.logo_white).into(ivprofile);
            }
            cursor.close();
            tableUser.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up and Back start MainActivity explicitly rather than relying on the back stack,
                // which may not hold it.
                startActivity(new Intent(MyProfile.this, MainActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(MyProfile.this, MainActivity.class));
        finish();
    }

    public void dolocal(Context context) {
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
}
