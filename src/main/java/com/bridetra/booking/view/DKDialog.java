package com.bridetra.booking.view;

import android.app.Dialog;
import android.content.Context;

/** A Dialog drawn with the given theme (a style resource id). */
public class DKDialog extends Dialog {
    /**
     * A themeResId of 0 makes Dialog fall back to the context's default dialog theme.
     */
    public DKDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
