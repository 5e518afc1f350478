/*
 * Dialog that shows R.layout.longclickdialog and cannot be cancelled by the user; the layout and
 * that restriction are set only by the theme constructor.
 */
package com.telbevan.concept.lian.been;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.telbevan.concept.R;

public class LongClickDialog extends Dialog {
    Context context;

    /**
     * Sets neither a layout nor cancelability, leaving plain Dialog defaults.
     */
    public LongClickDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LongClickDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.longclickdialog);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
