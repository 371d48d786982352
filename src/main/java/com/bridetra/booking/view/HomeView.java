/*
 * Declares what the home screen must offer its presenter: set-up, game update prompts and dialogs,
 * the online time and logo, the news pager and whole-news list, the video area, the gallery, the
 * QQ key, and the no-network, activity-not-ready and announcement dialogs. The presenter calls
 * these methods; the implementing screen decides how each one is drawn.
 */
package com.bridetra.booking.view;

import com.bridetra.booking.adapter.HomeNewsFragmentPagerAdapter;
import com.bridetra.booking.bean.ArticleCategoriesBean;
import com.bridetra.booking.bean.ArticlesBean;
import com.bridetra.booking.bean.GongGaoBean;
import com.bridetra.booking.bean.SimpleVideoBean;
import com.bridetra.booking.bean.WholeNewsBean;

import java.util.List;

public interface HomeView {
    void initViews();

    void showGameUpdate(long superTimeIn, int updateFlag);

    void showGameUpdateDialog(int dialogShowType);

    void setGameOlTime(String ol);

    void setGameLogoIcon(String url);

    /**
     * Unlike the other calls, this one returns something: the pager adapter built from the given
     * articles.
     */
    HomeNewsFragmentPagerAdapter initNewsAdapter(List<ArticlesBean> articles);

    void setUpNewsPager(List<ArticlesBean> list, List<ArticleCategoriesBean> titleList, List<SimpleVideoBean> videoList);

    void initWholeNewsList(List<WholeNewsBean> wholeNewsDatas);

    void setUpVideoView(String coverUrl, String videoUrl);

    void setUpGallery(List<String> urlList);

    void setQQKey(String qqKey);

    void showActivityUnReady();

    void showNoNetDialog();

    void showAnnoucement(GongGaoBean gongGaoBean);

    void playDefaultVideo(String videoUrl);

    void playVideoWithUrl(String videoUrl);
}
