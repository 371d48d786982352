/*
 * Keeps its own copy of an article list and answers per-category queries by a linear scan. A null
 * list gives an empty store.
 */
package com.bridetra.booking.dummy;

import com.bridetra.booking.bean.ArticlesBean;

import java.util.ArrayList;
import java.util.List;

/** The home page's articles, split by category. */
public class HomeNewsData {
    private final List<ArticlesBean> articles = new ArrayList<ArticlesBean>();

    public HomeNewsData(List<ArticlesBean> articles) {
        if (articles != null) {
            // addAll copies the references, so later changes to the caller's list do not show
            // here.
            this.articles.addAll(articles);
        }
    }

    /**
     * Returns a new list on each call, in the original order. An unknown category gives an empty
     * list.
     */
    public List<ArticlesBean> getArticles(int categoryId) {
        List<ArticlesBean> list = new ArrayList<ArticlesBean>();
        for (ArticlesBean a : articles) {
            if (a.getCategoryId() == categoryId) {
                list.add(a);
            }
        }
        return list;
    }
}
