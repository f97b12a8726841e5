package shree.dakshina.murti.shreedakshinamurti.nevigation;

import android.support.v7.app.AppCompatActivity;

public class ContactUsActivity extends AppCompatActivity {
}
