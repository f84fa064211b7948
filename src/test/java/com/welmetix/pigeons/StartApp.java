/*
 * Runs the app once and prints its home screen as text: the toolbar title, the grid's item count
 * with the server address, and the titles in both drawer lists and in the suggested-apps list. It
 * waits up to fifteen seconds for the grid and the suggestions. The result of that wait is
 * ignored, and start asserts nothing, so a slow load prints smaller counts instead of failing.
 */
package com.welmetix.pigeons;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.TextView;

import com.welmetix.pigeons.activity.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: `mvn test -Dtest=StartApp` runs the app against the stand-in servers and prints its screen. */
public class StartApp extends AppHarness {

    @Test
    public void start() {
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        RecyclerView suggested = (RecyclerView) main.findViewById(R.id.suggestedAppsRecycleView);
        waitFor(() -> grid != null && grid.getCount() > 0 && suggested.getChildCount() > 0);
        System.out.println("Title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Thumbnails in the Home grid: " + (grid == null ? 0 : grid.getCount()) + " (from " + servers.address() + ")");
        System.out.println("Drawer: " + titles(main, R.id.mainRecycleView) + " | " + titles(main, R.id.supportRecycleView));
        System.out.println("Suggested apps: " + titles(main, R.id.suggestedAppsRecycleView));
    }

    /**
     * Only children laid out at the moment are read, so items scrolled off screen are left out.
     */
    private static String titles(ActivityMain main, int recyclerId) {
        RecyclerView list = (RecyclerView) main.findViewById(recyclerId);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(i > 0 ? ", " : "").append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
        }
        return titles.toString();
    }
}
