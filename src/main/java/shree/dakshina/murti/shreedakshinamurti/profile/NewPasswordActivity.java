package shree.dakshina.murti.shreedakshinamurti.profile;

import android.support.v7.app.AppCompatActivity;

public class NewPasswordActivity extends AppCompatActivity {
}
