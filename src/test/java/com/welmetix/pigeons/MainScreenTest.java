/*
 * Drives the main activity's drawer, back button, support items, ad banners, interstitial counter
 * and deep-link log. AppHarness.choose taps drawer items with raw touches and waits past a double
 * tap's time until the drawer shuts. Started intents are taken from the activity's shadow one at a
 * time, so each assertion reads the next intent in order.
 */
package com.welmetix.pigeons;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.welmetix.pigeons.activity.ActivityMain;
import com.welmetix.pigeons.activity.ActyInviteYourFriends;
import com.welmetix.pigeons.activity.ActyPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppHarness {

    @Test
    public void theDrawerPutsEachScreenAndItsTitleInPlace() {
        ActivityMain main = startMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        ((View) ReflectionHelpers.getField(toolbar, "mNavButtonView")).performClick();
        assertTrue(drawerSettles(main, true));
        // In mainRecycleView, position 1 gives Favorites, 2 gives Settings and 0 gives home, as
        // the titles asserted below show.
        choose(main, R.id.mainRecycleView, 1);
        assertTrue(main.favThumbsFragment.isVisible() && !drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Favorites", toolbar.getTitle());
        choose(main, R.id.mainRecycleView, 2);
        assertEquals("Settings", toolbar.getTitle());
        choose(main, R.id.mainRecycleView, 0);
        assertTrue(main.allThumbsfragment.isVisible());
        assertEquals("Pigeons", toolbar.getTitle());
    }

    @Test
    public void backShutsTheDrawerThenGoesHomeThenCloses() {
        ActivityMain main = startMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        drawerSettles(main, true);
        main.onBackPressed();
        assertTrue(drawerSettles(main, false));
        // For both Favorites and Settings, back returns to the home fragment instead of closing.
        // Only back on home finishes the activity.
        for (int item = 1; item <= 2; item++) {
            choose(main, R.id.mainRecycleView, item);
            main.onBackPressed();
            assertTrue(waitFor(() -> main.allThumbsfragment.isVisible()));
        }
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateUsOpensTheStoreOrElseItsWebPage() {
        ActivityMain main = startMain();
        // Without any resolver set up, the first "rate us" tap starts the market URI.
        choose(main, R.id.supportRecycleView, 0);
        assertEquals("market://details?id=com.welmetix.pigeons", shadowOf(main).getNextStartedActivity().getDataString());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(MyConstants.appsBaseLink + "com.welmetix.pigeons"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        // Only the web link resolves to an activity. With checkActivities on, Robolectric refuses
        // to start intents that nothing resolves, so the second tap falls back to the web page.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(main, R.id.supportRecycleView, 0);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void inviteFriendsSharesTheStoreLinkAndCloses() {
        ActivityMain main = startMain();
        choose(main, R.id.supportRecycleView, 1);
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertEquals(ActyInviteYourFriends.class.getName(), invite.getComponent().getClassName());
        ActyInviteYourFriends acty = Robolectric.buildActivity(ActyInviteYourFriends.class, invite).setup().get();
        // chosen waits for the chooser and unwraps the SEND intent that it carries.
        Intent send = chosen(acty);
        assertEquals("text/plain", send.getType());
        assertEquals(MyConstants.appsBaseLink + "com.welmetix.pigeons", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(acty.isFinishing());
    }

    @Test
    public void theBannerFillsItsLayoutOnBothScreens() {
        ActivityMain main = startMain();
        ActyPager viewer = openViewer(main, 0).get();
        // The main screen's banner layout and the viewer's banner layout must each hold exactly
        // one child, an AdView.
        for (ViewGroup banner : new ViewGroup[]{(ViewGroup) main.findViewById(R.id.admobBannerLayout), (ViewGroup) viewer.findViewById(R.id.admobBannerLayout)}) {
            assertTrue(waitFor(() -> banner.getChildCount() == 1 && banner.getChildAt(0) instanceof AdView));
        }
    }

    @Test
    public void anInterstitialLoadsOnOneReturnAndShowsOnALaterOne() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        openViewer(main, 0);
        // The counter reads 2 after the viewer is opened and stays 2 over the first pause and
        // resume. The second return resets it to 0.
        assertEquals(2, main.counterForInterstitial);
        controller.pause().resume();
        assertEquals(2, main.counterForInterstitial);
        controller.pause().resume();
        assertEquals(0, main.counterForInterstitial);
    }

    @Test
    public void aDeepLinkIsLoggedOnlyWhenTheStartBringsOne() {
        // The first start carries a VIEW intent and logs the deep link; the plain second start
        // logs that none was found. The tag's log must hold exactly these two lines, in this
        // order.
        Robolectric.buildActivity(ActivityMain.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://pigeons.example/7"))).setup();
        startMain();
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ActivityMain.TAG)) logged.append(item.msg).append('\n');
        assertEquals("DeepLink detected: https://pigeons.example/7\ngetInvitation: no deep link found.\n", logged.toString());
    }
}
