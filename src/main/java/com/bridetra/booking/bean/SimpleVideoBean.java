/*
 * Holds a video card's title, cover image URL and video URL, all read-only. HomePresenter passes
 * lists of these cards to the news pager.
 */
package com.bridetra.booking.bean;

import java.io.Serializable;

/** 视频卡片 */
public class SimpleVideoBean implements Serializable {
    private String title;
    private String coverUrl;
    private String videoUrl;

    public String getTitle() { return title; }
    public String getCoverUrl() { return coverUrl; }
    public String getVideoUrl() { return videoUrl; }
}
