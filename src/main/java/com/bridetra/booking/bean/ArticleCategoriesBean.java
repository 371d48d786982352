/*
 * Holds a news category's numeric id and display name; the getters are read-only.
 */
package com.bridetra.booking.bean;

import java.io.Serializable;

/** 资讯分类 */
public class ArticleCategoriesBean implements Serializable {
    private int id;
    private String name;

    public int getId() { return id; }
    public String getName() { return name; }
}
