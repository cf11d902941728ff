/*
 * Tests the sort screen reached from the main list's sort icon. A drag, driven through the
 * ItemTouchHelper callback, reorders its rows, and a footer row can never be moved. The ten orders
 * come from the sort dialog. Leaving by either back route stores a sortOrder of 0, 1, 2 by row,
 * which the main list then follows. The create, start, await and stored helpers come from AppTest,
 * and setTimes pins the timestamps so that orders by time are fixed.
 */
package com.velnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.lang.reflect.Field;

public class SortActivityTest extends AppTest {

    /**
     * Three timestamps exactly 30 days (2,592,000,000 ms) apart, so every order by time is strict.
     */
    static final long DAY_0 = 1765824000000L;
    static final long DAY_30 = 1768416000000L;
    static final long DAY_60 = 1771008000000L;

    /**
     * Casts to the sort screen's adapter, so it throws ClassCastException on any other list, and
     * renders the titles as "[丙, 乙, 甲]".
     */
    static String titles(RecyclerView rv) {
        return titles(((CountItemSortRvAdapter) rv.getAdapter()).getData()).toString();
    }

    static String mainTitles(RecyclerView rv) {
        return titles(((CountItemRvAdapter) rv.getAdapter()).getData()).toString();
    }

    /**
     * Writes both columns straight into the count table with bound arguments, so orders by time
     * don't depend on when create ran.
     */
    static void setTimes(CountItem item, long createTime, long updateTime) {
        CounterSQLiteOpenHelper.get().getWritableDatabase().execSQL("UPDATE count SET create_time = ?, update_time = ? WHERE id = ?",
                new Object[]{createTime, updateTime, item.id});
    }

    @Test
    public void dragReordersAndLeavingByTheBackKeySavesTheOrderThatTheMainListFollows() throws Exception {
        CountItem a = create("甲", 1, 1, 2, 0);
        CountItem b = create("乙", 2, 1, 2, 0);
        CountItem c = create("丙", 3, 1, 2, 0);
        setTimes(a, DAY_0, DAY_0);
        setTimes(b, DAY_30, DAY_30);
        setTimes(c, DAY_60, DAY_60);
        MainActivity main = start(MainActivity.class);
        RecyclerView mainRv = main.findViewById(R.id.rv);
        // With no order saved yet, the main list puts the item with the latest times first.
        await(() -> mainTitles(mainRv).equals("[丙, 乙, 甲]"));

        click(main.findViewById(R.id.sortIv));
        SortActivity sort = next(main, SortActivity.class);
        RecyclerView rv = sort.findViewById(R.id.rv);
        assertEquals("[丙, 乙, 甲]", titles(rv));
        assertEquals("丙", ((TextView) row(rv, 0).findViewById(R.id.countItemNameTv)).getText().toString());
        assertEquals("3", ((TextView) row(rv, 0).findViewById(R.id.countTv)).getText().toString());
        assertEquals(app().getColor(R.color.bg_count_item_3),
                ((GradientDrawable) row(rv, 0).getBackground()).getColor().getDefaultColor());

        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        // Reads the callback from the ItemTouchHelper, expecting it to be the list's first item
        // decoration, so that a drag can be driven without touch events.
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) callbackField.get(rv.getItemDecorationAt(0));
        RecyclerView.ViewHolder dragged = rv.findViewHolderForAdapterPosition(0);
        // Moving row 0 onto row 1 swaps 丙 and 乙, and clearView ends the drag as a finger lift
        // would.
        callback.onMove(rv, dragged, rv.findViewHolderForAdapterPosition(1));
        callback.clearView(rv, dragged);
        settle();
        assertEquals("[乙, 丙, 甲]", titles(rv));
        // Position 3 lies past the three items and is the footer, which must refuse a move in both
        // directions.
        RecyclerView.ViewHolder last = rv.findViewHolderForAdapterPosition(2);
        RecyclerView.ViewHolder footer = rv.findViewHolderForAdapterPosition(3);
        assertFalse(callback.onMove(rv, last, footer));
        assertFalse(callback.onMove(rv, footer, last));
        assertEquals("[乙, 丙, 甲]", titles(rv));

        sort.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sort.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(sort.isFinishing());
        await(() -> mainTitles(mainRv).equals("[乙, 丙, 甲]"));
        // Each stored sortOrder is the row index: 乙 0, 丙 1, 甲 2.
        assertEquals(0, stored(b.id).sortOrder);
        assertEquals(1, stored(c.id).sortOrder);
        assertEquals(2, stored(a.id).sortOrder);
    }

    @Test
    public void theSortControlOffersTenOrdersAndTheTitleBarBackSavesTheLast() throws Exception {
        CountItem x1 = create("吃", 5, 2, 0, 0);
        CountItem x2 = create("啊", -3, 9, 0, 0);
        CountItem x3 = create("波", 10, 1, 0, 0);
        // Each item takes a different rank by create and by update time. Create time gives 吃, 啊,
        // 波, while update time gives 波 (DAY_0), 吃, 啊.
        setTimes(x1, DAY_0, DAY_30);
        setTimes(x2, DAY_30, DAY_60);
        setTimes(x3, DAY_60, DAY_0);
        SortActivity sort = start(SortActivity.class);
        RecyclerView rv = sort.findViewById(R.id.rv);

        // Even positions sort one way and odd ones the reverse. For example, counts of -3, 5 and
        // 10 give [啊, 吃, 波] and then [波, 吃, 啊].
        String[] orders = {
                "[啊, 波, 吃]", "[吃, 波, 啊]", // title
                "[吃, 啊, 波]", "[波, 啊, 吃]", // create time
                "[波, 吃, 啊]", "[啊, 吃, 波]", // update time
                "[啊, 吃, 波]", "[波, 吃, 啊]", // count
                "[波, 吃, 啊]", "[啊, 吃, 波]", // step
        };
        for (int position = 0; position < orders.length; position++) {
            click(sort.findViewById(R.id.sortIv));
            assertEquals(app().getString(R.string.sort), text(dialog(), R.id.dialogTitleTv));
            pick(position);
            assertEquals("order " + position, orders[position], titles(rv));
        }

        click(sort.findViewById(R.id.titleBarLeftIv));
        assertTrue(sort.isFinishing());
        // The last pick (position 9, step reversed) shows [啊, 吃, 波], so 波 must land at 2. Awaiting
        // it allows for the write finishing after the screen does.
        await(() -> stored(x3.id).sortOrder == 2);
        assertEquals(0, stored(x2.id).sortOrder);
        assertEquals(1, stored(x1.id).sortOrder);
    }

    @Test
    public void createAndUpdateTimesReadBackWhole() throws Exception {
        // The millisecond values are far above the int range (about 1.7 × 10^12 against 2^31), so
        // reading them back unchanged shows they are not truncated.
        CountItem item = create("时", 0, 1, 0, 0);
        setTimes(item, DAY_0, DAY_30);
        CountItem read = stored(item.id);
        assertEquals(DAY_0, read.createTime);
        assertEquals(DAY_30, read.updateTime);
    }
}
