/*
 * Applies the app's chosen locale, then loads the image into ivfull with Glide, using the logo
 * while it loads and if it fails. No data is fetched here apart from the one image.
 */
package shree.dakshina.murti.shreedakshinamurti.gallery;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.Locale;

import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

/**
 * Shows one gallery image, whose URL arrives in the "img_path" extra, whole. PhotoGalleryImage
 * starts it without finishing, so Back and Up just finish and land on the same album's images.
 */
public class PhotoGalleryImageFull extends AppCompatActivity {

    ImageView ivfull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout inflates with the chosen language's
        // resources.
        dolocal(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_image_full);

        ivfull = (ImageView) findViewById(R.id.ivfull);
        // With no "img_path" extra the URL is null, and with no fallback set Glide shows the error
        // drawable, which is the logo.
        Glide.with(PhotoGalleryImageFull.this).load(getIntent().getStringExtra("img_path"))
                .placeholder(R.drawable.logo)
                .error(R.drawable.logo)
                .into(ivfull);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Finishing returns to the activity that started this one, which is still on the
                // back stack.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets the default locale and updates the base context's configuration from the stored
     * language code.
     */
    public void dolocal(Context context) {
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }
}
