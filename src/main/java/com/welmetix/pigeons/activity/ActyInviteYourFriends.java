/*
 * Opens the system share chooser with a plain-text link made from a base link and this app's
 * package name, then closes itself without showing any layout.
 */
package com.welmetix.pigeons.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welmetix.pigeons.MyConstants;
import com.welmetix.pigeons.R;

public class ActyInviteYourFriends extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, MyConstants.appsBaseLink + getPackageName());
        startActivity(Intent.createChooser(shareIntent, getString(R.string.nav_item_support_invite)));
        // Finishing right away keeps this empty activity off the back stack.
        finish();
    }
}
