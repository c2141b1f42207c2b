/*
 * Generic RecyclerView adapter backed by a list of items, whose holders extend BaseRecyclerHolder.
 * On bind, the adapter clears the holder's recycled flag and passes it the context, position and
 * item. On recycle, it sets the flag and calls the holder's recycle hook. Holders of any other
 * type are neither bound nor marked. By default onCreateViewHolder creates ZeroHolder views. A
 * holder wires its click listener once at construction and reports the layout position at click
 * time.
 */
package com.calneno.common.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView基类
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    protected OnItemClickListener onItemClickListener;
    protected List<T> mData;
    protected LayoutInflater mInflater;

    public BaseRecyclerAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Keeps the list as given and refreshes all rows. A null list empties the adapter, because
     * getItemCount treats null as zero.
     */
    public void setData(List<T> data) {
        this.mData = data;
        notifyDataSetChanged();
    }
    public List<T> getData() {
        return mData;
    }
    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Positions at or past the end give null; for example, with 3 items, position 3 returns null.
     */
    public T getItem(int position) {
        return getItemCount() > position ? mData.get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ZeroHolder(ZeroHolder.getView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The recycled flag is cleared before bind, so code in bind that checks isRecycled sees
        // the holder as live.
        if (holder instanceof BaseRecyclerHolder) {
            BaseRecyclerAdapter.BaseRecyclerHolder<T> baseRecyclerHolder = (BaseRecyclerHolder<T>) holder;
            baseRecyclerHolder.isRecycled = false;
            baseRecyclerHolder.bind(getContext(), position, getItem(position));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The flag is set before recycle() runs, so any check of isRecycled during or after
        // cleanup sees it as set.
        if (holder instanceof BaseRecyclerHolder) {
            BaseRecyclerHolder baseRecyclerHolder = (BaseRecyclerHolder) holder;
            baseRecyclerHolder.isRecycled = true;
            baseRecyclerHolder.recycle();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return this.onItemClickListener;
    }

    /**
     * Receives the item view and its layout position; holders built here pass no extra arguments.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object... o);
    }

    public abstract static class BaseRecyclerHolder<T> extends RecyclerView.ViewHolder {
        /**
         * Set only by the constructors taking a parent, and only when that parent is a
         * RecyclerView; otherwise it stays null.
         */
        public RecyclerView mHostRecyclerView;
        public boolean isRecycled;

        /**
         * initView runs inside this constructor, before the subclass's own field initializers. Any
         * field set in initView that also has an initializer in its declaration is overwritten
         * afterwards.
         */
        public BaseRecyclerHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            initView();
            setOnItemClickListener(onItemClickListener);
        }

        public BaseRecyclerHolder(View itemView, ViewGroup parent, OnItemClickListener onItemClickListener) {
            this(itemView, onItemClickListener);
            if (parent instanceof RecyclerView) {
                this.mHostRecyclerView = (RecyclerView) parent;
            }
        }

        /**
         * The layout is inflated with attachToRoot false, because RecyclerView attaches item views
         * itself.
         */
        public BaseRecyclerHolder(int resId, ViewGroup parent, OnItemClickListener onItemClickListener) {
            this(LayoutInflater.from(parent.getContext()).inflate(resId, parent, false), onItemClickListener);
            if (parent instanceof RecyclerView) {
                this.mHostRecyclerView = (RecyclerView) parent;
            }
        }

        /**
         * 初始化View
         */
        public abstract void initView();

        public abstract void bind(Context context, int position, T data);

        public void recycle() {
        }

        public Context getContext() {
            return itemView.getContext();
        }

        /**
         * Returns null when the holder was built without a RecyclerView parent.
         */
        protected RecyclerView.Adapter getAdapter() {
            if (mHostRecyclerView != null) {
                return mHostRecyclerView.getAdapter();
            }
            return null;
        }

        protected void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            if (onItemClickListener != null) {
                // getLayoutPosition is read at click time, so the reported position stays current
                // after items move. A null listener leaves the item view without a click handler.
                itemView.setOnClickListener(v -> onItemClickListener.onItemClick(itemView, getLayoutPosition()));
            }
        }

        protected void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
            if (mHostRecyclerView != null && onScrollListener != null) {
                mHostRecyclerView.addOnScrollListener(onScrollListener);
            }
        }

        /**
         * This method declares its own type parameter, which hides the holder's T, so the view
         * type is inferred from the call site.
         */
        public <T extends View> T findViewById(int id) {
            return itemView.findViewById(id);
        }
    }
}
