// Stand-in for recyclerview-v7's RecyclerView (not served here): a small working list that creates and binds
// one view per item (no recycling, no scrolling) on setAdapter and on notifyDataSetChanged.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout here; the library's RecyclerView extends ViewGroup and lays children out through
 * its LayoutManager.
 */
public class RecyclerView extends LinearLayout {
    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layout) {
        layout.mRecyclerView = this;
        layout.onAttached(this);
    }

    public void setAdapter(Adapter<?> adapter) {
        adapter.mAttached.add(this);
        adapter.fill(this);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> mAttached = new ArrayList<RecyclerView>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Rebuilds every list showing this adapter from its current items. */
        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<RecyclerView>(mAttached)) {
                fill(rv);
            }
        }

        /**
         * Binds a new holder per item at once, with view type 0; the library recycles holders.
         */
        void fill(RecyclerView rv) {
            rv.removeAllViews();
            for (int i = 0; i < getItemCount(); i++) {
                VH holder = onCreateViewHolder(rv, 0);
                onBindViewHolder(holder, i);
                rv.addView(holder.itemView);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        void onAttached(RecyclerView rv) {
        }
    }
}
