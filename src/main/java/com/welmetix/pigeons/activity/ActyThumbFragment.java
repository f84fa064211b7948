/*
 * Shows the wallpaper thumbnails in a grid that fills the screen width, either the full list or
 * the favorites depending on isFavoriteFragment, which must be set before the view is created.
 * onCreateView first sizes the columns and cells, then builds the adapter that reads these static
 * sizes for each cell. A tap opens ActyPager at the tapped index. Pull-to-refresh retries loading
 * only when the non-favorite grid is still empty.
 */
package com.welmetix.pigeons.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.welmetix.pigeons.MyApplication;
import com.welmetix.pigeons.MyConstants;
import com.welmetix.pigeons.R;
import com.welmetix.pigeons.adapter.AdapterThumbGridView;
import com.welmetix.pigeons.utils.MyTools;

/**
 * isFavoriteFragment picks the adapter's data list and is passed on to ActyPager.
 */
public class ActyThumbFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public AdapterThumbGridView myGridAdapter;
    private GridView gridView;
    public boolean isFavoriteFragment = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static so the adapter can size each cell.
     */
    public static int numberOfColumns;
    public static int thumbsWidth;
    private RelativeLayout progresslayout;
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The root view is cached and returned again on later view creations, except when the grid
        // has no items, in which case a fresh layout and adapter are built, which also starts a
        // new first-page load for the full list.
        if (rootView==null || (myGridAdapter!=null&&myGridAdapter.getCount()<=0)) {
            rootView = inflater.inflate(R.layout.fragment_thumb, container, false);

            progresslayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
            progresslayout.setVisibility(View.GONE);

            gridView = (GridView) rootView.findViewById(R.id.gridView);
            // Must run before the adapter is created, because getView reads thumbsWidth when it
            // inflates a cell.
            calculate_NumberOfColumns_and_ThumbsWidth();

            gridView.setNumColumns(numberOfColumns);
            myGridAdapter = new AdapterThumbGridView(getActivity(), R.layout.thumb_grid_item,
                    isFavoriteFragment, progresslayout);

            gridView.setAdapter(myGridAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3)
                {
                    Intent intent = new Intent(getActivity(), ActyPager.class);
                    // The pager receives the grid index plus the favorite flag, so it can open the
                    // same list at the same item.
                    intent.putExtra(MyConstants.key_position, position);
                    intent.putExtra(MyConstants.key_isfavorite, isFavoriteFragment);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                    ActivityMain.getInstance().counterForInterstitial++;
                }
            });

            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached root from its old parent so that onCreateView can return it again;
        // Android refuses to add a view that still has a parent.
        if (rootView!=null) {
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A non-empty list, or the favorites list, is not reloaded here, so the gesture only stops
        // the spinner.
        if ( !isFavoriteFragment && myGridAdapter != null && (myGridAdapter.getCount()<=0)) {
            myGridAdapter.loadNextPage();
        }
        // The refresh indicator is cleared at once; the adapter's own progress banner shows any
        // load that was started.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void calculate_NumberOfColumns_and_ThumbsWidth() {
        DisplayMetrics displayMetrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        float columnWidth = (MyTools.isTablet(MyApplication.getInstance())) ? 250 : 130;
        float screenWidth = displayMetrics.widthPixels;
        float columnWidthPx = columnWidth * displayMetrics.density;
        numberOfColumns = 10;
        // Starts at 10 and drops one column at a time until each column is at least the target
        // width. For example, a 1080 px phone screen at density 2 gives a 260 px target: 10 to 5
        // columns are too narrow (108 to 216 px), and 4 columns give 270 px, so the loop stops at
        // 4.
        while (screenWidth/numberOfColumns < columnWidthPx) {
            numberOfColumns -= 1;
        }

        int gridViewMargin = (int)(5 * displayMetrics.density);
        // Subtracts a 5 dp margin from each column width. In the example above this is 270 − 10 =
        // 260 px.
        thumbsWidth = (int)(screenWidth/numberOfColumns) - gridViewMargin;
    }
}
