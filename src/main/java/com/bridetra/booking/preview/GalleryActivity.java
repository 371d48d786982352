/*
 * Full-screen image pager built in code: a black frame holding a ViewPager and a counter centred
 * at the top. The image list and the start index come from the launching intent, and with no
 * images the activity finishes at once. Each page is a SmoothImageView loaded through GlideUtil,
 * and only the page at the start index plays transformIn.
 */
package com.bridetra.booking.preview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridetra.applib.glide.GlideUtil;
import com.bridetra.booking.tools.RouteUtils;

import java.util.ArrayList;
import java.util.List;

/** Shows the images of RouteUtils.EXTRA_IMAGES, starting at EXTRA_POSITION; a tap closes it. */
public class GalleryActivity extends Activity {
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unchecked")
        final List<ThumbViewInfo> images = (ArrayList<ThumbViewInfo>) getIntent().getSerializableExtra(RouteUtils.EXTRA_IMAGES);
        // The start index defaults to the first image.
        final int start = getIntent().getIntExtra(RouteUtils.EXTRA_POSITION, 0);
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(this);
        final TextView counter = new TextView(this);
        counter.setTextColor(Color.WHITE);
        root.addView(pager);
        // -2 is WRAP_CONTENT, so the counter takes only the space its text needs.
        root.addView(counter, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // ViewPager creates pages on demand and keeps only the neighbours of the current
                // page alive.
                SmoothImageView iv = new SmoothImageView(GalleryActivity.this);
                container.addView(iv);
                GlideUtil.getInstance().loadImage(GalleryActivity.this, iv, images.get(position).getUrl(), "");
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Pages that are destroyed and later re-created pass through here again, so
                // returning to the start page plays transformIn again.
                if (position == start) {
                    iv.transformIn();
                }
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem returned as the page key.
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: position 2 of 5 images shows "3/5".
                counter.setText((position + 1) + "/" + images.size());
            }
        });
        pager.setCurrentItem(start);
        // setCurrentItem reports no page change when start is 0, so the counter is set directly
        // here as well.
        counter.setText((start + 1) + "/" + images.size());
        setContentView(root);
    }
}
