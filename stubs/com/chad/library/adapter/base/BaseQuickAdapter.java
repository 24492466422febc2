// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): a RecyclerView
// adapter with one row layout, paging ("load more" when the list is scrolled near its end) and an
// optional fade-in of the rows.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private final int layoutResId;
    private List<T> data;

    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int preLoadNumber = 1;
    /** A page has been asked for and its answer (complete/fail/end) has not come yet. */
    private boolean loading;
    /** The last page has come; no more asking until setNewData. */
    private boolean loadMoreEnded;
    private boolean skipIfNotFullPage;

    private boolean animateRows;
    private int lastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    /** Replaces all rows (a first page): paging starts over. */
    public void setNewData(List<T> newData) {
        data = newData == null ? new ArrayList<T>() : newData;
        loading = false;
        loadMoreEnded = false;
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /** Appends rows (a further page). */
    public void addData(Collection<? extends T> newData) {
        int start = data.size();
        data.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        if (recyclerView != null) {
            this.recyclerView = recyclerView;
        }
    }

    /** Asks for the next page once one of the last n rows is shown. */
    public void setPreLoadNumber(int n) {
        if (n > 0) {
            preLoadNumber = n;
        }
    }

    /** No next page is asked for while all rows fit on screen (the list cannot scroll). */
    public void disableLoadMoreIfNotFullPage() {
        skipIfNotFullPage = true;
    }

    /** The page asked for has been added; the next one may be asked for. */
    public void loadMoreComplete() {
        loading = false;
    }

    /** The page asked for could not be had; it may be asked for again. */
    public void loadMoreFail() {
        loading = false;
    }

    /** There are no more pages. */
    public void loadMoreEnd() {
        loading = false;
        loadMoreEnded = true;
    }

    /** Rows fade in the first time they are shown. */
    public void openLoadAnimation() {
        animateRows = true;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        @SuppressWarnings("unchecked")
        K holder = (K) new BaseViewHolder(row);
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, data.get(position));
        if (animateRows) {
            View row = holder.itemView;
            row.animate().cancel();
            if (position > lastAnimatedPosition) {
                lastAnimatedPosition = position;
                row.setAlpha(0f);
                row.animate().alpha(1f).setDuration(300).start();
            } else {
                row.setAlpha(1f);
            }
        }
        if (position >= getItemCount() - preLoadNumber) {
            requestNextPage();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private void requestNextPage() {
        if (loadMoreListener == null || loading || loadMoreEnded) {
            return;
        }
        loading = true;
        Runnable ask = new Runnable() {
            @Override
            public void run() {
                // Runs after the layout pass, when it is known whether the rows fill the list.
                if (skipIfNotFullPage && recyclerView != null
                        && !recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1)) {
                    loading = false;
                    return;
                }
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMoreRequested();
                }
            }
        };
        if (recyclerView != null) {
            recyclerView.post(ask);
        } else {
            ask.run();
        }
    }
}
