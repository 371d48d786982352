package com.bridetra.booking.interfc;

/**
 * Any value other than Constants.CHK_NO_UPDATE makes HomePresenter show the dialog.
 */
public interface CheckUpdateCallback {
    /** 0: no game package dialog, 1: the game package dialog is due. */
    void onResult(int result);
}
