package com.bridetra.applib.glide;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideUtil {
    private static final GlideUtil INSTANCE = new GlideUtil();

    public static GlideUtil getInstance() {
        return INSTANCE;
    }

    /** placeholderName: a drawable's name shown while loading, "" for none. */
    public void loadImage(Context context, ImageView view, String url, String placeholderName) {
        DrawableTypeRequest<String> request = Glide.with(context).load(url);
        int placeholder = TextUtils.isEmpty(placeholderName) ? 0
                : context.getResources().getIdentifier(placeholderName, "drawable", context.getPackageName());
        if (placeholder != 0) {
            request.placeholder(placeholder);
        }
        request.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }

    /** Fetches url into the cache so a later loadImage shows it at once. */
    public void loadImageOnly(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).preload();
        }
    }

    public void pauseRequests(Context context) {
        // A destroyed activity's requests are already cleared by Glide, and Glide refuses it.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        Glide.with(context).pauseRequests();
    }
}
