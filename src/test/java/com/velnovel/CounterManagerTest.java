/*
 * Tests CounterManager against the real database file through its asynchronous API. It covers
 * persistence across a close and reopen, the three list orders, and the observer calls each write
 * makes. It also covers the defaults for new counters and how CountItem reads feedback codes.
 */
package com.velnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public class CounterManagerTest extends AppTest {

    /**
     * Adapts a manager read that takes an Action callback: the result list is collected, awaited,
     * and reduced to titles in the order returned.
     */
    static List<String> read(Consumer<Action<List<CountItem>>> query) throws Exception {
        List<List<CountItem>> result = new ArrayList<>();
        query.accept(result::add);
        await(() -> !result.isEmpty());
        return titles(result.get(0));
    }

    @Test
    public void countersAreKeptInCounterDbUnderTheFilesFolderAcrossARestart() throws Exception {
        // Every field differs from the defaults, so a lost column would show after reopening.
        CountItem counter = create("留", 12, 3, 4, 1);

        assertTrue(new File(app().getFilesDir(), "COUNTER_DB").exists());
        // Closing and re-initialising the helper makes the next read go through a freshly opened
        // database.
        CounterSQLiteOpenHelper.closeDB();
        CounterSQLiteOpenHelper.init(app());

        CountItem again = stored(counter.id);
        assertEquals("留", again.title);
        assertEquals(12, again.count);
        assertEquals(3, again.step);
        assertEquals(4, again.colorIndex);
        assertEquals(1, again.feedback);
    }

    @Test
    public void readsReturnTheirOrders() throws Exception {
        CounterManager manager = CounterManager.getInstance();
        CountItem b = create("b", 0, 1, 0, 0);
        // The sleeps keep creation times distinct, so the newest-first order is well defined.
        Thread.sleep(5);
        create("c", 0, 1, 0, 0);
        Thread.sleep(5);
        create("a", 0, 1, 0, 0);
        // Sort order -1 puts b before the others, which keep the value new counters get.
        manager.setSortOrder(b.id, -1, null);

        assertEquals(3, read(manager::getCountItems).size());
        assertEquals("[a, b, c]", read(action -> manager.getCountItemsOrderByTitle(true, action)).toString());
        assertEquals("[c, b, a]", read(action -> manager.getCountItemsOrderByTitle(false, action)).toString());
        // b comes first by its lower sort order, then a before c as the newer of the two.
        assertEquals("[b, a, c]", read(manager::getCountItemsOrderBySortOrderAndCreateTime).toString());
    }

    @Test
    public void everyWriteTellsTheObservers() throws Exception {
        List<String> heard = new ArrayList<>();
        CounterManager.CountItemObserver observer = new CounterManager.CountItemObserver() {
            public void onCountItemCreated(CountItem data) {
                heard.add("created " + data.title);
            }

            public void onCountItemDeleted(CountItem data) {
                heard.add("deleted " + data.title);
            }

            public void onCountItemChanged(CountItem data) {
                heard.add("changed " + data.title + " " + data.count + " " + data.step + " " + data.colorIndex + " " + data.feedback);
            }

            public void onCountItemBatchChanged() {
                heard.add(Looper.myLooper() == Looper.getMainLooper() ? "batch" : "batch off the UI thread");
            }
        };
        CounterManager manager = CounterManager.getInstance();
        manager.addCountItemObserver(observer);
        try {
            int id = create("x", 0, 1, 0, 0).id;
            // Settling after each write lets its notification arrive before the next write is
            // made.
            manager.setCount(id, 4, null);
            settle();
            manager.setStep(id, 2, null);
            settle();
            manager.setColorIndex(id, 9, null);
            settle();
            manager.setFeedback(id, 3, null);
            settle();
            manager.setTitle(id, "y", null);
            settle();
            // Sort order and reset-all both report a batch change rather than a single counter,
            // and the observer records whether that call came on the main thread.
            manager.setSortOrder(id, 1, null);
            settle();
            manager.setCountToAll(0, null);
            settle();
            manager.delete(id, null);
            // Nine calls are expected: one create, five single changes, two batches and one
            // delete.
            await(() -> heard.size() == 9);
        } finally {
            manager.removeCountItemObserver(observer);
        }
        assertEquals("[created x, changed x 4 1 0 0, changed x 4 2 0 0, changed x 4 2 9 0, changed x 4 2 9 3, "
                + "changed y 4 2 9 3, batch, batch, deleted y]", heard.toString());
    }

    @Test
    public void aNewCounterTakesTheDefaultsOrARandomOneOfTheSixteenColours() throws Exception {
        List<CountItem> made = new ArrayList<>();
        CounterManager.getInstance().create(app(), "默认", made::add);
        await(() -> made.size() == 1);
        CountItem first = made.get(0);
        assertEquals(0, first.count);
        assertEquals(1, first.step);
        assertEquals(0, first.feedback);

        Set<Integer> colours = new HashSet<>();
        // Forty more counters are made with no stored default colour. More than one distinct index
        // shows the choice is random, and every index must fall inside the sixteen colours.
        for (int i = 0; i < 40; i++) {
            CounterManager.getInstance().create(app(), "c" + i, made::add);
        }
        await(() -> made.size() == 41);
        for (CountItem item : made) {
            assertTrue(item.colorIndex >= 0 && item.colorIndex < APP.COUNT_ITEM_BG_COLORS.length);
            colours.add(item.colorIndex);
        }
        assertTrue(colours.size() > 1);
    }

    @Test
    public void feedbackCodesOneVibratesTwoFlashesThreeDoesBoth() {
        boolean[][] expected = {{false, false}, {true, false}, {false, true}, {true, true}};
        CountItem item = new CountItem();
        for (int code = 0; code < 4; code++) {
            item.feedback = code;
            assertEquals(expected[code][0], item.isVibrateFeedbackEnable());
            assertEquals(expected[code][1], item.isFlashFeedbackEnable());
        }
        // Code 4 is outside 0 to 3 and turns on neither effect.
        item.feedback = 4;
        assertFalse(item.isVibrateFeedbackEnable() || item.isFlashFeedbackEnable());
    }
}
