/*
 * Stand-in for BaseQuickAdapter of the outside list-adapter library in package com.chad.adapter.base
 * (no registry here serves it). Written from this app's callers: a RecyclerView adapter that
 * inflates one item layout per row, binds each item through convert, reports row clicks and long
 * clicks with data positions, and can show header views before the data. Only the members the app
 * calls are here.
 */
package com.chad.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int TYPE_ITEM = 0;
    /**
     * Header i has view type TYPE_HEADER + i.
     */
    private static final int TYPE_HEADER = 0x10000;

    private final int mLayoutResId;
    /**
     * Held by reference: callers change the list and then call notifyDataSetChanged.
     */
    private final List<T> mData;
    private final List<View> mHeaderViews = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Context of the RecyclerView, set when the first row is created and so before convert runs.
     */
    protected Context mContext;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data;
    }

    /**
     * Binds one data item into its row.
     */
    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    /**
     * The item at a data position, or null when the position is outside the data.
     */
    public T getItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    /**
     * Adds a view shown before the data. Clicks still report data positions.
     */
    public void addHeaderView(View header) {
        mHeaderViews.add(header);
        notifyItemInserted(mHeaderViews.size() - 1);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /**
     * Lays the rows out in a grid of spanCount columns and shows this adapter in the RecyclerView.
     */
    public void setGridLayoutManager(RecyclerView recyclerView, int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
        recyclerView.setAdapter(this);
    }

    /**
     * Lays the rows out in a vertical list and shows this adapter in the RecyclerView.
     */
    public void setLinearLayoutManagerV(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(this);
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < mHeaderViews.size() ? TYPE_HEADER + position : TYPE_ITEM;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType >= TYPE_HEADER) {
            View header = mHeaderViews.get(viewType - TYPE_HEADER);
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return createHolder(header);
        }
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        K holder = createHolder(view);
        view.setOnClickListener(v -> {
            int position = dataPosition(holder);
            if (mOnItemClickListener != null && position >= 0) {
                mOnItemClickListener.onItemClick(this, v, position);
            }
        });
        view.setOnLongClickListener(v -> {
            int position = dataPosition(holder);
            return mOnItemLongClickListener != null && position >= 0
                    && mOnItemLongClickListener.onItemLongClick(this, v, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        if (position >= mHeaderViews.size()) {
            convert(holder, mData.get(position - mHeaderViews.size()));
        }
    }

    /**
     * Every holder is a BaseViewHolder; the app's adapters all use BaseViewHolder as K.
     */
    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    /**
     * The holder's position in the data, or -1 when it has none.
     */
    private int dataPosition(K holder) {
        int position = holder.getBindingAdapterPosition();
        return position == RecyclerView.NO_POSITION ? -1 : position - mHeaderViews.size();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        /**
         * Returns true when the long click is consumed.
         */
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }
}
