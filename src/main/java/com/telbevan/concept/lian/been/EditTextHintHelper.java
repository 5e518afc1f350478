package com.telbevan.concept.lian.been;

import android.view.View;
import android.widget.EditText;

public class EditTextHintHelper {
    // Hides the hint while the field has focus and restores it from the tag afterwards
    public static View.OnFocusChangeListener onFocusAutoClearHintListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Attach only to EditText views. On focus the hint is saved in the view's tag,
            // replacing any tag already set there.
            EditText textView = (EditText) v;
            String hint;
            if (hasFocus) {

                hint = textView.getHint().toString();
                textView.setTag(hint);
                textView.setHint("");
            } else {
                hint = textView.getTag().toString();
                textView.setHint(hint);
            }

        }
    };
}
