/*
 * Serializable holder of one image URL, so lists of it can travel as an Intent extra.
 */
package com.bridetra.booking.preview;

import java.io.Serializable;

public class ThumbViewInfo implements Serializable {
    private final String url;

    public ThumbViewInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
