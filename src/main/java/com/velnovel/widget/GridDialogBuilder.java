/*
 * Builds an AlertDialog that lays out text items, with optional icons, in a four-column grid, and
 * reports which item the user taps. The setters only store values on the builder and return it for
 * chaining. create() inflates the dialog_items layout, shows the dialog at once, and then fills in
 * the title and the RecyclerView. A tap goes from the cell through an inner listener that
 * dismisses the dialog before calling the caller's listener with the tapped position.
 */
package com.velnovel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovel.R;

public final class GridDialogBuilder {

    /**
     * Columns per row; e.g. 6 items fill one row of four and two cells of the next.
     */
    private static final int SPAN_COUNT = 4;

    private final Context mContext;

    private String mTitle;
    /**
     * Item labels. Their count sets how many cells the grid has, and icons are matched to them by
     * index.
     */
    private String[] mItems;
    private int[] mIcons;
    private OnItemClickedListener mOnItemClickedListener;

    public GridDialogBuilder(@NonNull Context context) {
        mContext = context;
    }

    public GridDialogBuilder title(String title) {
        mTitle = title;
        return this;
    }

    /**
     * The varargs array is stored as given, not copied.
     */
    public GridDialogBuilder items(@NonNull String... items) {
        mItems = items;
        return this;
    }

    /**
     * May be shorter than items; cells past its end show no icon.
     */
    public GridDialogBuilder icons(@DrawableRes int... icons) {
        mIcons = icons;
        return this;
    }

    public GridDialogBuilder onItemsClickedListener(OnItemClickedListener onItemsClickedListener) {
        mOnItemClickedListener = onItemsClickedListener;
        return this;
    }

    /**
     * Calls show() itself, so the dialog is already on screen when this returns. Each call builds
     * a new dialog from the builder's current state.
     */
    public AlertDialog create() {
        View content = LayoutInflater.from(mContext).inflate(R.layout.dialog_items, null);
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setView(content)
                .show();
        // Replaces the default window background with an empty BitmapDrawable, so only the
        // layout's own background shows.
        alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        TextView titleTv = content.findViewById(R.id.dialogTitleTv);
        // A null or empty title hides the title view.
        if (TextUtils.isEmpty(mTitle)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(mTitle);
        }
        RecyclerView rv = content.findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(mContext, SPAN_COUNT));
        // The wrapper dismisses first and then forwards the position. It reads the builder's
        // listener at tap time, so a listener set after create() is still called.
        rv.setAdapter(new GridDialogAdapter(mItems, mIcons, new OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                alertDialog.dismiss();
                if (mOnItemClickedListener != null) {
                    mOnItemClickedListener.onItemClicked(position);
                }
            }
        }));
        return alertDialog;
    }

    public interface OnItemClickedListener {

        void onItemClicked(int position);
    }

    /**
     * Keeps the arrays by reference; a null item array gives a grid with zero cells.
     */
    private static class GridDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Nullable
        private final String[] mItems;
        @Nullable
        private final int[] mIcons;
        private final OnItemClickedListener mOnItemClickedListener;

        public GridDialogAdapter(@Nullable final String[] items, @Nullable final int[] icons,
                                 @NonNull final OnItemClickedListener onItemClickedListener) {
            mItems = items;
            mIcons = icons;
            mOnItemClickedListener = onItemClickedListener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            // Every cell uses the same view type and layout.
            return new GridDialogItemVH(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            GridDialogItemVH vh = (GridDialogItemVH) holder;
            // An icon is shown only when icons has an entry at this index; e.g. icons {a, b} with
            // four items puts icons on cells 0 and 1 and hides the image on cells 2 and 3.
            vh.tv.setText(mItems[position]);
            if (mIcons != null && position < mIcons.length) {
                vh.iv.setVisibility(View.VISIBLE);
                vh.iv.setImageResource(mIcons[position]);
            } else {
                vh.iv.setVisibility(View.GONE);
            }
            // The click listener is set again on each bind and reads getAdapterPosition at click
            // time, not the bound position; that value can be -1 (NO_POSITION) while a layout
            // update is pending.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mOnItemClickedListener != null) {
                        mOnItemClickedListener.onItemClicked(holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems == null ? 0 : mItems.length;
        }

        /**
         * Inflates item_grid_dialog with parent for layout params but without attaching, as
         * RecyclerView requires.
         */
        private static class GridDialogItemVH extends RecyclerView.ViewHolder {
            ImageView iv;
            TextView tv;
            public GridDialogItemVH(final ViewGroup parent) {
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_dialog, parent, false));
                iv = itemView.findViewById(R.id.iv);
                tv = itemView.findViewById(R.id.tv);
            }
        }
    }
}
