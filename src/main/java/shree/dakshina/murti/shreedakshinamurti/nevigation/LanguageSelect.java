/*
 * Shows a language picker on first run and otherwise forwards straight to MainActivity. When
 * Utility's first-time flag is set, each of three labels stores a language code, clears the flag,
 * opens MainActivity and finishes. On later starts the flag is cleared again and MainActivity
 * opens with a "hello" extra. dolocal applies the stored code to resources before the layout
 * inflates, so the labels come up in that language.
 */
package shree.dakshina.murti.shreedakshinamurti.nevigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

public class LanguageSelect extends AppCompatActivity {
    private static final String TAG = "LanguageSelect";
    TextView tvenglish, tvmarathi, tvhindi;
    Typeface fontHindi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the labels inflate in the previous locale.
        dolocal(this);
        setContentView(R.layout.activity_language);
        fontHindi = Utility.gettypeface(this);
        Boolean isfirst = Utility.getisfirstime(this);
        if (isfirst) {
            tvenglish = (TextView) findViewById(R.id.tvenglish);
            tvmarathi = (TextView) findViewById(R.id.tvmarathi);
            tvhindi = (TextView) findViewById(R.id.tvhindi);
            String languagecode = Utility.gettempLanguagecode(this);
            // For any stored code other than "en", all three labels use the typeface from
            // Utility.gettypeface.
            if (!languagecode.equalsIgnoreCase("en")) {
                tvenglish.setTypeface(fontHindi);
                tvmarathi.setTypeface(fontHindi);
                tvhindi.setTypeface(fontHindi);
            }
            tvenglish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored code is what the dolocal methods of later screens read back to
                    // pick their locale.
                    Utility.settempLanguagecode(LanguageSelect.this, "en");
                    Utility.setisfirstime(LanguageSelect.this, false);
                    Intent intent = new Intent(LanguageSelect.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            tvmarathi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.settempLanguagecode(LanguageSelect.this, "mr");
                    Utility.setisfirstime(LanguageSelect.this, false);
                    Intent intent = new Intent(LanguageSelect.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            tvhindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.settempLanguagecode(LanguageSelect.this, "hi");
                    Utility.setisfirstime(LanguageSelect.this, false);
                    Intent intent = new Intent(LanguageSelect.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

        } else {
            // Clearing the flag here as well keeps the picker from showing on any later start.
            Utility.setisfirstime(this, false);
            Intent intent = new Intent(LanguageSelect.this, MainActivity.class);
            intent.putExtra("hello", "hello");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sets the process default locale and this activity's base resources to the stored code; the
     * same steps run in DailyThoughtsActivity.
     */
    public void dolocal(Context context) {
        String languagecode = Utility.gettempLanguagecode(context);
        Locale locale = new Locale(languagecode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        LanguageSelect.this.getBaseContext().getResources().updateConfiguration(config, LanguageSelect.this.getBaseContext().getResources().getDisplayMetrics());
    }
}
