/*
 * Builds an AlertDialog that lists text items one per row, each with an optional icon, and hands
 * the tapped index to a caller's listener. The setters store values on the builder and return it
 * for chaining. create() inflates the dialog_items layout, shows the dialog, sets or hides the
 * title, and fills a vertical RecyclerView. A tap reaches an inner listener that closes the dialog
 * and then calls the caller's listener with the row's position.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovel.R;

public final class ListDialogBuilder {

    private final Context mContext;

    private String mTitle;
    /**
     * Row labels. Their length decides how many rows appear, and icons are paired with them by
     * index.
     */
    private String[] mItems;
    private int[] mIcons;
    private OnItemClickedListener mOnItemClickedListener;

    public ListDialogBuilder(@NonNull Context context) {
        mContext = context;
    }

    public ListDialogBuilder title(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Keeps the given varargs array itself rather than a copy.
     */
    public ListDialogBuilder items(@NonNull String... items) {
        mItems = items;
        return this;
    }

    /**
     * May hold fewer entries than items; rows beyond its length get no icon.
     */
    public ListDialogBuilder icons(@DrawableRes int... icons ) {
        mIcons = icons;
        return this;
    }

    public ListDialogBuilder onItemsClickedListener(OnItemClickedListener onItemsClickedListener) {
        mOnItemClickedListener = onItemsClickedListener;
        return this;
    }

    /**
     * The dialog is shown inside this method, so it is visible before the caller gets it back.
     * Calling it twice shows two separate dialogs.
     */
    public AlertDialog create() {
        View content = LayoutInflater.from(mContext).inflate(R.layout.dialog_items, null);
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setView(content)
                .show();
        // An empty BitmapDrawable takes the place of the default window background, leaving only
        // the layout's own background visible.
        alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        TextView titleTv = content.findViewById(R.id.dialogTitleTv);
        // Hides the title view when mTitle is null or empty.
        if (TextUtils.isEmpty(mTitle)) {
            titleTv.setVisibility(View.GONE);
        }else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(mTitle);
        }
        RecyclerView rv = content.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        // Dismisses before forwarding the position. The caller's listener is looked up on each
        // tap, so setting one after create() still takes effect.
        rv.setAdapter(new ListDialogAdapter(mItems, mIcons, new OnItemClickedListener() {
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
     * Holds the arrays by reference; a null items array gives an empty list.
     */
    private static class ListDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Nullable
        private final String[] mItems;
        @Nullable
        private final int[] mIcons;
        private final OnItemClickedListener mOnItemClickedListener;

        public ListDialogAdapter(@Nullable final String[] items, @Nullable final int[] icons,
                                 @NonNull final OnItemClickedListener onItemClickedListener) {
            mItems = items;
            mIcons = icons;
            mOnItemClickedListener = onItemClickedListener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            // One view type and one layout serve every row.
            return new ListDialogItemVH(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            ListDialogItemVH vh = (ListDialogItemVH) holder;
            vh.tv.setText(mItems[position]);
            // The icon appears only if icons covers this index; e.g. with icons {a} and three
            // items, row 0 shows a and rows 1 and 2 hide the image.
            if (mIcons != null && position < mIcons.length) {
                vh.iv.setVisibility(View.VISIBLE);
                vh.iv.setImageResource(mIcons[position]);
            }else {
                vh.iv.setVisibility(View.GONE);
            }
            // A fresh click listener is set on each bind and looks up getAdapterPosition when
            // tapped; while a layout update is pending that can be -1 (NO_POSITION).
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
            return  mItems == null ? 0 : mItems.length;
        }

        private static class ListDialogItemVH extends RecyclerView.ViewHolder {
            ImageView iv;
            TextView tv;
            public ListDialogItemVH(final ViewGroup parent) {
                // Inflated from item_list_dialog with parent supplying layout params but not
                // attached, since RecyclerView attaches it.
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_dialog, parent, false));
                iv = itemView.findViewById(R.id.iv);
                tv = itemView.findViewById(R.id.tv);
            }
        }
    }
}
