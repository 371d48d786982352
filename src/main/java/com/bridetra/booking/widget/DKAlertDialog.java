/*
 * Builds an untitled dialog from a fixed layout and theme. Cancel dismisses it; until
 * setConfirmListener is called, confirm does nothing.
 */
package com.bridetra.booking.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.bridetra.booking.R;

/** The mobile-data prompt: its confirm button calls the listener given to setConfirmListener, cancel closes it. */
public class DKAlertDialog extends Dialog {
    public DKAlertDialog(Context context) {
        super(context, R.style.permission_dialog_Theme);
        // Android accepts window features only before content is set, so this must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dk_alert);
        findViewById(R.id.dk_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setConfirmListener(View.OnClickListener listener) {
        // Each call replaces the previous listener; confirming does not dismiss the dialog unless
        // the listener does.
        findViewById(R.id.dk_alert_confirm).setOnClickListener(listener);
    }
}
