/*
 * Holds one article's id, category id, title, url and date, all read-only. HomeNewsData groups
 * these articles by an exact match on getCategoryId.
 */
package com.bridetra.booking.bean;

import java.io.Serializable;

/** 资讯文章，categoryId 对应 ArticleCategoriesBean.id */
public class ArticlesBean implements Serializable {
    private int id;
    private int categoryId;
    private String title;
    private String url;
    /**
     * The date is kept as plain text, and nothing in this class parses it.
     */
    private String date;

    public int getId() { return id; }
    public int getCategoryId() { return categoryId; }
    public String getTitle() { return title; }
    public String getUrl() { return url; }
    public String getDate() { return date; }
}
