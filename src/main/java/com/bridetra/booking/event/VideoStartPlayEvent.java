/*
 * Bus event whose only field is a Message taken from Android's shared pool.
 */
package com.bridetra.booking.event;

import android.os.Message;

public class VideoStartPlayEvent {
    public Message msg = Message.obtain();
}
