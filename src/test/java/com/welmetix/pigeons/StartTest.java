/*
 * Checks a cold start: the application is a MyApplication, allThumbsfragment fills container_body
 * under the title Pigeons, and the drawer's two lists hold three items and two items.
 */
package com.welmetix.pigeons;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.welmetix.pigeons.activity.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

public class StartTest extends AppHarness {

    @Test
    public void appStartsOnHomeWithTheDrawer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        // The wait lets pending fragment work run on the main looper before the container is
        // looked up.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) != null);
        assertEquals("Pigeons", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertSame(main.allThumbsfragment, main.getSupportFragmentManager().findFragmentById(R.id.container_body));
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.mainRecycleView)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.supportRecycleView)).getAdapter().getItemCount());
    }
}
