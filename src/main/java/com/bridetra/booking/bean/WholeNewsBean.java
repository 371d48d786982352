/*
 * Holds one combined-news entry's title and url. Lists of these entries feed the home page's
 * whole-news list.
 */
package com.bridetra.booking.bean;

import java.io.Serializable;

/** 综合资讯 */
public class WholeNewsBean implements Serializable {
    private String title;
    private String url;

    public String getTitle() { return title; }
    public String getUrl() { return url; }
}
