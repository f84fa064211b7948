/*
 * Shows wallpapers in a swipeable pager, starting at the position and mode (all wallpapers or
 * favorites only) passed in the intent extras. A bottom toolbar offers these actions: toggle
 * favorite, run a slideshow, shift the hue, save to the gallery and set as wallpaper. The menu
 * adds share and scale-mode switching. Save, set-as-wallpaper and share all read the adapter's
 * current photo view through getCurrentBitmap, which applies the shared hue filter. The favorite
 * icon follows page changes through a notification registered in onResume and removed in onPause,
 * and favorites are saved in onPause only if they changed.
 */
package com.welmetix.pigeons.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.welmetix.pigeons.MyApplication;
import com.welmetix.pigeons.MyConstants;
import com.welmetix.pigeons.R;
import com.welmetix.pigeons.adapter.AdapterZoomPager;
import com.welmetix.pigeons.model.MyWallpaper;
import com.welmetix.pigeons.model.MyWallpapersManager;
import com.welmetix.pigeons.utils.ColorFilterGenerator;
import com.welmetix.pigeons.utils.MyBounceInterpolator;
import com.welmetix.pigeons.utils.NotificationCenter;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ActyPager extends AppCompatActivity {
	/**
	 * Labels for images inserted into the media store by save, set-as-wallpaper and share; appName
	 * is read again from resources in onCreate.
	 */
	String appName = MyApplication.getInstance().getString(R.string.app_name);
	String defaultImageTitle = MyApplication.getInstance().getString(R.string.app_name);
	String defaultImageDescription = "MyWallpaper from " + appName;
	Long initialWallpaperNumber = 1L;
	/**
	 * Set by every toggleFavorite call and cleared in onPause after saving, so favorites are
	 * written at most once per pause rather than on each tap.
	 */
	private boolean favoritesChangeOccur = false;
	private static final String clickCountKey = "ClickCount";

	////// Animations
	Animation animAlpha;
	Animation animTranslate;
	Animation animBounce;
	Animation animRotate;
	Animation animShrinkToMiddle;
	Animation animGrowFromMiddle;
	///

	private ViewPager pager;
	/**
	 * Keeps one page on each side of the current page alive; toggleFavorite lowers this to 0 after
	 * a removal in favorites mode.
	 */
	private final int pagerOffscreenPageLimit = 1;
	private AdapterZoomPager adapterZoomPager;

	Random random, randomSign;
	/**
	 * Null until the color button is pressed, and reset to null on each creation in
	 * setupButtonActions; getCurrentBitmap paints with it so saved or shared images carry the hue
	 * seen on screen.
	 */
	public static ColorFilter myCurrentlyAppliedColorFilter;
	Button btnColor, btnSetAsWallpaper, btnSaveToGallery, btnPlay, btnFavorite;

	/**
	 * A non-null timer means a slideshow is running; the play button and playTimerCancel rely on
	 * this.
	 */
	public Timer playTimer = null;
	public TimerTask playTimerTask;

	public RelativeLayout myToolbar;
	private static long savedClickCount = -1;
	private Toolbar myTopBar;

	private boolean isFavorite = false;
	private SharedPreferences sharedPreferences;
	private boolean should_Show_Interstitial = false;
	private AdView bannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication myApp = MyApplication.getInstance();
		sharedPreferences = myApp.getSharedPreferences(myApp.getPackageName(), Context.MODE_PRIVATE);
		setContentView(R.layout.acty_pager);
		myTopBar = (Toolbar) findViewById(R.id.topbar);
		setSupportActionBar(myTopBar);
		// setSupportActionBar has just installed the toolbar, so the action bar is non-null; the
		// up arrow is handled as android.R.id.home in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Listeners read animBounce only when clicked, which cannot happen before onCreate
		// returns, so loading the animations afterwards is fine.
		setupButtonActions();

		final double amplitude = 0.2;
		final double frequency = 20;
		final MyBounceInterpolator interpolator = new MyBounceInterpolator(amplitude, frequency);

		animTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
		animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
		animBounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
		// Only the bounce animation, used by the toolbar buttons and the scale icon, gets the
		// custom interpolator.
		animBounce.setInterpolator(interpolator);
		animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
		animShrinkToMiddle = AnimationUtils.loadAnimation(this, R.anim.shrink_to_middle);
		animGrowFromMiddle = AnimationUtils.loadAnimation(this, R.anim.grow_from_middle);
		myToolbar = (RelativeLayout) findViewById(R.id.myToolbar);


		// Extract wallpaper number from passed data
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras; a missing position key reads as 0 and a missing favorite
		// flag as false.
		initialWallpaperNumber = ((long) extras.getInt(MyConstants.key_position));
		isFavorite = extras.getBoolean(MyConstants.key_isfavorite);
		appName = getResources().getString(R.string.app_name);
		setTitle(isFavorite ? (appName + "(fav)") : appName);
		// Grab references to interesting view


		adapterZoomPager = new AdapterZoomPager(this, isFavorite);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOffscreenPageLimit(pagerOffscreenPageLimit);
		pager.setAdapter(adapterZoomPager);
		pager.setCurrentItem(initialWallpaperNumber.intValue());
		createAndLoadBanner();
	}

	public void createAndLoadBanner() {
		final RelativeLayout admobBnnLayout = (RelativeLayout) findViewById(R.id.admobBannerLayout);
		// The banner is added to its layout only once an ad has loaded, replacing whatever the
		// layout held; until then the layout keeps its existing children.
		bannerView = new AdView(this);
		bannerView.setAdUnitId(getString(R.string.admob_banner_id));
		bannerView.setAdSize(AdSize.SMART_BANNER);
		bannerView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
		bannerView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				admobBnnLayout.removeAllViews();
				admobBnnLayout.addView(bannerView);

			}
		});

	}


	protected void onResume() {
		super.onResume();
		// Paired with removal in onPause, so icon updates run only while the activity is in the
		// foreground.
		NotificationCenter.defaultCenter().addNotificationFunction(MyConstants.Notification_PagerAdapterPrimaryItemChanged, primaryItemChangedRunnable);
	}

	/**
	 * Run when the adapter reports a new primary page: shows the remove icon if that wallpaper is
	 * already a favorite, and the add icon otherwise.
	 */
	public Runnable primaryItemChangedRunnable = new Runnable() {

		@Override
		public void run() {
			MyWallpaper currentWallPaper = adapterZoomPager.getCurrentWallpaper();
			MyWallpapersManager wallPapersManager = MyWallpapersManager.getSharedInstance();
			if (wallPapersManager.isInFavorites(currentWallPaper)) {
				btnFavorite.setBackgroundResource(R.drawable.favorite_remove_icon);
			} else {
				btnFavorite.setBackgroundResource(R.drawable.favorite_add_icon);
			}

		}
	};


	@Override
	protected void onPause() {
		if (favoritesChangeOccur) {
			MyWallpapersManager.getSharedInstance().saveAllFavorites();
			favoritesChangeOccur = false;
		}
		NotificationCenter.defaultCenter().removeNotificationFunction(MyConstants.Notification_PagerAdapterPrimaryItemChanged, primaryItemChangedRunnable);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the slideshow timer so its task does not keep posting to a destroyed activity;
		// bannerView is always set in onCreate.
		playTimerCancel();
		bannerView.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	private void setupButtonActions() {
		random = randomSign = new Random();
		myCurrentlyAppliedColorFilter = null;

		btnFavorite = (Button) findViewById(R.id.favButton);
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.startAnimation(animBounce);
				final Handler h = new Handler();
				// The toggle runs 100 ms after the bounce starts.
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						toggleFavorite();
					}
				}, 100);

			}
		});


		btnPlay = (Button) findViewById(R.id.playButton);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.startAnimation(animBounce);
				// Start or stop depends only on whether a timer exists.
				if (playTimer != null) {
					playTimerCancel();
				} else {
					playTimerStart();
				}
			}
		});

		btnSaveToGallery = (Button) findViewById(R.id.saveToGalleryButton);
		btnSaveToGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without permission a request is made and this click does nothing further; the
				// bounce plays only when the action will run.
				if (!hasExternalStoragePermission()) {
					return;
				}
				v.startAnimation(animBounce);
				final Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						saveCurrentImageToGallery();
					}
				}, 250);
			}
		});

		btnColor = (Button) findViewById(R.id.colorButton);
		btnColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.startAnimation(animBounce);
				// nextInt(17)+1 gives 1..17, so the amount is 10..170 degrees, negated when the
				// sign draw is below 5 (half the outcomes); e.g. draws 4 and 3 give -50. Each
				// press replaces the previous filter rather than adding to it.
				int glowAmount = 10 * (random.nextInt(17) + 1);
				glowAmount = glowAmount * (randomSign.nextInt(10) < 5 ? -1 : 1);
				myCurrentlyAppliedColorFilter = ColorFilterGenerator.adjustHue(glowAmount);
				adapterZoomPager.mCurrentPhotoView.setColorFilter(myCurrentlyAppliedColorFilter);
			}
		});

		btnSetAsWallpaper = (Button) findViewById(R.id.wallpaperButton);
		btnSetAsWallpaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!hasExternalStoragePermission()) {
					return;
				}
				v.startAnimation(animBounce);
				final Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						setCurrentImageAsWallpaper();
					}
				}, 250);


			}
		});
	}


	/**
	 * Advances with a smooth scroll and returns true, or returns false on the last page; e.g. with
	 * 5 pages, index 3 moves to 4, and index 4 returns false, which ends the slideshow.
	 */
	public boolean moveToNextItem() {
		int lastIndex = adapterZoomPager.getCount() - 1;
		int currentIndex = adapterZoomPager.getCurrentPosition();
		if (currentIndex < lastIndex) {
			pager.setCurrentItem(currentIndex + 1, true);
			return true;
		} else {
			return false;
		}
	}

	private void toggleFavorite() {
		// Set before the try, so even a toggle that throws still causes a save in onPause.
		favoritesChangeOccur = true;
		try {
			MyWallpaper currentWallpaper = adapterZoomPager.getCurrentWallpaper();
			MyWallpapersManager wallPapersManager = MyWallpapersManager.getSharedInstance();
			if (wallPapersManager.isInFavorites(currentWallpaper)) {
				wallPapersManager.removeFromFavorites(currentWallpaper);
				btnFavorite.setBackgroundResource(R.drawable.favorite_add_icon);
				// In favorites mode the removed item must disappear from this pager and from the
				// main screen's favorites grid, so both adapters are refreshed;
				// ActivityMain.getInstance() must be non-null here.
				if (isFavorite) {
					adapterZoomPager.notifyDataSetChanged();
					pager.setOffscreenPageLimit(0);
					ActivityMain.getInstance().favThumbsFragment.myGridAdapter.notifyDataSetChanged();
				}
			} else {

				wallPapersManager.addToFavorites(currentWallpaper);
				btnFavorite.setBackgroundResource(R.drawable.favorite_remove_icon);

			}

		} catch (Exception e) {
			// Exceptions are swallowed; if one occurs before the icon is set, the icon keeps its
			// old state.
			e.printStackTrace();
		}


	}

	/**
	 * Inserts the filtered bitmap into the media store, then offers an ACTION_ATTACH_DATA chooser
	 * with its URI so the user picks the app that applies it. A failed insert returns null,
	 * Uri.parse throws, and the catch shows the error toast.
	 */
	public void setCurrentImageAsWallpaper() {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
		try {
			Bitmap bitmap = getCurrentBitmap(true);
			String savedImage = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, defaultImageTitle, defaultImageDescription);

			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setDataAndType(Uri.parse(savedImage), "image/*");
			startActivity(Intent.createChooser(intent, "Set Image As"));
		} catch (Exception e) {
			Toast.makeText(this, "Erro: Setting MyWallpaper \n Try again later", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	public void saveCurrentImageToGallery() {
		try  {
			// insertImage signals failure by returning null; turning that into an exception routes
			// it to the same error toast.
			if (MediaStore.Images.Media.insertImage(getContentResolver(), getCurrentBitmap(true), defaultImageTitle, defaultImageDescription) == null)
				throw new IllegalStateException("Image not stored");
			Toast.makeText(this, "Image Saved to Gallery", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, "Error Saving Image", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Below API 23 storage permission is granted at install, so the method returns true. From 23
	 * on, a missing grant triggers a request, preceded by an explanation dialog when the system
	 * asks for a rationale, and the method returns false so the caller abandons the current
	 * action.
	 */
	public Boolean hasExternalStoragePermission() {
		// Handles Android 6.0 example
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasPermission = MyApplication.getInstance().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasPermission != PackageManager.PERMISSION_GRANTED) {
				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ActyPager.this);
					alertBuilder.setTitle("External storage permission required");
					alertBuilder.setPositiveButton(android.R.string.ok, null);
					alertBuilder.setMessage("please confirm external storage access to successfully perform the requested operation.");
					alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@TargetApi(Build.VERSION_CODES.M)
						@Override
						public void onDismiss(DialogInterface dialog) {
							requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MyConstants.REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE);
						}
					});
					alertBuilder.show();

				} else {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MyConstants.REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE);
				}

				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Each call adds a new gallery entry, so every share leaves a copy in the gallery; a failed
	 * insert makes Uri.parse throw.
	 */
	public Uri getCurrentImageUri() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap bitmap = getCurrentBitmap(true);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
		String savedImage = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, defaultImageTitle, defaultImageDescription);
		return Uri.parse(savedImage);
	}

	/**
	 * The current page's drawable must be a BitmapDrawable, or the cast throws. With the flag set,
	 * the image is redrawn through the current filter into a new RGB_565 bitmap of the same size,
	 * which drops alpha; a null filter yields an unfiltered copy.
	 */
	public Bitmap getCurrentBitmap(Boolean toApplyAppliedColorFilter) {
		Bitmap currentBitmap = ((BitmapDrawable) adapterZoomPager.mCurrentPhotoView.getDrawable()).getBitmap();
		if (toApplyAppliedColorFilter) {
			Bitmap editedBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(editedBitmap);
			Paint paint = new Paint();
			paint.setColorFilter(myCurrentlyAppliedColorFilter);
			canvas.drawBitmap(currentBitmap, 0, 0, paint);
			return editedBitmap;
		} else {
			return currentBitmap;
		}
	}

	public void shareCurrentImage() {
		// Without permission nothing is shared, but the delayed menu callback still restores the
		// share icon.
		if (!hasExternalStoragePermission()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("image/jpeg");
		i.putExtra(Intent.EXTRA_STREAM, getCurrentImageUri());
		startActivity(Intent.createChooser(i, "share"));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pager, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem finalItem) {
		int id = finalItem.getItemId();

		switch (id) {
			case android.R.id.home:
				// The up arrow finishes with the same transition as the back button.
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				return true;

			case R.id.scale:
				toggleScale(finalItem);
				return true;

			case R.id.share:
				// Replace icon with spinning version
				findViewById(R.id.share).startAnimation(animRotate);
				final Handler h = new Handler();
				finalItem.setIcon(R.drawable.loading_icon);
				// Share, then switch icon back to original
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						shareCurrentImage();
						finalItem.setIcon(android.R.drawable.ic_menu_share);
					}
				}, 250);
				return true;

			default:
				return (super.onOptionsItemSelected(finalItem));
		}
	}

	/**
	 * Flips the adapter between FIT_XY and FIT_CENTER, setting the icon for the opposite mode; it
	 * does nothing when no view with the scale id is found.
	 */
	public void toggleScale(final MenuItem item) {

		try {
			View scaleView = findViewById(R.id.scale);
			if (scaleView != null) {
				scaleView.startAnimation(animBounce);
				if (adapterZoomPager.getScaleType() == ImageView.ScaleType.FIT_XY) {
					adapterZoomPager.setScaleType(ImageView.ScaleType.FIT_CENTER);
					item.setIcon(R.drawable.ic_scale_up);
				} else {
					adapterZoomPager.setScaleType(ImageView.ScaleType.FIT_XY);
					item.setIcon(R.drawable.ic_scale_down);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// Play Timer Methods
	public void toggleBarsVisibility() {
		// The direction follows the top bar only, and myToolbar is assumed to match it. Visibility
		// changes after a delay equal to animGrowFromMiddle's duration, so the bars stay on screen
		// while they animate.
		Boolean barsVisible = (myTopBar.getVisibility() == View.VISIBLE);
		if (barsVisible) {
			myTopBar.startAnimation(animShrinkToMiddle);
			myToolbar.startAnimation(animShrinkToMiddle);
			final Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					myTopBar.setVisibility(View.GONE);
					myToolbar.setVisibility(View.GONE);
				}
			}, animGrowFromMiddle.getDuration());

		} else {
			myTopBar.startAnimation(animGrowFromMiddle);
			myToolbar.startAnimation(animGrowFromMiddle);
			final Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					myTopBar.setVisibility(View.VISIBLE);
					myToolbar.setVisibility(View.VISIBLE);
				}
			}, animGrowFromMiddle.getDuration());
		}
	}

	/**
	 * Hides the bars and schedules the first advance after 100 ms, then one every 3000 ms; it is
	 * reached only when no timer exists, so timers never stack.
	 */
	public void playTimerStart() {
		btnPlay.setBackgroundResource(R.drawable.pause_btn);
		toggleBarsVisibility();
		playTimer = new Timer();
		playTimerTask = new MyPlayTimerTask();
		playTimer.schedule(playTimerTask, 100, 3000);
	}

	/**
	 * Does nothing when no slideshow is running, which lets onDestroy call it unconditionally;
	 * otherwise it restores the play icon and shows the bars again.
	 */
	public void playTimerCancel() {
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
			btnPlay.setBackgroundResource(R.drawable.play_btn);
			toggleBarsVisibility();
		}
	}

	/**
	 * Timer tasks run on a background thread, so the page change is posted to the UI thread. For
	 * example, with 3 pages starting at 0, ticks at 100 ms and 3100 ms move to pages 1 and 2, and
	 * the tick at 6100 ms returns false and cancels.
	 */
	public class MyPlayTimerTask extends TimerTask {
		@Override
		public void run() {
			ActyPager.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!ActyPager.this.moveToNextItem()) {
						playTimerCancel();
					}
				}
			});
		}
	}
}
