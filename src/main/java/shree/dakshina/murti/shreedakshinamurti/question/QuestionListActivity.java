package shree.dakshina.murti.shreedakshinamurti.question;

import android.support.v7.app.AppCompatActivity;

public class QuestionListActivity extends AppCompatActivity {
}
