/*
 * Response wrapper for the booking home page. Its nested bean carries everything the home screen
 * shows: launch time text, announcement, logo, articles and their categories, video cards,
 * combined news, a featured video, gallery images, the activity link and the qqKey value.
 * HomePresenter.setmDatas reads activityUrl and qqKey directly, and an empty activityUrl marks the
 * activity as not ready.
 */
package com.bridetra.booking.netresult;

import com.bridetra.booking.bean.ArticleCategoriesBean;
import com.bridetra.booking.bean.ArticlesBean;
import com.bridetra.booking.bean.SimpleVideoBean;
import com.bridetra.booking.bean.WholeNewsBean;
import com.bridetra.dknet.bean.BaseResult;

import java.io.Serializable;
import java.util.List;

/** 预约活动首页数据 */
public class HomeDataResult extends BaseResult {
    private ResultBean result;

    public ResultBean getResult() { return result; }

    public static class ResultBean implements Serializable {
        private String onlineIllustrate;
        private String onlineTime; // yyyy-MM-dd HH:mm:ss
        private String announcement;
        private String announcementImage;
        private String announcementTitle;
        private String mallUrl;
        private String logoUrl;
        /**
         * Each article points at an entry of articleCategories through categoryId, and
         * HomeNewsData splits the articles by that id.
         */
        private List<ArticlesBean> articles;
        private List<ArticleCategoriesBean> articleCategories;
        private List<SimpleVideoBean> contentCards;
        private List<WholeNewsBean> information;
        private String coverUrl;
        private String videoUrl;
        private List<String> images;
        /**
         * A null or empty value makes HomePresenter.setmDatas show the activity as not ready.
         */
        private String activityUrl;
        private String qqKey;

        public String getOnlineIllustrate() { return onlineIllustrate; }
        public String getOnlineTime() { return onlineTime; }
        public String getAnnouncement() { return announcement; }
        public String getAnnouncementImage() { return announcementImage; }
        public String getAnnouncementTitle() { return announcementTitle; }
        public String getMallUrl() { return mallUrl; }
        public String getLogoUrl() { return logoUrl; }
        public List<ArticlesBean> getArticles() { return articles; }
        public List<ArticleCategoriesBean> getArticleCategories() { return articleCategories; }
        public List<SimpleVideoBean> getContentCards() { return contentCards; }
        public List<WholeNewsBean> getInformation() { return information; }
        public String getCoverUrl() { return coverUrl; }
        public String getVideoUrl() { return videoUrl; }
        public List<String> getImages() { return images; }
        public String getActivityUrl() { return activityUrl; }
        public String getQqKey() { return qqKey; }
    }
}
