/*
 * Carries an announcement's text, image, title and mall link. HomePresenter stores one instance
 * and hands it to the home view for display. Only the text and the title have getters, so the
 * image and the mall link can be set but cannot be read back through this class.
 */
package com.bridetra.booking.bean;

import java.io.Serializable;

/** 公告 */
public class GongGaoBean implements Serializable {
    private String announcement;
    private String announcementImage;
    private String title;
    private String mallUrl;

    public String getAnnouncement() { return announcement; }
    public void setAnnouncement(String announcement) { this.announcement = announcement; }
    public void setAnnouncementImage(String announcementImage) { this.announcementImage = announcementImage; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setMallUrl(String mallUrl) { this.mallUrl = mallUrl; }
}
