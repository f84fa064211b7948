/*
 * Exercises the settings screen, reached as the third drawer item: the download-size radio buttons
 * and their preference, clearing Picasso's disk cache, the feedback mail and the privacy-policy
 * dialog. settings() starts a new main activity on each call. A second call therefore reads the
 * saved preference back through a fresh screen.
 */
package com.welmetix.pigeons;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmetix.pigeons.activity.ActivityMain;
import com.welmetix.pigeons.activity.ActyPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppHarness {

    private static ActivityMain settings() {
        ActivityMain main = startMain();
        choose(main, R.id.mainRecycleView, 2);
        return main;
    }

    @Test
    public void theDownloadSizeIsKeptShownAndLoadedByTheViewer() {
        ActivityMain main = settings();
        assertEquals("1.0", ((TextView) main.findViewById(R.id.versionNameTextView)).getText());
        assertTrue(((RadioButton) main.findViewById(R.id.radioMedium)).isChecked());
        main.findViewById(R.id.radioLarge).performClick();
        // The choice is stored at once under KEY_DOWNLOAD_SIZE. The default of -1 makes a missing
        // key fail the check.
        assertEquals(MyConstants.downloadSize.LARGE, PreferenceManager.getDefaultSharedPreferences(main).getInt(MyConstants.KEY_DOWNLOAD_SIZE, -1));
        assertTrue(((RadioButton) settings().findViewById(R.id.radioLarge)).isChecked());
        main.onBackPressed();
        ActyPager viewer = openViewer(main, 0).get();
        // After Large is chosen, the viewer's photo decodes at 960 pixels wide. With the default
        // Medium, grantedViewer in ViewerStorageTest waits for 480.
        assertTrue(waitFor(() -> thumbLoaded(photo(viewer), 960)));
    }

    @Test
    public void clearCacheDeletesPicassosCacheFolder() throws Exception {
        ActivityMain main = settings();
        File cache = new File(main.getCacheDir(), "picasso-cache");
        // A file inside a nested folder shows that the whole tree is removed, not only an empty
        // folder.
        new File(cache, "thumbs").mkdirs();
        assertTrue(new File(cache, "thumbs/1-th.jpg").createNewFile());
        main.findViewById(R.id.clearCacheTextView).performClick();
        assertFalse(cache.exists());
        assertEquals("Cache Deleted", ShadowToast.getTextOfLatestToast());
        // A second click, with no folder left, shows no new toast, so the count stays at one.
        main.findViewById(R.id.clearCacheTextView).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void feedbackOffersAMailWithTheAppsSubject() {
        ActivityMain main = settings();
        main.findViewById(R.id.feedbackLayout).performClick();
        Intent mail = chosen(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("FEED_BACK_Pigeons", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("feedback"));
    }

    @Test
    public void privacyPolicyShowsItsPageUntilClosed() {
        ActivityMain main = settings();
        main.findViewById(R.id.privacyTextView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Privacy Policy", ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
        // The dialog's custom frame holds a WebView, which has to load the raw privacy page.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("file:///android_res/raw/privacy.html", shadowOf(page).getLastLoadedUrl());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing()));
    }
}
