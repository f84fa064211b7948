/*
 * Drives the wallpaper viewer activity under Robolectric, each test opening it from the main
 * screen at a given position and then checking its pager, favourite, play, colour and scale
 * buttons, its bars and its touch handling. Asynchronous outcomes are awaited through the
 * harness's waitFor, and the order of image downloads is read from the harness's request log.
 */
package com.welmetix.pigeons;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.welmetix.pigeons.activity.ActyPager;
import com.welmetix.pigeons.adapter.AdapterZoomPager;
import com.welmetix.pigeons.model.MyWallpaper;
import com.welmetix.pigeons.model.MyWallpapersManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ViewerTest extends AppHarness {

    @Test
    public void aTappedThumbnailOpensTheViewerOnItsMediumImage() {
        ActyPager viewer = openViewer(startMain(), 2).get();
        Intent intent = viewer.getIntent();
        // The default of -1 makes a missing extra fail instead of passing by chance.
        assertEquals(2, intent.getIntExtra(MyConstants.key_position, -1));
        // The default is true, so the test passes only if the extra is explicitly false, not
        // merely absent.
        assertFalse(intent.getBooleanExtra(MyConstants.key_isfavorite, true));
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        MyWallpaper shown = MyWallpapersManager.getSharedInstance().myWallpapers.get(2);
        assertTrue(waitFor(() -> thumbLoaded(photo(viewer), 480)));
        assertTrue(servers.requests.indexOf("/" + shown.id + "-th.jpg") < servers.requests.indexOf("/" + shown.id + "-me.jpg"));
        // The loading indicator sits beside the photo in its page and must be hidden once the
        // image is in.
        assertEquals(View.INVISIBLE, ((View) photo(viewer).getParent()).findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void swipingShowsWhetherTheNextWallpaperIsAFavorite() {
        ActyPager viewer = openViewer(startMain(), 2).get();
        MyWallpapersManager wallpapers = MyWallpapersManager.getSharedInstance();
        // The favourite is added after the viewer has opened, so the button must be refreshed on
        // each page change, not only when the activity is created.
        wallpapers.addToFavorites(wallpapers.myWallpapers.get(3));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        View favorite = viewer.findViewById(R.id.favButton);
        pager.setCurrentItem(3);
        assertSame(wallpapers.myWallpapers.get(3), ((AdapterZoomPager) pager.getAdapter()).getCurrentWallpaper());
        // The remove icon marks a wallpaper that is already a favourite; going back to position 2,
        // which is not one, must show the add icon again.
        assertEquals(R.drawable.favorite_remove_icon, resourceOf(favorite.getBackground()));
        pager.setCurrentItem(2);
        assertEquals(R.drawable.favorite_add_icon, resourceOf(favorite.getBackground()));
    }

    @Test
    public void theSlideshowMovesOnEveryThreeSecondsUntilTheLastOrAStop() {
        // Opening at 10 leaves room for one slideshow step, to item 11, where the assertions below
        // expect it to halt.
        ActivityController<ActyPager> controller = openViewer(startMain(), 10);
        ActyPager viewer = controller.get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        View play = viewer.findViewById(R.id.playButton), bars = viewer.findViewById(R.id.myToolbar), top = viewer.findViewById(R.id.topbar);
        play.performClick();
        assertEquals(R.drawable.pause_btn, resourceOf(play.getBackground()));
        assertTrue(waitFor(() -> pager.getCurrentItem() == 11 && bars.getVisibility() == View.GONE && top.getVisibility() == View.GONE));
        // Arriving at the last item must not stop the timer at once: it has to survive two more
        // seconds, so the stop comes from a later tick.
        assertFalse(waitFor(() -> viewer.playTimer == null, 2000));
        assertTrue(waitFor(() -> viewer.playTimer == null && bars.getVisibility() == View.VISIBLE && top.getVisibility() == View.VISIBLE));
        assertEquals(R.drawable.play_btn, resourceOf(play.getBackground()));
        // The pager is rewound to 0 so that the next slideshow has pages to move through.
        pager.setCurrentItem(0);
        play.performClick();
        assertTrue(waitFor(() -> bars.getVisibility() == View.GONE));
        play.performClick();
        // A second click must clear the timer at once, before the bars come back.
        assertTrue(viewer.playTimer == null && waitFor(() -> bars.getVisibility() == View.VISIBLE));
        play.performClick();
        assertTrue(waitFor(() -> bars.getVisibility() == View.GONE));
        // A tap on the photo during a slideshow must also stop it.
        tap(photo(viewer));
        assertTrue(waitFor(() -> viewer.playTimer == null));
        // The slideshow is left running on purpose, so the destroy below must be what clears the
        // timer.
        play.performClick();
        controller.pause().stop().destroy();
        assertNull(viewer.playTimer);
    }

    @Test
    public void theColourButtonTurnsTheHueOfTheShownPhoto() {
        ActyPager viewer = openViewer(startMain(), 0).get();
        viewer.findViewById(R.id.colorButton).performClick();
        assertSame(ActyPager.myCurrentlyAppliedColorFilter, photo(viewer).getColorFilter());
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) photo(viewer).getColorFilter()).getColorMatrix(matrix);
        float[] m = matrix.getArray();
        // m[2] is the blue weight in the red output row; it is zero in an identity matrix, so a
        // non-zero value shows the colours were mixed.
        assertNotEquals(0f, m[2], 0.01f);
        // Rows start at 0, 5 and 10; with each row's red, green and blue weights summing to 1,
        // white stays white, so the hue turns without any change in brightness.
        for (int row = 0; row < 15; row += 5) assertEquals(1f, m[row] + m[row + 1] + m[row + 2], 0.01f);
    }

    @Test
    public void theScaleItemSwitchesBetweenFitCenterAndFitXY() {
        ActyPager viewer = openViewer(startMain(), 0).get();
        MenuItem item = ((Toolbar) viewer.findViewById(R.id.topbar)).getMenu().findItem(R.id.scale);
        // The click goes to the view carrying the menu item's id, while the icon is read from the
        // MenuItem itself.
        viewer.findViewById(R.id.scale).performClick();
        assertEquals(ImageView.ScaleType.FIT_XY, photo(viewer).getScaleType());
        assertEquals(R.drawable.ic_scale_down, resourceOf(item.getIcon()));
        viewer.findViewById(R.id.scale).performClick();
        assertEquals(ImageView.ScaleType.FIT_CENTER, photo(viewer).getScaleType());
        assertEquals(R.drawable.ic_scale_up, resourceOf(item.getIcon()));
    }

    @Test
    public void tapsToggleTheBarsDoubleTapsZoomAndUpOrBackClose() {
        ActyPager viewer = openViewer(startMain(), 0).get();
        PhotoView photo = photo(viewer);
        View bars = viewer.findViewById(R.id.myToolbar);
        tap(photo);
        assertTrue(waitFor(() -> bars.getVisibility() == View.GONE));
        tap(photo);
        assertTrue(waitFor(() -> bars.getVisibility() == View.VISIBLE));
        tap(photo);
        shadowOf(viewer.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Two taps 100 ms apart count as a double tap, which zooms to the maximum scale.
        tap(photo);
        assertTrue(waitFor(() -> Math.abs(photo.getScale() - photo.getMaximumScale()) < 0.01));
        // Only lets 300 ms pass, so the next tap is not joined to the double tap before it.
        waitFor(() -> false, 300);
        tap(photo);
        shadowOf(viewer.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(photo);
        // A second double tap brings the photo back to the minimum scale.
        assertTrue(waitFor(() -> Math.abs(photo.getScale() - photo.getMinimumScale()) < 0.01));
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
        // A fresh activity is built from the same intent, because the first is already finishing
        // and cannot test the back button.
        ActyPager another = Robolectric.buildActivity(ActyPager.class, viewer.getIntent()).setup().get();
        another.onBackPressed();
        assertTrue(another.isFinishing());
    }
}
