/*
 * Backs the full-screen swipe pager with the same shared list as the grid, either all wallpapers
 * or the favorites. Each page first shows the cached thumbnail, then replaces it with a larger
 * image whose size comes from a saved preference. setPrimaryItem tracks the visible page and its
 * PhotoView, and posts a notification on each change. On that page it wires single tap to the
 * ActyPager context and double tap to zoom toggling. Scale type is kept here and applied to
 * whichever page is current.
 */
package com.welmetix.pigeons.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welmetix.pigeons.MyApplication;
import com.welmetix.pigeons.MyConstants;
import com.welmetix.pigeons.R;
import com.welmetix.pigeons.activity.ActyPager;
import com.welmetix.pigeons.model.MyWallpaper;
import com.welmetix.pigeons.model.MyWallpapersManager;
import com.welmetix.pigeons.utils.NotificationCenter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AdapterZoomPager extends PagerAdapter {
    /**
     * Stays at −1 until the first setPrimaryItem, so getCurrentWallpaper should be called only
     * after a page has become primary.
     */
    protected int mCurrentPosition = -1;
    protected final Context mContext;
    public PhotoView mCurrentPhotoView;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean isFavorite = false;
    private LayoutInflater mInflater;

    public AdapterZoomPager() {
        super();
        mContext = null;
    }

    public AdapterZoomPager(Context context, boolean isFavorite) {
        super();
        mContext = context;
        this.isFavorite = isFavorite;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // Applies at once to the visible page; other pages receive it when they become primary.
        this.scaleType = scaleType;
        if (mCurrentPhotoView != null) {
            mCurrentPhotoView.setScaleType(scaleType);
        }
    }

    @Override
    public int getCount() {
        return allWallpapers().size();
    }

    /**
     * Reads the manager's live list on every call, so the count and items follow changes to it.
     */
    public ArrayList<MyWallpaper> allWallpapers() {
        return (isFavorite) ? MyWallpapersManager.getSharedInstance().favoriteMyWallpapers : MyWallpapersManager.getSharedInstance().myWallpapers;
    }

    public MyWallpaper getWallpaper(int position) {
        return allWallpapers().get(position);
    }

    public MyWallpaper getCurrentWallpaper() {
        return allWallpapers().get(mCurrentPosition);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.item_pager_image, container, false);
        final PhotoView imageView = (PhotoView) view.findViewById(R.id.pagerImage);
        final ProgressBar spinner = (ProgressBar) view.findViewById(R.id.loading);

        final MyWallpaper item = getWallpaper(position);
        // The full image URL swaps the thumbnail suffix "-th.jpg" for "-me.jpg" when the saved
        // size is MEDIUM, and for "-la.jpg" otherwise. For example, "a-th.jpg" becomes "a-la.jpg".
        // If the URL lacks that suffix, replace leaves it unchanged.
        int downloadingsize = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getInt(MyConstants.KEY_DOWNLOAD_SIZE, MyConstants.defaultDownloadSize);
        String sizesuffix = (downloadingsize == MyConstants.downloadSize.MEDIUM) ? "-me.jpg" : "-la.jpg";
        final String imageURL = item.thumb_url.replace("-th.jpg", sizesuffix);

        spinner.setVisibility(View.VISIBLE);

        // Loads the thumbnail first so a picture appears quickly. The larger image is requested
        // only after that succeeds, with noPlaceholder so the thumbnail stays visible until it
        // arrives. The spinner is hidden on every success or failure path.
        Picasso.with(mContext)
                .load(item.thumb_url)
                .placeholder(R.drawable.loadingimages_icon)
                .error(R.drawable.errorimage)
                .into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                Picasso.with(mContext).load(imageURL).noPlaceholder()
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                spinner.setVisibility(View.INVISIBLE);
                            }
                            @Override
                            public void onError() {
                                spinner.setVisibility(View.INVISIBLE);
                            }
                        });
            }
            @Override
            public void onError() {
                spinner.setVisibility(View.INVISIBLE);
            }
        });

        container.addView(view, 0);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object == null) return;
        super.setPrimaryItem(container, position, object);
        // Skips rewiring when the same page is already primary. The position check comes first, so
        // on the first call, where the position is −1 and the view is still null, the null view is
        // never touched.
        if (mCurrentPosition == position && mCurrentPhotoView.getParent() == object) return;

        mCurrentPhotoView = (PhotoView) ((FrameLayout) object).findViewById(R.id.pagerImage);
        mCurrentPhotoView.setScaleType(scaleType);
        mCurrentPosition = position;

        // Listeners are told of every change of visible page.
        NotificationCenter.defaultCenter().postNotification(MyConstants.Notification_PagerAdapterPrimaryItemChanged);

        // The context must be an ActyPager. A tap stops a running play timer if there is one;
        // otherwise it shows or hides the bars.
        mCurrentPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                ActyPager actyPager = (ActyPager)mContext;
                if (actyPager.playTimer != null) {
                    actyPager.playTimerCancel();
                } else {
                    actyPager.toggleBarsVisibility();
                }
            }
            public void onOutsidePhotoTap() {
            }
        });

        mCurrentPhotoView.setOnDoubleTapListener(new DefaultOnDoubleTapListener((PhotoViewAttacher) mCurrentPhotoView.getIPhotoViewImplementation()) {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                PhotoViewAttacher attacher = (PhotoViewAttacher) mCurrentPhotoView.getIPhotoViewImplementation();
                if (attacher == null) return false;

                try {
                    float scale = attacher.getScale();
                    float x = e.getX();
                    float y = e.getY();
                    // Toggles between maximum and minimum zoom around the tap point. The 0.01
                    // tolerance treats a scale just under the maximum as already zoomed in, so
                    // with a maximum of 3.0, a scale of 2.995 zooms out.
                    if (scale < attacher.getMaximumScale() - 0.01f) {
                        attacher.setScale(attacher.getMaximumScale(), x, y, true);
                    } else {
                        attacher.setScale(attacher.getMinimumScale(), x, y, true);
                    }
                } catch (ArrayIndexOutOfBoundsException ignored) {
                }
                // Returns true in every case once the attacher exists, so the double tap is
                // consumed.
                return true;
            }
        });
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The inflated page view itself is the key returned by instantiateItem.
        return view == object;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public int getItemPosition(Object object) {
        // For favorites, every page is rebuilt on notifyDataSetChanged so that removed items
        // disappear. For the full list, the default keeps existing pages.
        if (isFavorite) {
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
