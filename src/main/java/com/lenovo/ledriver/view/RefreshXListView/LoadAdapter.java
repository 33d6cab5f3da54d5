/*
 * Subclasses supply the data rows through the two abstract methods, and this class adds one footer
 * row after the items list, drawing its text and spinner from loadState. The list is the caller's
 * own object, so the caller changes it and then calls notifyLoaded or notifyDataChanged.
 * LoadRecyclerView reads getLoadState to decide when to ask for more.
 */
package com.lenovo.ledriver.view.RefreshXListView;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ledriver.R;

import java.util.List;

/**
 * An adapter whose last row is a footer telling the paging state: 0 loading the next page,
 * 1 no more data, 3 a page has come in and more may follow.
 */
public abstract class LoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Negative so it cannot clash with the type 0 that every data row gets, which means subclasses
     * always receive viewType 0.
     */
    static final int TYPE_FOOTER = -1;
    private final List<?> items;
    /**
     * Starts at 3, so a fresh list is ready to page on.
     */
    private int loadState = 3;

    public LoadAdapter(List<?> items) {
        this.items = items;
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int state) {
        loadState = state;
        // The footer sits at index items.size(), so only that row is bound again.
        notifyItemChanged(items.size());
    }

    /** A first page (count 0) redraws the list; a later page announces only its new rows. */
    public void notifyLoaded(int count) {
        if (count == 0) {
            notifyDataSetChanged();
        } else {
            // Assumes the new rows are already appended to the end of items; with 20 items after
            // adding 5, it announces rows 15 to 19.
            notifyItemRangeInserted(items.size() - count, count);
        }
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One more than the data, for the footer, so an empty list still shows the footer.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == items.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_footer, parent, false);
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            onBindItemViewHolder(holder, position);
            return;
        }
        ProgressBar progress = (ProgressBar) holder.itemView.findViewById(R.id.footer_progressBar);
        TextView text = (TextView) holder.itemView.findViewById(R.id.footer_textview);
        // Any state other than 0 or 1 shows the load-more text without the spinner.
        progress.setVisibility(loadState == 0 ? View.VISIBLE : View.GONE);
        text.setText(loadState == 0 ? R.string.cloud_loading_more
                : loadState == 1 ? R.string.cloud_no_more : R.string.cloud_load_more);
    }
}
