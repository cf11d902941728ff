/*
 * Exercises the main list screen: row order and footer, row colours, adding with stored defaults,
 * plus and minus with feedback, and reset all. It also covers the long-press menu, opening the
 * detail screen, and the analytics events logged after consent. Counters are put in place through
 * CounterManager before the activity starts. Every check reads the bound rows through row, which
 * waits for the holder to exist.
 */
package com.velnovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.velnovel.common.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTest {

    /**
     * Returns the text of one view in a bound row, waiting for the row first.
     */
    static String rowText(RecyclerView rv, int position, int id) throws Exception {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsCountersBySortOrderThenNewestFirstWithAFooter() throws Exception {
        // Counters are created oldest first with short sleeps; 末 gets sort order 1, so it goes to
        // the bottom although it is not the oldest.
        CountItem older = create("旧", 4, 2, 5, 0);
        Thread.sleep(5);
        CountItem last = create("末", 0, 1, 0, 0);
        CounterManager.getInstance().setSortOrder(last.id, 1, null);
        Thread.sleep(5);
        create("新", 0, 1, 0, 0);

        MainActivity main = start(MainActivity.class);
        RecyclerView rv = main.findViewById(R.id.rv);

        // Three counters plus one footer row.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("新", rowText(rv, 0, R.id.countItemNameTv));
        assertEquals("旧", rowText(rv, 1, R.id.countItemNameTv));
        assertEquals("末", rowText(rv, 2, R.id.countItemNameTv));
        assertEquals("4", rowText(rv, 1, R.id.countTv));
        assertEquals("-2", rowText(rv, 1, R.id.minusTv));
        assertEquals("+2", rowText(rv, 1, R.id.plusTv));
        // The footer row has no title view.
        assertNull(row(rv, 3).findViewById(R.id.countItemNameTv));
    }

    @Test
    public void aListLoadedOffTheUiThreadReachesTheRowsWithItsNotice() throws Exception {
        create("一", 0, 1, 0, 0);
        RecyclerView rv = start(MainActivity.class).findViewById(R.id.rv);
        // setData is called from a plain thread with an empty list.
        Thread loader = new Thread(() -> ((CountItemRvAdapter) rv.getAdapter()).setData(new ArrayList<>()));
        loader.start();
        loader.join();
        // Right after the call the adapter still holds the old counter and the footer. The new
        // data is applied only once the main looper runs, leaving only the footer.
        assertEquals(2, rv.getAdapter().getItemCount());
        settle();
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void aRowHasItsCountersColour() throws Exception {
        // Colour index 5 shows as bg_count_item_6.
        create("色", 0, 1, 5, 0);
        RecyclerView rv = start(MainActivity.class).findViewById(R.id.rv);
        GradientDrawable background = (GradientDrawable) row(rv, 0).getBackground();
        assertEquals(app().getColor(R.color.bg_count_item_6), background.getColor().getDefaultColor());
    }

    @Test
    public void addAsksForATitleRejectsAnEmptyOneAndMakesACounterFromTheDefaultsOnTop() throws Exception {
        // The add button uses the defaults stored in settings for a new counter.
        SPUtils.apply(app(), APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_INITIAL_VALUE, 5);
        SPUtils.apply(app(), APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_STEP, 3);
        SPUtils.apply(app(), APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_COLOR_INDEX, 7);
        SPUtils.apply(app(), APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_FEEDBACK, 2);
        create("先", 0, 1, 0, 0);
        MainActivity main = start(MainActivity.class);
        RecyclerView rv = main.findViewById(R.id.rv);

        click(main.findViewById(R.id.addCountItemIv));
        Dialog dialog = dialog();
        assertEquals(app().getString(R.string.title), text(dialog, R.id.dialogTitleTv));
        EditText title = input("");
        assertEquals(app().getString(R.string.can_not_be_empty), String.valueOf(title.getError()));
        assertTrue(dialog.isShowing());
        // The empty title created nothing, so there is still one counter and the footer.
        assertEquals(2, rv.getAdapter().getItemCount());

        input("水");
        assertFalse(dialog.isShowing());
        await(() -> rv.getAdapter().getItemCount() == 3);
        // The new counter goes on top with initial value 5 and step 3. Colour and feedback are
        // read from the adapter's data because they are not shown as text.
        assertEquals("水", rowText(rv, 0, R.id.countItemNameTv));
        assertEquals("5", rowText(rv, 0, R.id.countTv));
        assertEquals("+3", rowText(rv, 0, R.id.plusTv));
        CountItem made = ((CountItemRvAdapter) rv.getAdapter()).getData().get(0);
        assertEquals(7, made.colorIndex);
        assertEquals(2, made.feedback);
    }

    @Test
    public void plusAndMinusCountByTheStepWithTheCountersFeedback() throws Exception {
        CountItem counter = create("步", 5, 2, 0, 0);
        RecyclerView rv = start(MainActivity.class).findViewById(R.id.rv);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);

        click(row(rv, 0).findViewById(R.id.plusTv));
        // 5 + step 2 = 7, both shown and stored; feedback 0 leaves the vibrator untouched and
        // change animations off.
        await(() -> rowText(rv, 0, R.id.countTv).equals("7"));
        assertEquals(7, stored(counter.id).count);
        assertFalse(((SimpleItemAnimator) rv.getItemAnimator()).getSupportsChangeAnimations());
        assertNull(shadowOf(vibrator).getPattern());

        click(row(rv, 0).findViewById(R.id.minusTv));
        await(() -> rowText(rv, 0, R.id.countTv).equals("5"));
        assertEquals(5, stored(counter.id).count);
        // Two plus taps without settling between them both count: 5 + 2 + 2 = 9.
        row(rv, 0).findViewById(R.id.plusTv).performClick();
        click(row(rv, 0).findViewById(R.id.plusTv));
        await(() -> rowText(rv, 0, R.id.countTv).equals("9"));
        assertEquals(9, stored(counter.id).count);

        CounterManager.getInstance().setFeedback(counter.id, 1, null);
        // The test waits until the adapter holds the new feedback, or the tap would still use the
        // old one.
        await(() -> ((CountItemRvAdapter) rv.getAdapter()).getData().get(0).feedback == 1);
        click(row(rv, 0).findViewById(R.id.plusTv));
        // Feedback 1 vibrates once, with a 0 ms delay and an 80 ms pulse.
        assertArrayEquals(new long[]{0, 80}, shadowOf(vibrator).getPattern());
        assertFalse(((SimpleItemAnimator) rv.getItemAnimator()).getSupportsChangeAnimations());

        CounterManager.getInstance().setFeedback(counter.id, 2, null);
        await(() -> ((CountItemRvAdapter) rv.getAdapter()).getData().get(0).feedback == 2);
        click(row(rv, 0).findViewById(R.id.minusTv));
        // With feedback 2 the tap leaves the list's change animations switched on, unlike codes 0
        // and 1.
        assertTrue(((SimpleItemAnimator) rv.getItemAnimator()).getSupportsChangeAnimations());
    }

    @Test
    public void resetAllAfterTheConfirmSetsEveryCountToZero() throws Exception {
        CountItem a = create("甲", 3, 1, 0, 0);
        CountItem b = create("乙", -2, 1, 0, 0);
        MainActivity main = start(MainActivity.class);
        RecyclerView rv = main.findViewById(R.id.rv);

        click(main.findViewById(R.id.resetAllToZeroIv));
        assertEquals(app().getString(R.string.reset_all_item_to_zero), text(dialog(), R.id.dialogTitleTv));
        click(dialog().findViewById(R.id.dialogConfirmTv));

        // Both counts, including the negative one, must reach 0.
        await(() -> rowText(rv, 0, R.id.countTv).equals("0") && rowText(rv, 1, R.id.countTv).equals("0"));
        assertEquals(0, stored(a.id).count);
        assertEquals(0, stored(b.id).count);
    }

    @Test
    public void aLongPressOffersResetToZeroAndDelete() throws Exception {
        CountItem counter = create("长按", 9, 1, 0, 0);
        RecyclerView rv = start(MainActivity.class).findViewById(R.id.rv);

        // A long press opens a list dialog titled with the counter's name; row 0 resets to zero
        // and row 1 deletes.
        row(rv, 0).performLongClick();
        settle();
        assertEquals("长按", text(dialog(), R.id.dialogTitleTv));
        pick(0);
        await(() -> rowText(rv, 0, R.id.countTv).equals("0"));
        assertEquals(0, stored(counter.id).count);

        row(rv, 0).performLongClick();
        settle();
        pick(1);
        // After the delete, only the footer row is left.
        await(() -> rv.getAdapter().getItemCount() == 1);
        assertNull(stored(counter.id));
    }

    @Test
    public void aTapOnARowOpensItsDetail() throws Exception {
        CountItem counter = create("详情", 0, 1, 0, 0);
        MainActivity main = start(MainActivity.class);
        click(row(main.findViewById(R.id.rv), 0));
        // The row tap must have asked for the detail screen with this counter's id.
        CountItemDetailActivity detail = next(main, CountItemDetailActivity.class);
        assertEquals(counter.id, detail.getIntent().getIntExtra(CountItemDetailActivity.ARG_ID, -1));
    }

    @Test
    public void afterConsentTheMainScreensEventsReachTheAnalyticsSdk() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        // Confirming the privacy dialog on the splash screen gives consent, after which the splash
        // asks for the main screen.
        click(dialog().findViewById(R.id.dialogConfirmTv));
        MainActivity main = next(splash, MainActivity.class);
        RecyclerView rv = main.findViewById(R.id.rv);

        click(main.findViewById(R.id.addCountItemIv));
        input("事件");
        click(row(rv, 0).findViewById(R.id.plusTv));
        click(row(rv, 0).findViewById(R.id.minusTv));
        click(main.findViewById(R.id.resetAllToZeroIv));
        click(dialog().findViewById(R.id.dialogConfirmTv));
        click(main.findViewById(R.id.sortIv));

        List<String> events = new ArrayList<>();
        // Events are read back from the analytics SDK's log tag, and the first word of each
        // message is the event name.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZhugeSDK")) {
            events.add(item.msg.split(" ")[0]);
        }
        // containsAll allows other events in between and in any order.
        assertTrue(events.toString(), events.containsAll(Arrays.asList(
                "SPLASH_PRIVACY_POLICY_DIALOG_CONFIRM_CLICKED", "MAIN_ADD_COUNT_ITEM_CLICKED",
                "MAIN_ADD_COUNT_ITEM_SUCCESS", "MAIN_PLUS_CLICKED", "MAIN_MINUS_CLICKED",
                "MAIN_RESET_ALL_TO_ZERO_CLICKED", "MAIN_SORT_CLICKED")));
    }
}
