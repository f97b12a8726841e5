package shree.dakshina.murti.shreedakshinamurti.testimonial;

import android.support.v7.app.AppCompatActivity;

public class TestimonialAddActivity extends AppCompatActivity {
}
