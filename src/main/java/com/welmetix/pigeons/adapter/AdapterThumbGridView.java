/*
 * Feeds the thumbnail grid from the shared wallpaper manager's list, either all wallpapers or the
 * favorites. The list itself backs the adapter, so the count follows whatever the manager puts in
 * it. For the full list, pages are fetched on construction, on request, and when the last cell of
 * a full page is drawn. Each fetch shows an animated progress banner in the layout passed in by
 * the fragment. nextPageLoadComplete hides the banner and either refreshes the grid or offers a
 * retry.
 */
package com.welmetix.pigeons.adapter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmetix.pigeons.MyConstants;
import com.welmetix.pigeons.R;
import com.welmetix.pigeons.activity.ActyThumbFragment;
import com.welmetix.pigeons.model.MyWallpaper;
import com.welmetix.pigeons.model.MyWallpapersManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The context must be an Activity, because getView casts it to inflate cells.
 */
public class AdapterThumbGridView extends ArrayAdapter<MyWallpaper> {
    private MyWallpapersManager sharedWallpaperManager;
    private int layoutResourceId;
    private Context mContext;
    private boolean isFavorite = false;
    private TextView ptv;
    Animation animShrinkToMiddle;
    Animation animGrowFromMiddle;
    private AnimatorSet ptv_textcolor_animator;
    private RelativeLayout progressLayout;
    public AdapterThumbGridView(Context context, int layoutResourceId, boolean isFavorite, RelativeLayout progresslayout) {
        // Passes the manager's own list to ArrayAdapter, so getCount reflects that list directly.
        super(context, layoutResourceId, isFavorite?MyWallpapersManager.getSharedInstance().favoriteMyWallpapers:MyWallpapersManager.getSharedInstance().myWallpapers);
        this.isFavorite = isFavorite;
        sharedWallpaperManager = MyWallpapersManager.getSharedInstance();
        this.layoutResourceId = layoutResourceId;
        mContext = context;
        this.progressLayout = progresslayout;
        // The progress layout must contain progressTextView; the colour animator is bound to it
        // here and reused for every load.
        this.ptv = (TextView)this.progressLayout.findViewById(R.id.progressTextView);
        this.ptv_textcolor_animator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.textcolor_animator);
        this.ptv_textcolor_animator.setTarget(this.ptv);

        this.animShrinkToMiddle = AnimationUtils.loadAnimation(mContext, R.anim.shrink_to_middle);
        this.animGrowFromMiddle = AnimationUtils.loadAnimation(mContext, R.anim.grow_from_middle);

        // Only the full list is fetched; favorites are shown from whatever the manager already
        // holds.
        if(!isFavorite) loadNextPage();
    }

    private void showProgressBar(String text) {
        this.progressLayout.setVisibility(View.VISIBLE);
        this.progressLayout.startAnimation(this.animGrowFromMiddle);
        this.ptv.setText(text);
        this.ptv_textcolor_animator.start();
    }
    private void hideProgressBar() {
        this.progressLayout.startAnimation(this.animShrinkToMiddle);
        // The view is hidden only after the shrink animation's duration, so the animation plays
        // before the banner disappears. The delayed task runs on the looper of the thread that
        // calls this.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
            }
        }, this.animShrinkToMiddle.getDuration());
        this.ptv_textcolor_animator.end();
    }
    public void loadNextPage() {
        // A last_page_number of 0 or higher picks the "More" wording; a lower value picks the
        // first-load wording.
        showProgressBar((sharedWallpaperManager.last_page_number+1 > 0) ? "Loading More Wallpapers ..." : "Loading Wallpapers ...");
        sharedWallpaperManager.loadNextPage(this);
    }
    /**
     * Hides the banner in both cases. On success it redraws the grid from the grown list; on
     * failure it shows a dialog whose Retry button calls loadNextPage again, while Cancel only
     * closes the dialog.
     */
    public void nextPageLoadComplete(Boolean successful, String message) {
        hideProgressBar();
        if (successful) {
            notifyDataSetChanged();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Internet connection problem\n\nPlease connect and try again!");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    loadNextPage();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ArrayList<MyWallpaper> workingMyWallpapers;
        if (isFavorite) {
            workingMyWallpapers = sharedWallpaperManager.favoriteMyWallpapers;
        }else{
            workingMyWallpapers = sharedWallpaperManager.myWallpapers;
            // Fetches more when the last item is drawn and the list size is a whole multiple of
            // per_page. For example, with per_page 20, showing index 39 of 40 items triggers a
            // load, while 45 items suggest a short final page and trigger none.
            if (position == workingMyWallpapers.size()-1 && workingMyWallpapers.size()%MyConstants.per_page == 0) {
                loadNextPage();
            }
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(layoutResourceId, parent, false);
            // Cells use the width computed by the fragment and a 4:3 aspect ratio, so a 260 px
            // width gives a height of 195 px.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ActyThumbFragment.thumbsWidth, (int)(ActyThumbFragment.thumbsWidth*0.75)));
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.thumb_imageview);
            convertView.setTag(holder);
        }else {
            // A recycled cell keeps its holder in the tag, which avoids a second findViewById.
            holder = (ViewHolder) convertView.getTag();
        }

        MyWallpaper item = workingMyWallpapers.get(position);
        // Picasso shows the placeholder while loading and the error image on failure.
        Picasso.with(mContext)
                .load(item.thumb_url)
                .placeholder(R.drawable.loadingimages_icon)
                .error(R.drawable.errorimage)
                .into(holder.imageView);
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
    }
}
