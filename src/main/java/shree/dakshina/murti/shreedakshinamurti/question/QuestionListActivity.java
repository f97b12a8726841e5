/*
 * Builds the user's question list from two sources. Rows read from the local TableQuestion in
 * onCreate become header views, and the server's reply to a post of the user id fills the
 * adapter's list from a background AsyncTask. The flag updatedata tracks whether the screen is in
 * front: onPause clears it and onResume sets it. If hideprogress runs while the screen is paused,
 * it stores itself in pendingupdate for onResume to replay. One MediaPlayer field serves every
 * play button. A new playback releases the previous player, and onPause releases it as well.
 */
package shree.dakshina.murti.shreedakshinamurti.question;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import shree.dakshina.murti.shreedakshinamurti.MainActivity;
import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.Table.TableQuestion;
import shree.dakshina.murti.shreedakshinamurti.help.ConnectionStatus;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;
import shree.dakshina.murti.shreedakshinamurti.model.Question;
import shree.dakshina.murti.shreedakshinamurti.model.QuestionLocal;

/**
 * The signed-in user's questions: those still waiting for the dakshina (from TableQuestion) on
 * top, tapping one opens QuestionPaymentActivity, then the sent ones with their answers from the
 * server. The fab opens QuestionAskActivity.
 */
public class QuestionListActivity extends AppCompatActivity {

    ListView listView;
    ProgressBar progress;
    FloatingActionButton fab;
    /**
     * Backing list for the adapter; it holds only the server's questions, never the pending
     * headers.
     */
    ArrayList<Question> itemcarditem;
    CustomItemCardAdapter custom_item_card_adapter;
    MediaPlayer mediaPlayer;
    /**
     * True from creation until the first onPause and again after each onResume; background work
     * checks it before changing the spinner or showing most toasts.
     */
    boolean updatedata = true;
    /** The view change that came in while paused; onResume makes it. */
    Runnable pendingupdate;
    /**
     * The worker thread writes this before posting maketoast, which reads it when it runs on the
     * UI thread.
     */
    String message_to_show = "";
    private String TAG = QuestionListActivity.class.getSimpleName();

    /**
     * These runnables are fields so that the AsyncTask can post them with runOnUiThread from its
     * worker thread.
     */
    private Runnable maketoast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(QuestionListActivity.this, message_to_show, Toast.LENGTH_LONG).show();
        }
    };

    private Runnable showprogress = new Runnable() {
        @Override
        public void run() {
            // While paused, the show is dropped rather than deferred.
            if (updatedata) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    };

    private Runnable hideprogress = new Runnable() {
        @Override
        public void run() {
            if (updatedata) {
                progress.setVisibility(View.GONE);
            } else {
                // Only the most recent deferred change is kept, and onResume runs it once the
                // screen is visible again.
                pendingupdate = this;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before the layout is inflated.
        dolocal(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_question_list);
        try {
            listView = findViewById(R.id.list_question);
            progress = findViewById(R.id.progress);
            fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(QuestionListActivity.this, QuestionAskActivity.class));
                    // Finishing here means the ask screen's up and back start a fresh list, which
                    // refetches from the server.
                    finish();
                }
            });

            // questions asked but not yet paid for are shown on top
            TableQuestion rowdb = new TableQuestion(this);
            rowdb.open();
            // Each row becomes a QuestionLocal from its first four columns by index, so the
            // query's column order must match the constructor's parameter order.
            Cursor cursor = rowdb.return_all_pending_question();
            // An empty table leaves moveToFirst false, so no header is added.
            if (cursor.moveToFirst()) {
                do {
                    addpending(new QuestionLocal(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            rowdb.close();

            itemcarditem = new ArrayList<>();
            // The adapter wraps this same list, so items added in onPostExecute show up after
            // notifyDataSetChanged.
            custom_item_card_adapter = new CustomItemCardAdapter(this, itemcarditem);
            // The pending headers were added above, before the adapter is set, so they sit on top
            // of the server rows.
            listView.setAdapter(custom_item_card_adapter);

            // The server is queried only when connected. Offline, the dialog offers leaving for
            // MainActivity or restarting this screen.
            if (new ConnectionStatus(this).isconnected()) {
                new PostClass().execute(Utility.URL_QUESTION_LIST);
            } else {
                new AlertDialog.Builder(this).setMessage(getString(R.string.you_are_offline)).setCancelable(true)
                        .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                startActivity(new Intent(QuestionListActivity.this, MainActivity.class));
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Try again finishes this instance and starts a new one, which
                                // reruns onCreate and the connectivity check.
                                finish();
                                startActivity(new Intent(QuestionListActivity.this, QuestionListActivity.class));
                            }
                        }).create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the same item layout the adapter uses, but as a header row. The answer play button
     * is hidden, and the answer line reads awaiting payment. Tapping the row opens the payment
     * screen for that row and finishes this list.
     */
    private void addpending(final QuestionLocal local) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_question, listView, false);
        TextView tvquestion = row.findViewById(R.id.tvquestion);
        ImageButton ibquestionplay = row.findViewById(R.id.ibquestionplay);
        TextView tvdatetime = row.findViewById(R.id.tvdatetime);
        TextView tvanswer = row.findViewById(R.id.tvanswer);
        row.findViewById(R.id.ibanswerplay).setVisibility(View.GONE);
        showquestion(Utility.checknull(local.question_asked), Utility.checknull(local.question_local_path), tvquestion, ibquestionplay);
        tvdatetime.setText(Utility.checknull(local.question_date_time));
        tvanswer.setText(R.string.awaiting_payment);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionListActivity.this, QuestionPaymentActivity.class);
                // QuestionPaymentActivity reads this extra with getStringExtra, so it must be put
                // as a String.
                intent.putExtra("key_rowid", local._id);
                startActivity(intent);
                finish();
            }
        });
        // The header is added as non-selectable, so the ListView's own item click does not fire
        // for it; the row's click listener handles taps.
        listView.addHeaderView(row, null, false);
    }

    /**
     * The text where there is one, otherwise a play control for the audio.
     */
    private void showquestion(String text, final String audio, TextView tv, ImageButton ib) {
        // Text wins: a question with both text and audio shows only the text, with no play button.
        // For example, text "" and audio "/x/q.3gp" show the audio label and a button that plays
        // "/x/q.3gp".
        if (!text.equalsIgnoreCase("")) {
            tv.setText(text);
            ib.setVisibility(View.GONE);
        } else {
            tv.setText(R.string.audio_question);
            ib.setVisibility(View.VISIBLE);
            // The listener is set again on every bind, so a recycled row plays its current item's
            // audio.
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playaudio(audio);
                }
            });
        }
    }

    /**
     * Releases any earlier player first, so only one sound plays at a time. It then prepares the
     * new source asynchronously and starts playback in onPrepared. The path is a local file for
     * pending rows and the server's audio value for sent ones. If setting the source fails, the
     * exception is printed and nothing plays.
     */
    private void playaudio(String path) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one server Question per row into the item_question layout.
     */
    private class CustomItemCardAdapter extends ArrayAdapter<Question> {

        CustomItemCardAdapter(Context context, ArrayList<Question> questions) {
            super(context, 0, questions);
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            Question itemCard = getItem(position);
            // Recycled views are reused, so each field and button visibility is set again below.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_question, parent, false);
            TextView tvquestion = convertView.findViewById(R.id.tvquestion);
            ImageButton ibquestionplay = convertView.findViewById(R.id.ibquestionplay);
            TextView tvdatetime = convertView.findViewById(R.id.tvdatetime);
            TextView tvanswer = convertView.findViewById(R.id.tvanswer);
            ImageButton ibanswerplay = convertView.findViewById(R.id.ibanswerplay);
            if (null != itemCard) {
                showquestion(Utility.checknull(itemCard.question_text), Utility.checknull(itemCard.question_audio), tvquestion, ibquestionplay);
                tvdatetime.setText(Utility.checknull(itemCard.question_date));
                String answer_text = Utility.checknull(itemCard.answer_text);
                final String answer_audio = Utility.checknull(itemCard.answer_audio);
                // The answer counts as missing only when both text and audio are empty. With text
                // "" and audio "a.mp3", the line shows empty text and the play button is visible.
                if (answer_text.equalsIgnoreCase("") && answer_audio.equalsIgnoreCase("")) {
                    tvanswer.setText(R.string.awaiting_answer);
                } else {
                    tvanswer.setText(answer_text);
                }
                ibanswerplay.setVisibility(answer_audio.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
                ibanswerplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playaudio(answer_audio);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Posts user_id to the list service and hands the raw body to onPostExecute. result stays ""
     * on failure, and the toast is then already shown if the screen was in front.
     */
    private class PostClass extends AsyncTask<String, Void, String> {
        private String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so runOnUiThread runs showprogress at
            // once.
            runOnUiThread(showprogress);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("user_id", Utility.getuserid(QuestionListActivity.this));
                Log.d(TAG, postDataParams.toString());
                // A null body is treated as a connection problem and an exception as the server
                // not responding. Either way result stays "", so onPostExecute only hides the
                // spinner.
                String body = Utility.postForm(params[0], postDataParams);
                if (body != null) {
                    result = body;
                } else if (updatedata) {
                    runOnUiThread(hideprogress);
                    message_to_show = getString(R.string.sorry_connection_problem);
                    runOnUiThread(maketoast);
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

        @Override
        protected void onPostExecute(String result) {
            // Trimming makes a whitespace-only body count as empty.
            result = result.trim();
            Log.d(TAG, "onPostExecute: " + result);
            if (result.length() == 0) {
                runOnUiThread(hideprogress);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                runOnUiThread(hideprogress);
                JSONArray jsonArray = jsonObject.optJSONArray("questions");
                // The list is filled only when status is "1" and the questions array has at least
                // one entry.
                if (jsonObject.optString("status").equalsIgnoreCase("1") && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        // Every field is read with optString, so a missing key becomes "" and
                        // shows as absent in getView.
                        itemcarditem.add(new Question(object.optString("id"), object.optString("user_id"),
                                object.optString("question_text"), object.optString("answer_text"),
                                object.optString("question_audio"), object.optString("answer_audio"),
                                object.optString("question_date"), object.optString("answer_date"),
                                object.optString("answer_by"), object.optString("transcation_id")));
                    }
                    custom_item_card_adapter.notifyDataSetChanged();
                } else if (listView.getHeaderViewsCount() == 0 && updatedata) {
                    message_to_show = getString(R.string.no_data);
                    runOnUiThread(maketoast);
                }
            } catch (Exception e) {
                runOnUiThread(hideprogress);
                // onPostExecute is already on the UI thread, so this toast is shown directly.
                Utility.maketoast(QuestionListActivity.this, getString(R.string.sorry_unknown_error));
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the replay, so hideprogress sees true and applies itself instead
        // of deferring again.
        updatedata = true;
        if (pendingupdate != null) {
            pendingupdate.run();
            pendingupdate = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updatedata = false;
        // The player is released when the screen leaves the front and is nulled, so the next
        // playaudio builds a new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // From the list, both up and back lead to MainActivity.
                startActivity(new Intent(QuestionListActivity.this, MainActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(QuestionListActivity.this, MainActivity.class));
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
