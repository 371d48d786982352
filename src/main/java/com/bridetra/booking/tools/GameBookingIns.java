/*
 * Keeps one eagerly created, process-wide instance whose article category list is replaced as a
 * whole by each setArticleCategories call and is stored as the same list reference it was given.
 */
package com.bridetra.booking.tools;

import com.bridetra.booking.bean.ArticleCategoriesBean;

import java.util.List;

/** Process-wide holder of the booking's article categories. */
public class GameBookingIns {
    private static final GameBookingIns INSTANCE = new GameBookingIns();
    private List<ArticleCategoriesBean> articleCategories;

    public static GameBookingIns getInstance() {
        return INSTANCE;
    }

    public void setArticleCategories(List<ArticleCategoriesBean> articleCategories) {
        this.articleCategories = articleCategories;
    }
}
