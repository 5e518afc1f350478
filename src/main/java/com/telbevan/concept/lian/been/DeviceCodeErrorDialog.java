/*
 * Dialog that shows R.layout.devicecode_error_dialog and cannot be cancelled by the user, so code
 * must dismiss it; both effects apply only when it is built through the theme constructor.
 */
package com.telbevan.concept.lian.been;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.telbevan.concept.R;

public class DeviceCodeErrorDialog extends Dialog {
    Context context;

    /**
     * Sets neither a layout nor cancelability, so this dialog keeps the plain Dialog defaults.
     */
    public DeviceCodeErrorDialog(Context context) {
        super(context);
        this.context = context;
    }

    public DeviceCodeErrorDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.devicecode_error_dialog);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
