/*
 * Hosts a two-page ViewPager with tabs for asking a question. onCreate applies the stored language
 * before inflating the layout, so tab titles and other strings resolve in that language. It then
 * wires a FragmentPagerAdapter to the pager and links the TabLayout to the pager. Both the up
 * arrow and back start a new QuestionListActivity and finish this screen, so the list's onCreate
 * reruns and reloads pending and sent questions.
 */
package shree.dakshina.murti.shreedakshinamurti.question;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.Locale;

import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

/**
 * Two tabs to ask a question: typed (QuestionAskText) or recorded (QuestionAskAudio).
 */
public class QuestionAskActivity extends AppCompatActivity {

    TabLayout tabs;
    ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, so that the inflated views and getString calls use
        // the chosen locale.
        dolocal(this);
        // The theme must supply an action bar, since getSupportActionBar returns null without one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_question_ask);
        try {
            tabs = findViewById(R.id.tabs);
            viewpager = findViewById(R.id.viewpager);
            // FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so
            // getItem is called only the first time each page is needed.
            viewpager.setAdapter(new AskPagerAdapter(getSupportFragmentManager()));
            // setupWithViewPager builds one tab per page and labels it with getPageTitle.
            tabs.setupWithViewPager(viewpager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class AskPagerAdapter extends FragmentPagerAdapter {

        AskPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every position other than 0 gets the audio page.
            return position == 0 ? new QuestionAskText() : new QuestionAskAudio();
        }

        @Override
        public int getCount() {
            // getItem and getPageTitle treat every non-zero position as the audio page, so adding
            // a page means changing all three methods together.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.tab_text : R.string.tab_audio);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Starting the list and then finishing makes the list the screen the user lands
                // on, whatever was below this one.
                startActivity(new Intent(QuestionAskActivity.this, QuestionListActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the start that follows puts a new
        // list screen in front.
        super.onBackPressed();
        startActivity(new Intent(QuestionAskActivity.this, QuestionListActivity.class));
        finish();
    }

    /**
     * Builds a Locale from the stored language code and makes it the JVM default. It then pushes a
     * fresh Configuration carrying that locale into the base context's resources, so later string
     * lookups use it.
     */
    public void dolocal(Context context) {
        Locale locale = new Locale(Utility.gettempLanguagecode(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
}
