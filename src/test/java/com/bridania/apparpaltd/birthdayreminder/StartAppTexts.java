/*
 * Recurses depth-first through ViewGroups in child order and concatenates what each TextView leaf
 * contributes. A group that is not VISIBLE drops its whole subtree, and any other view adds
 * nothing.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helper: the visible, non-empty texts of a row, each followed by "|". */
class StartAppTexts {
    static String of(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Button and EditText extend TextView, so their texts count too.
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? text + "|" : "";
        }
        String all = "";
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all += of(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }
}
