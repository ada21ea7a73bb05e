/*
 * Small view helpers: one turns density-independent pixels into pixels for the current screen, and
 * one sets up a multi-line text box for a dialog.
 */
package com.example.lingo.utils;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

public class DisplayUtils {
    /**
     * Scales dp by the display density and rounds to the nearest pixel. For example, 10 dp at
     * density 2.5 gives 25 px, and 0.3 dp at density 1 rounds to 0.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** A dialog's text box: several lines, wrapping, starting at the top. */
    public static void configureDialogEditText(EditText editText) {
        // The multi-line flag lets Enter insert line breaks instead of ending input.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setSingleLine(false);
        editText.setMinLines(3);
        editText.setMaxLines(8);
        editText.setGravity(Gravity.TOP | Gravity.START);
    }
}
