/*
 * Bus event whose only field is a Message taken from Android's shared pool.
 */
package com.bridetra.booking.event;

import android.os.Message;

public class VideoEndPlayEvent {
    public Message msg = Message.obtain();
}
