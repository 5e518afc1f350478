/*
 * Dialog that shows R.layout.configure_offline_dialog and cannot be cancelled by the user, so code
 * must dismiss it; both effects apply only when it is built through the theme constructor.
 */
package com.telbevan.concept.lian.been;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.telbevan.concept.R;

public class ConfigureOfflineDialog extends Dialog {
    Context context;

    /**
     * Sets neither a layout nor cancelability, so this dialog keeps the plain Dialog defaults.
     */
    public ConfigureOfflineDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ConfigureOfflineDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.configure_offline_dialog);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
