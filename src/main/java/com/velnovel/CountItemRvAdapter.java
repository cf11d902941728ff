/*
 * Adapter for a RecyclerView that lists counters followed by one trailing footer row. Data rows
 * show the title, tinted background, count and step labels. They forward clicks, long clicks and
 * plus/minus taps to a CountItemListener set by the owner; the adapter itself changes no counts. A
 * per-id record of the last count bound picks a slide direction when a row is rebound with a
 * different value.
 */
package com.velnovel;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnovel.common.Dispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountItemRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Null until setData runs; meanwhile getItemCount reports only the footer.
     */
    private List<CountItem> mData;
    /**
     * Last count bound for each counter id. It is keyed by id rather than position, so a moved row
     * still compares against its own previous value.
     */
    private final SparseArray<Integer> mPreviousCount = new SparseArray<>();

    private final int ITEM_TYPE_DATA = 0;
    private final int ITEM_TYPE_FOOTER = 1;
    private final int ITEM_TYPE_HEADER = 2;
    private CountItemListener mListener;

    public CountItemRvAdapter() {
    }

    /**
     * The list reference is kept, not copied. It is set on the UI thread together with the change
     * notification, so the RecyclerView never lays out a list it was not told of.
     */
    public void setData(List<CountItem> countItems) {
        Dispatcher.getInstance().exeOnUI(new Runnable() {
            @Override
            public void run() {
                mData = countItems;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns an empty list before any data is set; otherwise it returns the live list itself.
     */
    public List<CountItem> getData(){
        if(mData == null){
            return new ArrayList<>();
        }

        return mData;
    }

    /**
     * Linear search returning -1 when the id is absent. The index equals the adapter position
     * because the footer comes last.
     */
    public int findDataPosition(int countItemId){
        List<CountItem> data = getData();
        for (int i = 0; i < data.size(); i++) {
            if(data.get(i).id == countItemId){
                return i;
            }
        }

        return -1;
    }

    public void setListener(CountItemListener listener){
        mListener = listener;
    }

    public interface CountItemListener {
        void onPlus(CountItem countItem);
        void onMinus(CountItem countItem);
        void onItemClicked(CountItem countItem);
        boolean onItemLongClicked(CountItem countItem);
    }


    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With 3 items the count is 4, so position 3 is
        // the footer and positions 0 to 2 are data.
        if(position == getItemCount() - 1){
            return ITEM_TYPE_FOOTER;
        }
        return ITEM_TYPE_DATA;
    }

    @Override
    public int getItemCount() {
        // The +1 accounts for the footer row.
        return mData != null ? mData.size() + 1 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == ITEM_TYPE_DATA){
            return new ViewHolder(parent);
        } else if (viewType == ITEM_TYPE_FOOTER) {
            return new FooterViewHolder(parent);
        } else {
            throw new IllegalStateException("wrong viewType");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind.
        if(getItemViewType(position) != ITEM_TYPE_DATA){
            return;
        }
        final ViewHolder viewHolder = (ViewHolder) holder;

        // Captured as final, so each listener reports the item that was bound here, even if the
        // list changes later.
        final CountItem data = mData.get(position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onItemClicked(data);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(mListener != null){
                    return mListener.onItemLongClicked(data);
                }
                return false;
            }
        });
        Drawable background = viewHolder.itemView.getBackground();
        if(background instanceof GradientDrawable){
            ((GradientDrawable)background).setColor(viewHolder.itemView.getContext().getColor(APP.COUNT_ITEM_BG_COLORS[data.colorIndex]));
        }
        viewHolder.countItemNameTv.setText(data.title);
        // A marquee only scrolls on a single-line view that is selected, hence setSelected(true).
        viewHolder.countItemNameTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        viewHolder.countItemNameTv.setSingleLine(true);
        viewHolder.countItemNameTv.setSelected(true);
        viewHolder.countItemNameTv.setFocusable(true);
        viewHolder.countItemNameTv.setFocusableInTouchMode(true);
        viewHolder.countTv.setText(String.valueOf(data.count));

        viewHolder.plusTv.setText(String.format(Locale.getDefault(), "+%d", data.step));

        viewHolder.plusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onPlus(data);
                }
            }
        });
        viewHolder.minusTv.setText(String.format(Locale.getDefault(), "-%d", data.step));
        viewHolder.minusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onMinus(data);
                }
            }
        });

        countTvAnimation(data, viewHolder.countTv);
    }

    /**
     * The first bind for an id clears any animation left on a recycled view. A lower count slides
     * in from the top, as the detail screen's minus does, and a higher one from the bottom; an
     * equal count starts nothing. For example, a previous 5 and current 2 slide in from the top.
     * The current count is always recorded for the next comparison.
     */
    private void countTvAnimation(CountItem countItem, View countTv){
        if(mPreviousCount.get(countItem.id) == null){
            countTv.clearAnimation();
        } else {
            if(mPreviousCount.get(countItem.id) > countItem.count){
                countTv.startAnimation(AnimationUtils.loadAnimation(countTv.getContext(), R.anim.anim_slide_in_top));
            } else if(mPreviousCount.get(countItem.id) < countItem.count){
                countTv.startAnimation(AnimationUtils.loadAnimation(countTv.getContext(), R.anim.anim_slide_in_bottom));
            }
        }

        mPreviousCount.put(countItem.id, countItem.count);
    }

    /**
     * Looks up the four row views once per inflated row so binding needs no further findViewById
     * calls.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder{

        final TextView countItemNameTv;
        final TextView plusTv;
        final TextView minusTv;
        final TextView countTv;

        public ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_count_item, parent, false));

            countItemNameTv = itemView.findViewById(R.id.countItemNameTv);
            plusTv = itemView.findViewById(R.id.plusTv);
            minusTv = itemView.findViewById(R.id.minusTv);
            countTv = itemView.findViewById(R.id.countTv);
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_count_footer, parent, false));
        }
    }
}
