/*
 * Navigation drawer fragment that shows three lists: main sections and support actions as vertical
 * lists, and suggested apps as a two-column grid. onCreate builds the item lists and subscribes to
 * a notification that refreshes the suggested apps; onCreateView binds adapters and touch handling
 * to those lists. The host must call setUp, passing the DrawerLayout and toolbar, and
 * setDrawerListener before any tap, because the click handlers use mDrawerLayout, containerView
 * and drawerListener without checks. A tap resolves a position, hands the matching item and its
 * list type to the listener, then closes the drawer. RecyclerTouchListener turns raw touch events
 * into taps and long presses.
 */
package com.welmetix.pigeons.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welmetix.pigeons.MyConstants;
import com.welmetix.pigeons.R;
import com.welmetix.pigeons.adapter.NavDrawerAdapter.Adapter_Main_Drawer;
import com.welmetix.pigeons.adapter.NavDrawerAdapter.Adapter_SuggestedApps_Drawer;
import com.welmetix.pigeons.model.NavDrawerItem.DrawerItems;
import com.welmetix.pigeons.model.NavDrawerItem.Main_DrawerItems;
import com.welmetix.pigeons.model.NavDrawerItem.SuggestedApp_DrawerItems;
import com.welmetix.pigeons.model.NavDrawerItem.SuggestedAppsManager;
import com.welmetix.pigeons.utils.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

public class ActyFragmentDrawer extends Fragment  {
    private static String TAG = ActyFragmentDrawer.class.getSimpleName();

    private RecyclerView mainRecyclerView,supportRecyclerView,suggestedAppsRecyclerView;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Public so the host activity can close the drawers on back; null until setUp runs.
     */
    public DrawerLayout mDrawerLayout;
    private Adapter_Main_Drawer mainDrawerAdapter;
    private Adapter_Main_Drawer supportDrawerAdapter;
    private Adapter_SuggestedApps_Drawer suggestedAppsDrawerAdapter;
    /**
     * Found in setUp from the fragment id; used as the view that closeDrawer closes.
     */
    private View containerView;

    /**
     * Tells the listener which list a tap came from, and so which item subtype it receives.
     */
    public enum DrawerItemType{Main, Support, SuggestedApp}

    //cells lists
    private List<Main_DrawerItems> mainItems,supportItems;
    private List<SuggestedApp_DrawerItems> suggestedApps;
    /**
     * Null until setDrawerListener is called; the click handlers call it directly.
     */
    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    //Notification center function
    public Runnable updateSuggestedAppsRunnable = new Runnable() {
        @Override
        public void run() {
            suggestedApps.clear();
            suggestedApps.addAll(SuggestedAppsManager.defaultManager().getSuggestedApps());
            if(suggestedAppsDrawerAdapter != null)
                suggestedAppsDrawerAdapter.notifyDataSetChanged();
        }
    };

    /**
     * List order fixes positions (home 0, favorites 1, settings 2; stars 0, invite 1), and click
     * positions index straight into these lists.
     */
    public void initializeData() {

        //Main Items
        mainItems = new ArrayList<>();
        mainItems.add(new Main_DrawerItems(getString(R.string.nav_item_home), R.mipmap.ic_launcher));
        mainItems.add(new Main_DrawerItems(getString(R.string.nav_item_favorites), R.drawable.favorite_icon));
        mainItems.add(new Main_DrawerItems(getString(R.string.nav_item_settings), R.drawable.setting_btn));

        //Support Items
        supportItems = new ArrayList<>();
        supportItems.add(new Main_DrawerItems(getString(R.string.nav_item_support_stars), R.drawable.star_icon));
        supportItems.add(new Main_DrawerItems(getString(R.string.nav_item_support_invite), R.drawable.friends_icon));

        // The manager's list is kept as returned and is later given to the adapter, so both share
        // one reference.
        suggestedApps = SuggestedAppsManager.defaultManager().getSuggestedApps();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, which needs these lists to build its adapters.
        initializeData();

        //register notification center handler
        NotificationCenter.defaultCenter().addNotificationFunction(MyConstants.Notification_SuggestionEntriesUpdatedInPreferences, updateSuggestedAppsRunnable);
    }

    /**
     * Removes the same Runnable instance that onCreate registered, so the refresh stops running
     * once the fragment is gone.
     */
    @Override
    public void onDestroy() {
        //unregister notification center handler
        NotificationCenter.defaultCenter().removeNotificationFunction(MyConstants.Notification_SuggestionEntriesUpdatedInPreferences,updateSuggestedAppsRunnable);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_navi_drawer, container, false);
        setupAllRecycleViews(view);
        return view;
    }

    /**
     * Each list gets the same setup: an adapter over its backing list, a layout manager and a
     * touch listener whose position indexes that same list.
     */
    public void setupAllRecycleViews(View layout){
        mainRecyclerView = (RecyclerView) layout.findViewById(R.id.mainRecycleView);
        mainDrawerAdapter = new Adapter_Main_Drawer(getActivity(), mainItems);
        mainRecyclerView.setAdapter(mainDrawerAdapter);
        mainRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mainRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mainRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                drawerListener.onDrawerItemSelected(DrawerItemType.Main, mainItems.get(position));
                mDrawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        supportRecyclerView = (RecyclerView) layout.findViewById(R.id.supportRecycleView);
        supportDrawerAdapter = new Adapter_Main_Drawer(getActivity(), supportItems);
        supportRecyclerView.setAdapter(supportDrawerAdapter);
        supportRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        supportRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), supportRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                drawerListener.onDrawerItemSelected(DrawerItemType.Support,supportItems.get(position));
                mDrawerLayout.closeDrawer(containerView);
            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        suggestedAppsRecyclerView = (RecyclerView) layout.findViewById(R.id.suggestedAppsRecycleView);

        suggestedAppsDrawerAdapter = new Adapter_SuggestedApps_Drawer(getActivity(), suggestedApps);
        suggestedAppsRecyclerView.setAdapter(suggestedAppsDrawerAdapter);
        // Two columns, so suggested apps fill left to right, two per row.
        suggestedAppsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        suggestedAppsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), suggestedAppsRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                drawerListener.onDrawerItemSelected(DrawerItemType.SuggestedApp, suggestedApps.get(position));
                mDrawerLayout.closeDrawer(containerView);
            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    /**
     * containerView is looked up through the activity, so this must run after the activity's
     * layout is set.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar as the drawer opens: offset 0 gives alpha 1, and a fully open
                // drawer (offset 1) gives 1 - 1/2 = 0.5.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };

        // The toggle becomes the drawer's listener, which keeps the toolbar's drawer indicator in
        // step with opening and closing.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the layout pass, when the drawer's current open or
        // closed state is known.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {

                mDrawerToggle.syncState();
            }
        });
    }

    public static interface FragmentDrawerListener{
        public void onDrawerItemSelected(DrawerItemType mainType, DrawerItems mydrawerItems);
    }
    /**
     * Clicks , long clicks
     */
    public static interface ClickListener {
        public void onClick(View view, int position);
        public void onLongClick(View view, int position);
    }

    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        /**
         * The GestureDetector is fed from onInterceptTouchEvent; its callbacks decide whether an
         * event counts as a tap or a long press.
         */
        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The long press is mapped to the child under the press point; presses over
                    // empty space are ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // Every event passes through the gesture detector, but onClick fires only when the
            // detector reports a completed tap over a child; returning false keeps the event
            // flowing, so scrolling and child views still work.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

}
