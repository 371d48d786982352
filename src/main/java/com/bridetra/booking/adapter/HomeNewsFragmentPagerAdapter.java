package com.bridetra.booking.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.applib.eventbus.EventBusTools;
import com.bridetra.applib.glide.GlideUtil;
import com.bridetra.booking.R;
import com.bridetra.booking.bean.ArticleCategoriesBean;
import com.bridetra.booking.bean.ArticlesBean;
import com.bridetra.booking.bean.SimpleVideoBean;
import com.bridetra.booking.bean.VideoNode;
import com.bridetra.booking.bean.WholeNewsBean;
import com.bridetra.booking.config.Constants;
import com.bridetra.booking.dummy.HomeNewsData;
import com.bridetra.booking.event.RequestPlayVideoEvent;
import com.bridetra.booking.statistics.StatisticTools;
import com.bridetra.booking.tools.RouteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's news pages: one per article category (its articles), then "视频" when there are
 * videos (a tap asks to play one), then "资讯" (the whole-news list, filled by setWholeNews).
 */
public class HomeNewsFragmentPagerAdapter extends FragmentPagerAdapter {
    private final HomeNewsData newsData;
    private final List<ArticleCategoriesBean> titles = new ArrayList<ArticleCategoriesBean>();
    private final List<SimpleVideoBean> videos = new ArrayList<SimpleVideoBean>();
    private final List<WholeNewsBean> wholeNews = new ArrayList<WholeNewsBean>();
    private final Rows wholeNewsRows = new Rows(wholeNews) {
        @Override
        void bind(View v, int position) {
            text(v, R.id.news_title, wholeNews.get(position).getTitle());
        }

        @Override
        void onClick(Context context, int position) {
            openNews(context, wholeNews.get(position).getUrl());
        }
    };

    public HomeNewsFragmentPagerAdapter(FragmentManager fm, HomeNewsData newsData) {
        super(fm);
        this.newsData = newsData;
    }

    public void initTitle(List<ArticleCategoriesBean> titleList) {
        titles.clear();
        if (titleList != null) {
            titles.addAll(titleList);
        }
    }

    public void setSimpleVideos(List<SimpleVideoBean> videoList) {
        videos.clear();
        if (videoList != null) {
            videos.addAll(videoList);
        }
    }

    public void setWholeNews(List<WholeNewsBean> list) {
        wholeNews.clear();
        if (list != null) {
            wholeNews.addAll(list);
        }
        wholeNewsRows.notifyDataSetChanged();
    }

    private int videoPages() {
        return videos.isEmpty() ? 0 : 1;
    }

    @Override
    public int getCount() {
        return titles.size() + videoPages() + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position < titles.size()) {
            return titles.get(position).getName();
        }
        return position < titles.size() + videoPages() ? "视频" : "资讯";
    }

    @Override
    public Fragment getItem(int position) {
        NewsListFragment page = new NewsListFragment();
        if (position < titles.size()) {
            page.rows = articleRows(newsData.getArticles(titles.get(position).getId()));
        } else if (position < titles.size() + videoPages()) {
            page.rows = videoRows();
        } else {
            page.rows = wholeNewsRows;
        }
        return page;
    }

    private static void openNews(Context context, String url) {
        StatisticTools.getInstance(context).statistic_Home_click_NewsItem();
        RouteUtils.goToH5NewsView(context, url, Constants.LEFTSPACE_H5PAGE);
    }

    private static void text(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    private Rows articleRows(final List<ArticlesBean> articles) {
        return new Rows(articles) {
            @Override
            void bind(View v, int position) {
                text(v, R.id.news_title, articles.get(position).getTitle());
                text(v, R.id.news_date, articles.get(position).getDate());
            }

            @Override
            void onClick(Context context, int position) {
                openNews(context, articles.get(position).getUrl());
            }
        };
    }

    private Rows videoRows() {
        return new Rows(videos) {
            @Override
            void bind(View v, int position) {
                ImageView cover = (ImageView) v.findViewById(R.id.news_cover);
                cover.setVisibility(View.VISIBLE);
                GlideUtil.getInstance().loadImage(v.getContext(), cover, videos.get(position).getCoverUrl(), "img_video_cover");
                text(v, R.id.news_title, videos.get(position).getTitle());
            }

            @Override
            void onClick(Context context, int position) {
                StatisticTools.getInstance(context).statistic_videolist_click();
                RequestPlayVideoEvent event = new RequestPlayVideoEvent();
                event.msg.obj = new VideoNode(position, videos.get(position).getVideoUrl());
                EventBusTools.post(event);
            }
        };
    }

    /** The rows of one list page, drawn with item_home_news. */
    abstract static class Rows extends BaseAdapter {
        private final List<?> items;

        Rows(List<?> items) {
            this.items = items;
        }

        abstract void bind(View row, int position);

        abstract void onClick(Context context, int position);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_news, parent, false);
            bind(row, position);
            return row;
        }
    }

    /** A page listing its rows; an empty list shows "暂无内容". */
    public static class NewsListFragment extends Fragment {
        Rows rows;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View page = inflater.inflate(R.layout.page_home_news, container, false);
            ListView list = (ListView) page.findViewById(R.id.news_list);
            list.setEmptyView(page.findViewById(R.id.news_empty));
            if (rows != null) {
                list.setAdapter(rows);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        rows.onClick(view.getContext(), position);
                    }
                });
            }
            return page;
        }
    }
}
