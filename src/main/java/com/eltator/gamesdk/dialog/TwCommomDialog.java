/*
 * Plain Dialog subclass that adds nothing beyond the base constructor.
 */
package com.eltator.gamesdk.dialog;

import android.app.Dialog;
import android.content.Context;

public class TwCommomDialog extends Dialog {
    public TwCommomDialog(Context context) {
        super(context);
    }
}
