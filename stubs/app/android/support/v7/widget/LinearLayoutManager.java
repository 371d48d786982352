// Stand-in for recyclerview-v7's LinearLayoutManager (not served here): sets the stand-in list's orientation.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;
    private int mOrientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /**
     * There is no check of the value here, unlike the library, which throws for anything but
     * horizontal or vertical.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        if (mRecyclerView != null) {
            mRecyclerView.setOrientation(orientation);
        }
    }

    @Override
    void onAttached(RecyclerView rv) {
        rv.setOrientation(mOrientation);
    }
}
