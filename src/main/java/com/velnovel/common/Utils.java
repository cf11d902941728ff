/*
 * Two static helpers: one brings up the soft keyboard for a field, the other converts dp to
 * pixels.
 */
package com.velnovel.common;

import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Utils {

    /**
     * Focuses the field and shows the soft keyboard for it.
     */
    public static void showKeyBoard(EditText editText) {
        // Focus comes first because the input method shows the keyboard for the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * dp to pixels by the display's density.
     */
    public static int dp2px(int dp) {
        // Uses the system-wide density, not an activity's. For example, density 2.75 turns 10 dp
        // into 27.5, which rounds to 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
