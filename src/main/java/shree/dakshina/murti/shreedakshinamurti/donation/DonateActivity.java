package shree.dakshina.murti.shreedakshinamurti.donation;

import android.support.v7.app.AppCompatActivity;

public class DonateActivity extends AppCompatActivity {
}
