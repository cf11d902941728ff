/*
 * Shows a list of count items in a RecyclerView, followed by one extra footer row, and lets the
 * user reorder the items by dragging them up or down. The adapter keeps the caller's list by
 * reference. The nested ItemTouchHelper callback swaps entries in that same list while a drag is
 * under way, so the new order can be read back through getData. When a drag ends, the callback
 * rebinds every row and then notifies the registered OnMoveListener once.
 */
package com.velnovel;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovel.common.Dispatcher;
import com.velnovel.common.Utils;

import java.util.Collections;
import java.util.List;

public class CountItemSortRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


	/**
	 * View type codes returned by getItemViewType. onCreateViewHolder builds a holder only for the
	 * data and footer codes and throws on any other value.
	 */
	private final int ITEM_TYPE_DATA = 0;
	private final int ITEM_TYPE_FOOTER = 1;
	private final int ITEM_TYPE_HEADER = 2;

	/**
	 * Held by reference, not copied, so the swaps made during a drag change the very list the
	 * caller passed to setData.
	 */
	private List<CountItem> mData;

	public void setData(List<CountItem> countItems) {
		// mData is replaced and the refresh made on the UI thread, so this can be called from any
		// thread.
		Dispatcher.getInstance().exeOnUI(new Runnable() {
			@Override
			public void run() {
				mData = countItems;
				notifyDataSetChanged();
			}
		});
	}

	public List<CountItem> getData() {
		return mData;
	}


	@Override
	public int getItemViewType(int position) {
		// The footer always takes the last position: with three items, positions 0 to 2 are data
		// rows and position 3 is the footer.
		return position == getItemCount() - 1? ITEM_TYPE_FOOTER : ITEM_TYPE_DATA;
	}

	@Override
	public int getItemCount() {
		// One more than the list size, to make room for the footer, so an empty or null list still
		// shows the footer on its own.
		return mData != null? mData.size() + 1 : 1;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == ITEM_TYPE_DATA) {
			return new ViewHolder(parent);
		} else if (viewType == ITEM_TYPE_FOOTER) {
			return new FooterViewHolder(parent);
		}
		throw new IllegalStateException("wrong viewType");
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

		final int itemType = getItemViewType(position);
		// Footer rows have nothing to bind. Because only data positions get past this check,
		// mData.get(position) below never indexes past the end of the list.
		if (itemType != ITEM_TYPE_DATA) {
			return;
		}


		final ViewHolder vh  = (ViewHolder) holder;


		final CountItem countItem = mData.get(position);


		// set background color for drag item layout
		Drawable countItemBg = vh.itemView.getBackground();
		if (countItemBg instanceof GradientDrawable) {
			GradientDrawable gd = ((GradientDrawable) countItemBg);
			final int colorIndex = countItem.colorIndex;
			// colorIndex selects an entry of APP.COUNT_ITEM_BG_COLORS, so the stored value must
			// lie within that array's bounds.
			final int bgColor = vh.itemView.getContext().getColor(APP.COUNT_ITEM_BG_COLORS[colorIndex]);
			gd.setColor(bgColor);
		}

		// set content
		vh.countItemNameTv.setText(countItem.title);
		vh.countItemNameTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		vh.countItemNameTv.setSingleLine(true);
		// A marquee scrolls only while its TextView is selected, so this call is what sets a long
		// title moving along its single line.
		vh.countItemNameTv.setSelected(true);
		vh.countItemNameTv.setFocusable(true);
		vh.countItemNameTv.setFocusableInTouchMode(true);

		vh.countTv.setText(String.valueOf(countItem.count));

	}


	/**
	 * Holds the two text views of one data row, looked up once when the row layout is inflated.
	 */
	private static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView countItemNameTv;
		final TextView countTv;


		public ViewHolder(ViewGroup viewGroup) {
			super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_count_sort, viewGroup, false));
			countItemNameTv = itemView.findViewById(R.id.countItemNameTv);
			countTv = itemView.findViewById(R.id.countTv);

		}
	}



	private static class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(ViewGroup viewGroup) { // item_count_footer
			super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_count_footer, viewGroup, false));
		}
	}




	/**
	 * Connects drag-to-reorder to the adapter. It allows up and down drags only and turns swiping
	 * off.
	 */
	public static class CountItemSortRvItemTouchHelperCallback extends ItemTouchHelper.Callback {
		private static final String TAG = "CountItemSortRvItemTouchHelperCallback";
		private final CountItemSortRvAdapter mAdapter;

		public CountItemSortRvItemTouchHelperCallback(CountItemSortRvAdapter adapter) {
			super();
			mAdapter = adapter;
		}




		@Override
		public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
			// The swipe flags are 0, so onSwiped is never triggered and can stay empty.
			return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
		}

		@Override
		public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {

			// 拖拽item
			final int fromPosition = source.getAdapterPosition();
			final int toPosition = target.getAdapterPosition();
			// The footer row is not in the list: nothing moves onto it or off it.
			if (fromPosition >= mAdapter.getData().size() || toPosition >= mAdapter.getData().size()) {
				return false;
			}
			// ItemTouchHelper calls onMove each time the dragged row passes a neighbour, so a long
			// drag becomes a chain of single swaps. Dragging A from 0 to 2 in [A, B, C] first
			// gives [B, A, C] and then [B, C, A].
			Collections.swap(mAdapter.getData(), fromPosition, toPosition);
			mAdapter.notifyItemMoved(fromPosition, toPosition);

			return true;
		}

		@Override
		public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {}


		@Override
		public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

			if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) { // 开始拖动, 添加拖动阴影
				// Raises the row by 16 dp while the finger holds it and lowers it back to 0 once
				// it is released, which gives the dragged row a shadow.
				viewHolder.itemView.setTranslationZ(Utils.dp2px(isCurrentlyActive? 16 : 0));
			}

			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}

		/**
		 * Called by the ItemTouchHelper when user action finished on the specified ViewHolder.
		 */
		@Override
		public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			viewHolder.itemView.setTranslationZ(0);  // restore
			// Rebinds every row after the drop so that backgrounds and texts match the final order
			// of the list.
			mAdapter.notifyDataSetChanged();

			// 拖动完成之后, 通知监听者
			if (mOnMoveListener != null) {
				// Runs once per finished drag, after the list already holds its new order, not on
				// every individual swap.
				mOnMoveListener.onMoved();
			}
		}




		private OnMoveListener mOnMoveListener;

		public interface OnMoveListener {
			void onMoved();
		}

		/**
		 * Only one listener is kept. A later call replaces it, and passing null stops the
		 * notifications.
		 */
		public void setOnMoveListener(OnMoveListener onMoveListener) {
			mOnMoveListener = onMoveListener;
		}

	}


}
