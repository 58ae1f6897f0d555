/*
 * Declares one method for each Activity lifecycle, result, permission, state and window-focus
 * event, with the same names and parameters as the Android Activity callbacks, so that one object
 * can receive them all.
 */
package com.eltator.game.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface TWActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent newIntent);

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Hands the three application lifecycle events to the TWSDK singleton. Each one runs only
     * after the framework's own handling, and the application itself is passed along.
     */
    void onSaveInstanceState(Bundle outState);

    void onRestart();

    void onWindowFocusChanged(boolean hasFocus);
}
