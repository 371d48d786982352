/*
 * Bus event that HomePresenter posts when connectivity returns during a download.
 */
package com.bridetra.booking.event;

import android.os.Message;

public class ResumeDownloadEvent {
    public Message msg = Message.obtain();
}
