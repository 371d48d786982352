/*
 * Callback that HomePresenter.doHomePageLoadFinished invokes when a listener is set.
 */
package com.bridetra.booking.interfc;

public interface OnHomePageLoadListener {
    void onHomeLoadFinished();
}
