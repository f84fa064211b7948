/*
 * Tests the full-screen viewer's buttons: the favorite toggle and its persistence, opening the
 * viewer from the favorites screen, and saving, setting as wallpaper and sharing, which need the
 * external-storage permission. grantedViewer grants that permission, opens the first wallpaper and
 * waits until its photo decodes 480 pixels wide, so the storage tests act on a loaded image.
 * Favorites live in the MyWallpapersManager singleton, which AppHarness clears before each test.
 * One test clears it again partway through to show that the favorites are reloaded from storage.
 */
package com.welmetix.pigeons;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.welmetix.pigeons.activity.ActivityMain;
import com.welmetix.pigeons.activity.ActyPager;
import com.welmetix.pigeons.model.MyWallpaper;
import com.welmetix.pigeons.model.MyWallpapersManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ViewerStorageTest extends AppHarness {

    private static ActyPager grantedViewer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActyPager viewer = openViewer(startMain(), 0).get();
        waitFor(() -> thumbLoaded(photo(viewer), 480));
        return viewer;
    }

    @Test
    public void theFavoriteButtonTogglesAndLeavingSavesTheFavorites() {
        // The wallpaper at position 1 of myWallpapers is taken as the one the viewer opened at
        // position 1 shows.
        ActivityController<ActyPager> viewer = openViewer(startMain(), 1);
        MyWallpaper shown = MyWallpapersManager.getSharedInstance().myWallpapers.get(1);
        View favorite = viewer.get().findViewById(R.id.favButton);
        // Three clicks add, remove and add again, and each state is waited for before the next
        // click.
        favorite.performClick();
        assertTrue(waitFor(() -> MyWallpapersManager.getSharedInstance().isInFavorites(shown)));
        // While the wallpaper is a favorite, the button's background is the remove icon.
        assertEquals(R.drawable.favorite_remove_icon, resourceOf(favorite.getBackground()));
        favorite.performClick();
        assertTrue(waitFor(() -> !MyWallpapersManager.getSharedInstance().isInFavorites(shown)));
        favorite.performClick();
        assertTrue(waitFor(() -> MyWallpapersManager.getSharedInstance().isInFavorites(shown)));
        // Pausing the viewer stands for leaving it. The singleton is then dropped, and a new
        // instance loading favorites must find only the one wallpaper.
        viewer.pause();
        ReflectionHelpers.setStaticField(MyWallpapersManager.class, "sharedInstance", null);
        MyWallpapersManager.getSharedInstance().loadAllFavorites();
        assertEquals(1, MyWallpapersManager.getSharedInstance().favoriteMyWallpapers.size());
        assertEquals(shown.id, MyWallpapersManager.getSharedInstance().favoriteMyWallpapers.get(0).id);
    }

    @Test
    public void theFavoritesScreenOpensTheViewerThatRemovesFromIt() {
        MyWallpapersManager wallpapers = MyWallpapersManager.getSharedInstance();
        ActivityMain main = startMain();
        waitFor(() -> wallpapers.myWallpapers.size() == 12);
        // Two wallpapers are added directly, without the viewer, before the favorites screen is
        // opened through the drawer's second item.
        wallpapers.addToFavorites(wallpapers.myWallpapers.get(4));
        wallpapers.addToFavorites(wallpapers.myWallpapers.get(7));
        tap(((RecyclerView) main.findViewById(R.id.mainRecycleView)).getChildAt(1));
        assertTrue(waitFor(() -> main.favThumbsFragment.isVisible()));
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        assertTrue(waitFor(() -> grid.getChildCount() == 2 && thumbLoaded(grid.getChildAt(1), 120)));
        ActyPager viewer = openViewer(main, 0).get();
        // A viewer started from the favorites grid carries key_isfavorite as true.
        assertTrue(viewer.getIntent().getBooleanExtra(MyConstants.key_isfavorite, false));
        viewer.findViewById(R.id.favButton).performClick();
        // Removing the shown favorite shrinks both the list and the favorites grid to one. The
        // pager's adapter must then count one page, and the current PhotoView must sit two parents
        // below this pager.
        assertTrue(waitFor(() -> wallpapers.favoriteMyWallpapers.size() == 1 && grid.getChildCount() == 1));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertSame(pager, photo(viewer).getParent().getParent());
        assertEquals(R.drawable.favorite_remove_icon, resourceOf(viewer.findViewById(R.id.favButton).getBackground()));
        assertTrue(waitFor(() -> thumbLoaded(photo(viewer), 480)));
    }

    @Test
    public void withoutStoragePermissionTheImageActionsOnlyAskForIt() {
        ActyPager viewer = openViewer(startMain(), 0).get();
        ShadowActivity shadow = shadowOf(viewer);
        viewer.findViewById(R.id.saveToGalleryButton).performClick();
        viewer.findViewById(R.id.wallpaperButton).performClick();
        viewer.findViewById(R.id.share).performClick();
        // Everything runs for a second so that any action started by the clicks gets going. Each
        // started intent must be a permission request, and no toast may appear.
        waitFor(() -> false, 1000);
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; )
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        assertNull(ShadowToast.getLatestToast());
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Once a rationale should be shown, another click requests nothing at once, so the same
        // request object stays last. Dismissing the dialog that appears is what issues the new
        // request.
        shadowOf(viewer.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        viewer.findViewById(R.id.saveToGalleryButton).performClick();
        assertSame(asked, shadow.getLastRequestedPermission());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(waitFor(() -> asked != shadow.getLastRequestedPermission()));
    }

    @Test
    public void setAsWallpaperOffersTheStoredImage() {
        ActyPager viewer = grantedViewer();
        viewer.findViewById(R.id.wallpaperButton).performClick();
        Intent attach = chosen(viewer);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertTrue(attach.getDataString().startsWith("content://media/"));
    }

    @Test
    public void saveToGalleryStoresAJpegOrSaysItFailed() {
        ActyPager viewer = grantedViewer();
        viewer.findViewById(R.id.saveToGalleryButton).performClick();
        assertTrue(waitFor(() -> "Image Saved to Gallery".equals(ShadowToast.getTextOfLatestToast())));
        // The first insert into the resolver has to describe a JPEG named Pigeons.
        ContentValues stored = shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", stored.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Pigeons", stored.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // A FileProvider registered under the media authority takes the second save's insert,
        // which it can't store, so the save must end with the error toast.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FileProvider());
        viewer.findViewById(R.id.saveToGalleryButton).performClick();
        assertTrue(waitFor(() -> "Error Saving Image".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void shareOffersTheStoredJpegAndRestoresItsIcon() {
        ActyPager viewer = grantedViewer();
        MenuItem share = ((Toolbar) viewer.findViewById(R.id.topbar)).getMenu().findItem(R.id.share);
        viewer.findViewById(R.id.share).performClick();
        // Right after the click the share icon shows the loading drawable. Once the chooser has
        // started, it must be back to the system share icon.
        assertEquals(R.drawable.loading_icon, resourceOf(share.getIcon()));
        Intent send = chosen(viewer);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(android.R.drawable.ic_menu_share, resourceOf(share.getIcon()));
    }
}
