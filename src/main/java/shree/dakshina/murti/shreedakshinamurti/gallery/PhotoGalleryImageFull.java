package shree.dakshina.murti.shreedakshinamurti.gallery;

import android.support.v7.app.AppCompatActivity;

public class PhotoGalleryImageFull extends AppCompatActivity {
}
