/*
 * Hosts the app's main screen: a toolbar, the navigation drawer fragment, a content area where the
 * all-thumbnails, favorites and settings fragments are swapped in, plus banner and interstitial
 * ads and an app-invite deep-link check. onCreate wires the drawer to this activity as its
 * listener, builds the three content fragments once, shows home and starts the banner load. Drawer
 * taps come back through onDrawerItemSelected and are routed by list type: main items swap
 * fragments, support items open the store page or the invite screen, and suggested apps open their
 * store page. Each resume asks ifRequiresShowInterstitial whether enough wallpapers have appeared
 * to show an interstitial.
 */
package com.welmetix.pigeons.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.welmetix.pigeons.MyConstants;
import com.welmetix.pigeons.R;
import com.welmetix.pigeons.model.NavDrawerItem.DrawerItems;
import com.welmetix.pigeons.model.NavDrawerItem.Main_DrawerItems;
import com.welmetix.pigeons.model.NavDrawerItem.SuggestedApp_DrawerItems;

public class ActivityMain extends AppCompatActivity implements ActyFragmentDrawer.FragmentDrawerListener {

    public static final String TAG = ActivityMain.class.getSimpleName();
    /**
     * Set in onCreate to the most recently created activity; getInstance returns null before any
     * onCreate has run.
     */
    private static ActivityMain mInstance;

    private Toolbar toolbar;
    private ActyFragmentDrawer actyFragmentDrawer;
    private AdView myBannerAdView;
    /**
     * Created once in onCreate and reused for every swap; the isFavoriteFragment flag is the only
     * difference between the two.
     */
    public ActyThumbFragment allThumbsfragment, favThumbsFragment;
    Fragment settingsFragment;

    InterstitialAd myinterstitialAd;
    /**
     * Starts at 1 and is reset to 0 after an interstitial is shown; it is public, so code outside
     * this class can advance it toward the threshold below.
     */
    public int counterForInterstitial = 1;
    public final int wallpapersAppearCount_Before_interstitialShouldShow = 2;

    /**
     * Each call builds a fresh InterstitialAd and replaces the previous one; loading is
     * asynchronous, so isLoaded stays false until the load completes.
     */
    public void createAndLoadInterstitial(){
        myinterstitialAd = new InterstitialAd(this);

        myinterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        myinterstitialAd.loadAd(adRequest);
    }

    /**
     * With the threshold of 2: at counter 1 nothing happens and false is returned; at counter 2
     * with no ad yet, a load starts and false is returned; if an ad is loaded it is shown, the
     * counter drops to 0 and true is returned; if one exists but is not loaded, a new request
     * replaces it and false is returned.
     */
    public Boolean ifRequiresShowInterstitial(){
        Boolean displayed = false;
        //if 2 wallpapers are appeared then we can show interstitial i.e, counterForInterstitial = 2
        if (counterForInterstitial >= wallpapersAppearCount_Before_interstitialShouldShow) {

            if (myinterstitialAd == null)
                createAndLoadInterstitial();
            else if (myinterstitialAd.isLoaded()) {
                myinterstitialAd.show();
                displayed = true;
                counterForInterstitial = 0;
            } else
                createAndLoadInterstitial();
        }
        return displayed;
    }

    GoogleApiClient mGoogleApiClient;

    /**
     * Synchronized on the class; it only reads the reference that onCreate stores.
     */
    public static synchronized ActivityMain getInstance() {
        return mInstance;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_main);
        mInstance = this;

        // The invitation result arrives asynchronously in the callback and is only logged; it does
        // not change which screen is shown.
        handleGoogleDeeplink();

        //initialize views
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The drawer fragment is declared in the layout, so it exists after setContentView; setUp
        // needs the activity's DrawerLayout and toolbar, which is why it runs here.
        actyFragmentDrawer = (ActyFragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        actyFragmentDrawer.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        actyFragmentDrawer.setDrawerListener(this);

        allThumbsfragment = new ActyThumbFragment();
        allThumbsfragment.isFavoriteFragment = false;
        favThumbsFragment = new ActyThumbFragment();
        favThumbsFragment.isFavoriteFragment = true;

        settingsFragment = new ActySettingsFragment();

        // display the first navigation drawer view on app launch
        displayViewFor(new Main_DrawerItems(getString(R.string.nav_item_home), R.mipmap.ic_launcher));

        //insert banner in xml layout
        createAndLoadBanner();
    }

    public void createAndLoadBanner() {
        final RelativeLayout admobbannerlayout = (RelativeLayout) findViewById(R.id.admobBannerLayout);
        myBannerAdView = new AdView(this);
        myBannerAdView.setAdUnitId(getString(R.string.admob_banner_id));
        myBannerAdView.setAdSize(AdSize.SMART_BANNER);

        AdRequest myad = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        myBannerAdView.loadAd(myad);
        myBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                admobbannerlayout.removeAllViews();
                admobbannerlayout.addView(myBannerAdView);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the counter is 1, below the threshold, so nothing is loaded or
        // shown.
        ifRequiresShowInterstitial();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // myBannerAdView is created in onCreate, so it is non-null here; the ad view is destroyed
        // before the activity's own teardown.
        myBannerAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Checked in order: close the drawer if its fragment is visible; otherwise return from
        // settings or favorites to the all-thumbnails list; otherwise finish the activity.
        if (actyFragmentDrawer.isVisible()) {
            actyFragmentDrawer.mDrawerLayout.closeDrawers();
        } else if(settingsFragment.isVisible() || favThumbsFragment.isVisible())
            replaceFragment(allThumbsfragment,getString(R.string.app_name));
        else{
            this.finish();
        }
    }

    /**
     * enableAutoManage ties the client's connection to this activity's lifecycle, with no failure
     * listener; passing false to getInvitation only reads the invitation and does not launch the
     * deep link.
     */
    public void handleGoogleDeeplink() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, null)
                .addApi(AppInvite.API)
                .build();

        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, false)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(@NonNull AppInviteInvitationResult result) {
                                if (result.getStatus().isSuccess()) {
                                    Intent intent = result.getInvitationIntent();
                                    String deepLink = AppInviteReferral.getDeepLink(intent);
                                    Log.d(TAG,"DeepLink detected: " + deepLink);
                                } else {
                                    Log.d(TAG, "getInvitation: no deep link found.");
                                }
                            }
                        });
    }

    @Override
    public void onDrawerItemSelected(ActyFragmentDrawer.DrawerItemType mainType, DrawerItems items) {
        // The casts rely on the drawer pairing Main and Support with Main_DrawerItems and
        // SuggestedApp with SuggestedApp_DrawerItems, which ActyFragmentDrawer does.
        switch (mainType){
            case Main:
                displayViewFor((Main_DrawerItems) items);
                break;
            case Support:
                handleSupportItem((Main_DrawerItems) items);
                break;
            case SuggestedApp:
                handleSuggestedAppTap((SuggestedApp_DrawerItems) items);
        }


    }
    private void handleSupportItem(Main_DrawerItems items){
        // Items are matched by their displayed title, ignoring case; a title matching neither
        // string does nothing.
        if(items.title.equalsIgnoreCase(getString(R.string.nav_item_support_stars)))
            showAppStoreAppPlusPackage(getPackageName());
        else if(items.title.equalsIgnoreCase(getString(R.string.nav_item_support_invite))){
            Intent inviteIntent = new Intent(this,ActyInviteYourFriends.class);
            startActivity(inviteIntent);
        }
    }

    private void handleSuggestedAppTap(SuggestedApp_DrawerItems items){
        showAppStoreAppPlusPackage(items.appID);
    }

    /**
     * Tries the market: scheme first; if no app can handle it, ActivityNotFoundException is caught
     * and the same package id is appended to MyConstants.appsBaseLink and opened instead.
     */
    public void showAppStoreAppPlusPackage(String appPackageID) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageID));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(MyConstants.appsBaseLink + appPackageID ));
            startActivity(intent2);
        }
    }

    /**
     * Titles are compared exactly against the string resources; home shows the app name as its
     * title, the other two use the item title, and an unmatched title leaves fragment null so the
     * screen stays unchanged.
     */
    private void displayViewFor(Main_DrawerItems mydrawerItems) {
        Fragment fragment = null;
        String title = "";
        if (mydrawerItems.title.equals(getString(R.string.nav_item_home))) {
            fragment = allThumbsfragment;
            title = getString(R.string.app_name);
        } else if (mydrawerItems.title.equals(getString(R.string.nav_item_favorites))) {
            fragment = favThumbsFragment;
            title = mydrawerItems.title;
        } else if (mydrawerItems.title.equals(getString(R.string.nav_item_settings))) {
            fragment = settingsFragment;
            title = mydrawerItems.title;
        }

        if (fragment != null) {
            replaceFragment(fragment, title);
        }
    }

    /**
     * No back-stack entry is added, so back navigation between these fragments is handled by
     * onBackPressed; the title is set right away even though commit applies the transaction later.
     */
    public void replaceFragment(Fragment fragment, String title){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.zoom_enter, R.anim.zoom_exit);

        transaction.replace(R.id.container_body, fragment);
        transaction.commit();

        // set the toolbar title
        getSupportActionBar().setTitle(title);
    }

}
