package com.bridetra.applib.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bridetra.applib.glide.GlideUtil;

public class DKImgTools {
    public static void loadImage(Context context, ImageView view, String url) {
        GlideUtil.getInstance().loadImage(context, view, url, "");
    }
}
