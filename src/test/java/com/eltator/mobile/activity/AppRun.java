/*
 * Runs the launch as a player would see it and prints one line per screen: the init activity, the
 * game activity with the permissions it asks for, the loading dialog, the game page URL, and the
 * state once the page has finished.
 */
package com.eltator.mobile.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.eltator.h5.lydjbgw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Not a test: the app started as Android would, printing what the player sees (see README). */
public class AppRun extends Host {
    private static void show(String what, EltatorH5GameActivity game) {
        // Passing null leaves out the view state, for steps where only the message matters.
        System.out.println("[screen] " + what + (game == null ? "" : "; ready page shown: "
                + game.findViewById(R.id.tw_homepage_readypage).isShown() + ", WebView shown: " + webView(game).isShown()));
    }

    @Test
    public void run() {
        EltatorH5InitActivity init = Robolectric.buildActivity(EltatorH5InitActivity.class).setup().get();
        show("EltatorH5InitActivity, layout game_initlayout", null);
        // The init activity starts the game activity on its own; that intent is taken from the
        // shadow application and used to build the game activity.
        waitFor(() -> shadowOf(init.getApplication()).peekNextStartedActivity() != null);
        EltatorH5GameActivity game = Robolectric.buildActivity(EltatorH5GameActivity.class,
                shadowOf(init.getApplication()).getNextStartedActivity()).setup().get();
        show("EltatorH5GameActivity with " + webView(game).getClass().getSimpleName() + ", asking for "
                + String.join(", ", shadowOf(game).getLastRequestedPermission().requestedPermissions), game);
        shadowOf(game.getApplication()).grantPermissions(PERMISSIONS);
        // Grants both permissions and reports them granted, which lets the game go on to log in.
        game.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0});
        show("dialog " + shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage(), null);
        show("WebView loads " + waitForGamePage(game, null), game);
        finishPage(game);
        // Gives the answers that follow the finished page time to arrive before the dialog state
        // is printed.
        settle();
        show("page finished, dialog showing: " + ShadowDialog.getLatestDialog().isShowing(), game);
    }
}
