package com.welmetix.pigeons;

import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.welmetix.pigeons.model.MyWallpapersManager;
import com.welmetix.pigeons.model.NavDrawerItem.SuggestedAppsManager;
import com.welmetix.pigeons.utils.NotificationCenter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServers;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in servers once, points the app at them, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static StandInServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        if (servers == null) servers = new StandInServers();
        pointAt(servers);
    }

    protected static void pointAt(StandInServers standIn) {
        System.setProperty("wallpapersServer", standIn.address());
        System.setProperty("suggestionsPHP", standIn.suggestionsPHP());
    }

    /** The app's singletons outlive a test in one JVM: each test starts them anew. */
    @Before
    public void resetSingletons() {
        ReflectionHelpers.setStaticField(MyWallpapersManager.class, "sharedInstance", null);
        ReflectionHelpers.setStaticField(SuggestedAppsManager.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(NotificationCenter.class, "defaultCenter", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }
}
