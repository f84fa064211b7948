package com.welmetix.pigeons;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.welmetix.pigeons.activity.ActivityMain;
import com.welmetix.pigeons.activity.ActyPager;
import com.welmetix.pigeons.adapter.AdapterZoomPager;
import com.welmetix.pigeons.model.MyWallpapersManager;
import com.welmetix.pigeons.model.NavDrawerItem.SuggestedAppsManager;
import com.welmetix.pigeons.utils.NotificationCenter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServers;
import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in servers once, points the app at them, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Shared by every test class in the JVM. It is created once and never stopped here, so every
     * test sees the same address.
     */
    protected static StandInServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        // The null check keeps a single server set across the @BeforeClass run of each subclass.
        if (servers == null) servers = new StandInServers();
        pointAt(servers);
    }

    protected static ActivityMain startMain() {
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        // Runs the work posted during setup, such as the first fragment transaction, before the
        // test looks at views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the thumbnail at that position of the grid on screen, and builds the viewer that it starts. */
    protected static ActivityController<ActyPager> openViewer(ActivityMain main, int position) {
        // getChildAt needs the item to exist in the grid, so this waits for more than position
        // items.
        waitFor(() -> main.findViewById(R.id.gridView) != null && ((GridView) main.findViewById(R.id.gridView)).getCount() > position);
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(position), position, position);
        // getNextStartedActivity consumes the intent, so later checks of started activities no
        // longer see it.
        ActivityController<ActyPager> viewer = Robolectric.buildActivity(ActyPager.class, shadowOf(main).getNextStartedActivity()).setup();
        // The current PhotoView is null until the pager's adapter has set its primary page.
        waitFor(() -> photo(viewer.get()) != null);
        return viewer;
    }

    protected static PhotoView photo(ActyPager viewer) {
        return ((AdapterZoomPager) ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter()).mCurrentPhotoView;
    }

    /** A finger's tap on a view, as its parent's touch listeners see it. */
    protected static void tap(View view) {
        View parent = (View) view.getParent();
        // The centre is given in the parent's coordinates, because getLeft and getTop are relative
        // to the parent.
        float x = view.getLeft() + view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at one instant and one point, with no move between, reads as a tap rather
        // than a drag.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps an item of one of the drawer's lists, and waits past a double tap's time until the drawer is shut. */
    protected static void choose(ActivityMain main, int listId, int position) {
        tap(((RecyclerView) main.findViewById(listId)).getChildAt(position));
        // The looper's clock has to advance, not just its queue, for delayed messages to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        drawerSettles(main, false);
    }

    /** Robolectric draws nothing, so the drawer's slide is moved on here as each frame's draw would. */
    protected static boolean drawerSettles(ActivityMain main, boolean open) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        return waitFor(() -> {
            // Each pass moves the drawer's scroller one step, so its open state can change between
            // checks.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    protected static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The intent that the activity offers through the chooser it started. */
    protected static Intent chosen(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Null when the chooser carries no EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    protected static boolean thumbLoaded(View thumb, int width) {
        Drawable drawable = thumb == null ? null : ((ImageView) thumb).getDrawable();
        // The bitmap's width tells which size was loaded. For example, 120 is a grid thumbnail,
        // 480 the medium image and 960 the large one.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width;
    }

    protected static void pointAt(StandInServers standIn) {
        System.setProperty("wallpapersServer", standIn.address());
        System.setProperty("suggestionsPHP", standIn.suggestionsPHP());
    }

    /** The app's singletons outlive a test in one JVM: each test starts them anew. */
    @Before
    public void resetSingletons() {
        // A test may have pointed the app at another server. This puts it back before the
        // singletons are built again.
        pointAt(servers);
        // These names must match the private static fields exactly. A rename fails only at run
        // time.
        ReflectionHelpers.setStaticField(MyWallpapersManager.class, "sharedInstance", null);
        ReflectionHelpers.setStaticField(SuggestedAppsManager.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(NotificationCenter.class, "defaultCenter", null);
        // Clearing Picasso's singleton stops one test's cached bitmaps and context from reaching
        // the next test.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 15000);
    }

    /** Runs the main looper, its clock and the app's threads at least once, until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // Wall-clock time, kept apart from the looper's clock, which idleFor moves on its own.
        long end = System.currentTimeMillis() + millis;
        do {
            // Each pass moves the looper clock on by 100 ms, so delayed posts run and 15 s of
            // waiting covers many simulated seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The sleep lets background threads, such as Volley's and Picasso's, finish work
                // and post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        // Checked once more, so the result reflects the final state. On timeout this returns false
        // instead of throwing, and the caller asserts.
        return condition.getAsBoolean();
    }
}
