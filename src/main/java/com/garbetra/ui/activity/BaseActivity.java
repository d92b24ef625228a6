package com.garbetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.garbetra.App;
import com.garbetra.location.LocationHelper;

/**
 * Base of every screen: passes the lifecycle on to the LocationHelper, so the current location
 * reaches the requests and the distances, and lets a screen close itself from the home button.
 */
public class BaseActivity extends ActionBarActivity {

    private LocationHelper mLocationHelper;
    private boolean mFinishOnUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so the helper gets a fully created activity.
        mLocationHelper = new LocationHelper(this);
        mLocationHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started after super and stopped before it in onStop, so the helper runs only while the
        // activity is started.
        mLocationHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLocationHelper.onResume();
    }

    @Override
    protected void onPause() {
        mLocationHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mLocationHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLocationHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the home button as up; pressing it closes this screen.
     */
    protected void setupFinishOnUp() {
        mFinishOnUp = true;
        // Needs a theme with an action bar; getSupportActionBar() returns null otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only screens that called setupFinishOnUp finish on home; others leave it to super.
        if (mFinishOnUp && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public App getApplicationContext() {
        // Fails with ClassCastException unless the application class is App.
        return (App) super.getApplicationContext();
    }
}
