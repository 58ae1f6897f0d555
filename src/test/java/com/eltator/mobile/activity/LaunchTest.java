/*
 * Checks the cold start: the init activity's content has the portrait background, then the game
 * activity is started and the init activity finishes.
 */
package com.eltator.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.eltator.h5.lydjbgw.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** X5 reports its init once a process: this test has a JVM of its own (surefire's reuseForks=false). */
public class LaunchTest extends Host {
    @Test
    public void launchShowsInitLayoutThenStartsTheGameWhenX5ReportsItsInit() {
        EltatorH5InitActivity init = Robolectric.buildActivity(EltatorH5InitActivity.class).setup().get();
        // The first child of the content frame is the root of the inflated layout.
        View content = ((ViewGroup) init.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.h5background, shadowOf(content.getBackground()).getCreatedFromResId());

        // The game activity is started only once X5 has reported its init, so the test waits for
        // the started intent.
        waitFor(() -> shadowOf(init.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(init.getApplication()).getNextStartedActivity();
        assertEquals(EltatorH5GameActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(init.isFinishing());
    }
}
