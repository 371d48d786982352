/*
 * Receives download status and progress, and is told when to hide.
 */
package com.bridetra.booking.view;

public interface IDownloadView {
    void updateDownloadView(int status, int progressRatio, int typeIfFinished);

    void dismissDownloadView();
}
