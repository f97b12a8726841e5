/*
 * Walks through the photo gallery against the local backend server: the album grid, an album's
 * image grid, the full-size image view, and the toast shown when the server is down. Every grid is
 * checked through loadedGrid, which waits until data has arrived, checks that the progress view is
 * hidden, and builds the grid's child views. Albums pass their id to the image screen in
 * "album_id", and images pass their URL to the full-size screen in "img_path".
 */
package shree.dakshina.murti.shreedakshinamurti.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shree.dakshina.murti.shreedakshinamurti.Backend;
import shree.dakshina.murti.shreedakshinamurti.R;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    /**
     * Waits until the grid is visible and has an adapter, which shows the reply was applied.
     */
    private static GridView loadedGrid(android.app.Activity activity) throws Exception {
        final GridView grid = activity.findViewById(R.id.gridview);
        Backend.await(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // Robolectric builds no child views for a GridView on its own, and without this getChildAt
        // would return null.
        shadowOf(grid).populateItems();
        return grid;
    }

    private static String caption(GridView grid, int position) {
        // The caption view is read from the built cell at position, which requires loadedGrid to
        // have run first.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tvalbum_name)).getText().toString();
    }

    @Test
    public void albumGridShowsOnceAlbumsArriveAndTappingOneShowsItsImages() throws Exception {
        PhotoGalleryAlbum albums = Robolectric.buildActivity(PhotoGalleryAlbum.class).setup().get();
        GridView grid = loadedGrid(albums);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Guru Purnima 2024", caption(grid, 0));
        assertEquals("Ashram", caption(grid, 1));

        // The click is made on the cell view, so it reaches a listener set on that view.
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(albums).getNextStartedActivity();
        assertEquals(PhotoGalleryImage.class.getName(), next.getComponent().getClassName());
        // Album 0 carries id "1", and the image screen uses that id to load its images.
        assertEquals("1", next.getStringExtra("album_id"));

        PhotoGalleryImage images = Robolectric.buildActivity(PhotoGalleryImage.class, next).setup().get();
        GridView imageGrid = loadedGrid(images);
        assertEquals(2, imageGrid.getAdapter().getCount());
        assertEquals("Morning aarti", caption(imageGrid, 0));
        assertEquals("Devotees", caption(imageGrid, 1));
    }

    @Test
    public void tappingAnImageOpensItFullSizeAndUpReturnsToTheAlbum() throws Exception {
        // The intent names no component, so buildActivity supplies the class and only the album id
        // matters.
        Intent start = new Intent().putExtra("album_id", "2");
        PhotoGalleryImage images = Robolectric.buildActivity(PhotoGalleryImage.class, start).setup().get();
        GridView grid = loadedGrid(images);
        // This goes through the grid's item-click listener, unlike the cell click used for albums.
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Intent next = shadowOf(images).getNextStartedActivity();
        assertEquals(PhotoGalleryImageFull.class.getName(), next.getComponent().getClassName());
        assertEquals("https://api.example/sdm/uploads/photo3.png", next.getStringExtra("img_path"));

        PhotoGalleryImageFull full = Robolectric.buildActivity(PhotoGalleryImageFull.class, next).setup().get();
        ImageView image = full.findViewById(R.id.ivfull);
        // Glide fades from the placeholder to the loaded picture; the logo alone means it failed
        Backend.await(() -> image.getDrawable() instanceof TransitionDrawable);

        // Up finishes the full-size screen and starts nothing, which returns to the image grid
        // still running beneath it.
        shadowOf(full).clickMenuItem(android.R.id.home);
        assertTrue(full.isFinishing());
        assertNull(shadowOf(full).getNextStartedActivity());
        assertFalse(images.isFinishing());
    }

    @Test
    public void serverDownHidesTheSpinnerAndShowsTheToast() throws Exception {
        // The server is stopped before the gallery loads so that its request fails. The finally
        // block starts the server again for the tests that follow and for the stop in @AfterClass.
        Backend.stop();
        try {
            PhotoGalleryAlbum albums = Robolectric.buildActivity(PhotoGalleryAlbum.class).setup().get();
            // The expected text comes from the app's own string resource, so it matches in any
            // language.
            String text = albums.getString(R.string.sorry_server_not_responding);
            Backend.await(() -> ShadowToast.showedToast(text));
            assertEquals(View.GONE, albums.findViewById(R.id.progress).getVisibility());
        } finally {
            Backend.start();
        }
    }
}
