/*
 * Plain Activity subclass that adds nothing to Activity.
 */
package com.eltator.mobile.activity;

import android.app.Activity;

public class EltatorH5BaseActivity extends Activity {
}
