/*
 * A settings fragment that shows the app version, a download-size choice stored in default shared
 * preferences, a cache-clearing action, a feedback email launcher and a privacy policy dialog. The
 * view is inflated and wired once, then cached in rootView and returned by later onCreateView
 * calls. onDestroyView detaches the cached view from its parent so it can be attached again. Radio
 * buttons are set from preferences before their listener is installed, so loading never writes
 * back.
 */
package com.welmetix.pigeons.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welmetix.pigeons.MyApplication;
import com.welmetix.pigeons.MyConstants;
import com.welmetix.pigeons.R;
import com.welmetix.pigeons.utils.MyTools;

import java.io.File;

public class ActySettingsFragment extends Fragment {

	/**
	 * Kept across view recreations, so inflation and listener setup happen once per fragment
	 * instance.
	 */
	private View rootView = null;
	private RadioGroup downloadSizeRadioGroup;
	private TextView versionNameTextV, clearCacheTextV, privacyTextV;
	private LinearLayout feedBackLayout;
	private SharedPreferences sharedPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_settings, container, false);
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
			versionNameTextV = ((TextView) rootView.findViewById(R.id.versionNameTextView));
			// Shown if the package lookup fails.
			String versionNameStr = "1.0"; // default version name
			try {
				PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				versionNameStr = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			versionNameTextV.setText(versionNameStr);
			downloadSizeRadioGroup = (RadioGroup) rootView.findViewById(R.id.radioDownloadSize);
			clearCacheTextV = (TextView) rootView.findViewById(R.id.clearCacheTextView);
			feedBackLayout = (LinearLayout) rootView.findViewById(R.id.feedbackLayout);
			privacyTextV = (TextView) rootView.findViewById(R.id.privacyTextView);
			loadViewsFromPreferences();
			setupActions();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				// Removes every child of the parent, not only rootView, so the cached view has no
				// parent when onCreateView returns it again.
				parent.removeAllViews();
			}
		}

	}

	/**
	 * A missing size is first written synchronously with the default. A stored MEDIUM or LARGE
	 * checks its radio button, and any other value leaves the group unchanged. The check runs
	 * before setupActions adds the listener, so it triggers no preference write.
	 */
	private void loadViewsFromPreferences() {
		if (!sharedPreferences.contains(MyConstants.KEY_DOWNLOAD_SIZE)) {
			sharedPreferences.edit().putInt(MyConstants.KEY_DOWNLOAD_SIZE, MyConstants.defaultDownloadSize).commit();
		}
		switch (sharedPreferences.getInt(MyConstants.KEY_DOWNLOAD_SIZE, MyConstants.defaultDownloadSize)) {
			case MyConstants.downloadSize.MEDIUM:
				downloadSizeRadioGroup.check(R.id.radioMedium);
				break;
			case MyConstants.downloadSize.LARGE:
				downloadSizeRadioGroup.check(R.id.radioLarge);
				break;
			default:
		}

	}

	private void setupActions() {
		// To listen for a check state changes
		downloadSizeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				downloadSizeRadioGroupChanged(group, checkedId);
			}
		});

		clearCacheTextV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCache();
			}
		});

		feedBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedBack();
			}
		});

		privacyTextV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrivacy();
			}
		});
	}


	/**
	 * Deletes the image cache directory inside the app cache dir; the toast appears only if that
	 * directory existed, so a missing cache gives no feedback.
	 */
	public void clearCache() {
		File dr = new File(MyApplication.getInstance().getCacheDir(),"picasso-cache");
		if (dr.exists() && dr.isDirectory()) {
			MyTools.deleteDirectoryTree(dr);
			Toast.makeText(getActivity(), "Cache Deleted", Toast.LENGTH_SHORT).show();
		}
	}

	public void sendFeedBack() {
		String emailTo = "feedback@example.com";
		String subject = "FEED_BACK_" + getString(R.string.app_name);
		String emailText = "please write your valuable feedback here!" + "\n";
		// ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject carries
		// the app name.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailTo));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
		startActivity(Intent.createChooser(emailIntent, "Send email via.."));
	}

	/**
	 * Saves asynchronously with apply; any other id is ignored and leaves the stored size
	 * unchanged.
	 */
	public void downloadSizeRadioGroupChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.radioMedium) {
			sharedPreferences.edit().putInt(MyConstants.KEY_DOWNLOAD_SIZE, MyConstants.downloadSize.MEDIUM).apply();
		} else if (checkedId == R.id.radioLarge) {
			sharedPreferences.edit().putInt(MyConstants.KEY_DOWNLOAD_SIZE, MyConstants.downloadSize.LARGE).apply();
		}
	}

	/**
	 * Shows the privacy page from a raw resource bundled with the app in a WebView inside a dialog
	 * with a Close button.
	 */
	public void showPrivacy() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogTheme);
		builder.setTitle(getString(R.string.privacy_policy));
		WebView webView = new WebView(getActivity());
		webView.loadUrl("file:///android_res/raw/privacy.html");
		builder.setView(webView);
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

	}
}
