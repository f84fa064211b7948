/*
 * Checks how the home grid loads: the first page from the servers, paging at the hundredth
 * thumbnail, the retry and cancel paths of the failure dialog, pull-to-refresh, the daily
 * suggested-apps fetch, the day-long random seed and the day-long Volley cache. AppHarness points
 * the app at the shared servers before each test. Tests that use another StandInServers instance
 * call pointAt themselves, and failedLoadDialog points back at the shared servers before it
 * returns.
 */
package com.welmetix.pigeons;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.welmetix.pigeons.activity.ActivityMain;
import com.welmetix.pigeons.utils.MyVolleyCacheRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppHarness {

    @Test
    public void homeGridShowsEachWallpaperOfTheTag() {
        ActivityMain main = startMain();
        assertEquals("Loading Wallpapers ...", ((TextView) main.findViewById(R.id.progressTextView)).getText());
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        // The wait needs both the item count and a decoded first thumbnail 120 pixels wide, so the
        // adapter filling up is not enough to pass it.
        assertTrue(waitFor(() -> grid.getCount() == 12 && thumbLoaded(grid.getChildAt(0), 120)));
        assertTrue(waitFor(() -> !main.findViewById(R.id.progressLayout).isShown()));
    }

    @Test
    public void reachingTheHundredthThumbnailLoadsTheNextPage() throws Exception {
        List<String[]> catalog = new ArrayList<>();
        // 150 rows give a first page of 100 and a second page of 50, the two counts waited for
        // below.
        for (int i = 1; i <= 150; i++) catalog.add(new String[]{"" + i, "Pigeon " + i, "pigeons", "" + i, "0", "1920", "1080", "#808080"});
        StandInServers big = new StandInServers(catalog);
        pointAt(big);
        GridView grid = (GridView) startMain().findViewById(R.id.gridView);
        assertTrue(waitFor(() -> grid.getCount() == 100));
        // Selecting the hundredth item at position 99 starts the next fetch. The request log then
        // has to hold a query carrying page=1.
        grid.setSelection(99);
        assertTrue(waitFor(() -> grid.getCount() == 150));
        assertEquals("Loading More Wallpapers ...", ((TextView) grid.getRootView().findViewById(R.id.progressTextView)).getText());
        assertTrue(big.requests.toString().contains("page=1&"));
        // Only this extra server is stopped; the shared servers keep running for later tests.
        big.stop();
    }

    /**
     * A server that is stopped at once leaves an address that refuses connections, so the first
     * load fails and shows the dialog. The app is pointed back at the live servers before
     * returning, so a button pressed afterwards reaches a working server.
     */
    private static AlertDialog failedLoadDialog() throws Exception {
        StandInServers down = new StandInServers();
        down.stop();
        pointAt(down);
        ActivityMain main = startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Internet connection problem"));
        pointAt(servers);
        return dialog;
    }

    @Test
    public void retryAfterAFailedLoadLoadsOnceTheServerIsBack() throws Exception {
        AlertDialog dialog = failedLoadDialog();
        // getInstance is used because the activity started inside failedLoadDialog is not returned
        // from it.
        GridView grid = (GridView) ActivityMain.getInstance().findViewById(R.id.gridView);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> grid.getCount() == 12));
    }

    @Test
    public void pullToRefreshLoadsAnEmptyHomeGridAgain() throws Exception {
        failedLoadDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ActivityMain main = ActivityMain.getInstance();
        View progress = main.findViewById(R.id.progressLayout);
        // The first refresh runs on the grid left empty by the cancelled dialog and has to load 12
        // items. The second refresh, with items already present, must not show the progress layout
        // again.
        main.allThumbsfragment.onRefresh();
        assertTrue(waitFor(() -> main.allThumbsfragment.myGridAdapter.getCount() == 12 && !progress.isShown()));
        main.allThumbsfragment.onRefresh();
        assertFalse(progress.isShown());
    }

    @Test
    public void suggestedAppsAreFetchedOnceADayAndOpenTheirStorePage() {
        ActivityMain main = startMain();
        RecyclerView suggested = (RecyclerView) main.findViewById(R.id.suggestedAppsRecycleView);
        assertTrue(waitFor(() -> suggested.getChildCount() == 2));
        assertEquals("Seagulls", ((TextView) suggested.getChildAt(0).findViewById(R.id.title)).getText());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getString(MyConstants.suggestionEntriesJsonKey, "").contains("com.welmetix.sparrows"));
        long asked = suggestionRequests();
        // A second update must not fetch the suggestions again: after a second of running, the
        // request count is unchanged.
        MyApplication.myserverinfo.update();
        // A condition that is never true makes waitFor just run the looper and the app's threads
        // for the full second.
        waitFor(() -> false, 1000);
        assertEquals(asked, suggestionRequests());
        tap(suggested.getChildAt(1));
        assertEquals("market://details?id=com.welmetix.sparrows", shadowOf(main).getNextStartedActivity().getDataString());
    }

    private static long suggestionRequests() {
        return servers.requests.stream().filter(r -> r.startsWith(StandInServers.SUGGESTIONS_PATH)).count();
    }

    @Test
    public void theSeedStaysWithinADayAndChangesAfterIt() {
        MyApplication app = MyApplication.getInstance();
        // Seed times are kept in minutes: epoch milliseconds divided by 60000.
        long now = System.currentTimeMillis() / 60000;
        // A stamp 60 minutes old keeps seed 1234. A stamp exactly minutesBetweenSeedChange old
        // makes initializeseed store a new seed below 1000.
        app.sharedPreferences.edit().putInt(MyConstants.seedKey, 1234).putLong(MyConstants.timeKey4Seed, now - 60).commit();
        app.initializeseed();
        assertEquals(1234, MyApplication.myrandomseed);
        app.sharedPreferences.edit().putLong(MyConstants.timeKey4Seed, now - MyConstants.minutesBetweenSeedChange).commit();
        app.initializeseed();
        assertTrue(MyApplication.myrandomseed < 1000);
        assertEquals(MyApplication.myrandomseed, app.sharedPreferences.getInt(MyConstants.seedKey, 0));
    }

    @Test
    public void aPageIsCachedForADayEvenWhenTheServerForbidsCaching() {
        NetworkResponse page = new NetworkResponse(200, "{}".getBytes(), Collections.singletonMap("Cache-Control", "no-cache"), false);
        // parseNetworkResponse is protected, so it is called through reflection. The null
        // listeners are never reached because nothing is delivered.
        Response<?> parsed = ReflectionHelpers.callInstanceMethod(new MyVolleyCacheRequest(Request.Method.GET, "", null, null), "parseNetworkResponse", ClassParameter.from(NetworkResponse.class, page));
        // The data is compared by reference: when the headers forbid caching, the entry built
        // holds the response's own byte array.
        assertTrue(parsed.isSuccess() && parsed.cacheEntry.data == page.data && parsed.cacheEntry.ttl > System.currentTimeMillis());
    }
}
