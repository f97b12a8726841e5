/*
 * Lets the user type a question, checks it with Utility.checkinput, then stores it in
 * TableQuestion with an empty audio path and the current time, and opens QuestionPaymentActivity
 * with the new row id. Each submit tap that passes the check inserts its own row, so repeated taps
 * add one question per tap.
 */
package shree.dakshina.murti.shreedakshinamurti.question;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import shree.dakshina.murti.shreedakshinamurti.R;
import shree.dakshina.murti.shreedakshinamurti.Table.TableQuestion;
import shree.dakshina.murti.shreedakshinamurti.help.Utility;

public class QuestionAskText extends Fragment {

    LinearLayout form;
    EditText etquestion;

    Button bsubmit;
    ProgressBar progress;

    long key_rowid = 0;
    int dakshina = 101;
    String message_to_show = "";
    private String TAG = QuestionAskText.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_question_ask_text, container, false);

        // Any exception while finding views or setting the listener is printed, and the view is
        // still returned.
        try{
            progress = v.findViewById(R.id.progress);
            form = v.findViewById(R.id.form);
            etquestion = v.findViewById(R.id.etquestion);

            bsubmit = v.findViewById(R.id.bsubmit);
            bsubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean valid = Utility.checkinput(getActivity(), etquestion, etquestion.getText().toString());
                    // When checkinput rejects the text, nothing is stored and no screen opens.
                    if(!valid)
                    {
                        return;
                    }
                    Calendar calendar = Calendar.getInstance();
                    System.out.println("Current time => " + calendar.getTime());

                    // Same timestamp form as the audio fragment, local time on a 24-hour clock.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String formattedDate = simpleDateFormat.format(calendar.getTime());

                    TableQuestion rowdb = new TableQuestion(getActivity());
                    rowdb.open();
                    // Text is stored with an empty audio path, the reverse of QuestionAskAudio,
                    // which stores empty text and a path. key_rowid keeps the id of the last row
                    // inserted.
                    key_rowid = rowdb.insertData(etquestion.getText().toString(), "", formattedDate);
                    rowdb.close();

                    Intent intent = new Intent(getActivity(), QuestionPaymentActivity.class);
                    // Sent as a String under "key_rowid", as the audio fragment does.
                    intent.putExtra("key_rowid", String.valueOf(key_rowid));
                    startActivity(intent);

                }
            });
        }
        catch (Exception e ){
            e.printStackTrace();
        }
        return v;
    }


}
