package shree.dakshina.murti.shreedakshinamurti.question;

import android.support.v7.app.AppCompatActivity;

public class QuestionAskActivity extends AppCompatActivity {
}
