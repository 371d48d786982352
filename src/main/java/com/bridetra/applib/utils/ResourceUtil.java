package com.bridetra.applib.utils;

import android.content.Context;

public class ResourceUtil {
    /** Id of the app's style with that name (dots kept, e.g. "DK.Theme.NoBackGround"), 0 if none. */
    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
