/*
 * Drives the counter detail screen opened for one stored counter. Each action's dialog is
 * answered, and the result is checked both on screen and in the database through stored. The
 * helpers read a view's text, the count the flipper currently shows, and a view's background
 * colour.
 */
package com.velnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;

public class CountItemDetailActivityTest extends AppTest {

    private CountItemDetailActivity mDetail;

    private CountItemDetailActivity open(CountItem counter) throws Exception {
        // The screen finds its counter only through the ARG_ID extra.
        Intent intent = new Intent(app(), CountItemDetailActivity.class).putExtra(CountItemDetailActivity.ARG_ID, counter.id);
        mDetail = start(CountItemDetailActivity.class, intent);
        return mDetail;
    }

    private String shown(int id) {
        return ((TextView) mDetail.findViewById(id)).getText().toString();
    }

    private String count() {
        ViewFlipper flipper = mDetail.findViewById(R.id.countViewFlipper);
        // The count is read from whichever child the flipper currently shows.
        return ((TextView) flipper.getCurrentView()).getText().toString();
    }

    private int colour(int id) {
        // Reads the fill colour of the view's GradientDrawable background, which is how the title
        // and count areas carry the counter's colour.
        return ((GradientDrawable) mDetail.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void theScreenShowsTheCounterAndEachActionChangesIt() throws Exception {
        // Colour index 3 is shown with bg_count_item_4, because indexes start at 0 and resource
        // numbers at 1. Feedback 1 is shown as vibrate.
        CountItem counter = create("详", 6, 2, 3, 1);
        open(counter);
        assertEquals("详", shown(R.id.titleTv));
        assertEquals(app().getColor(R.color.bg_count_item_4), colour(R.id.titleTv));
        assertEquals(app().getColor(R.color.bg_count_item_4), colour(R.id.countLayout));
        assertEquals("步长 2", shown(R.id.stepTv));
        assertEquals("操作反馈 振动", shown(R.id.operationFeedbackTv));
        assertEquals("6", count());
        assertEquals("-2", shown(R.id.minusTv));
        assertEquals("+2", shown(R.id.plusTv));

        click(mDetail.findViewById(R.id.titleTv));
        EditText title = dialog().findViewById(R.id.dialogInputEt);
        // The test waits until the field holds the current title before typing over it.
        await(() -> title.getText().toString().equals("详"));
        assertEquals(app().getString(R.string.can_not_be_empty), String.valueOf(input("").getError()));
        assertTrue(dialog().isShowing());
        input("新题");
        await(() -> shown(R.id.titleTv).equals("新题"));

        click(mDetail.findViewById(R.id.stepLayout));
        // Step rows start at 1, so position 4 picks step 5, and plus from 6 then gives 11.
        pick(4);
        await(() -> shown(R.id.stepTv).equals("步长 5"));
        assertEquals("+5", shown(R.id.plusTv));

        click(mDetail.findViewById(R.id.colorLayout));
        // Position 15 is colour index 15, the last of the sixteen, shown with bg_count_item_16.
        pick(15);
        await(() -> colour(R.id.countLayout) == app().getColor(R.color.bg_count_item_16));

        click(mDetail.findViewById(R.id.plusTv));
        assertEquals("11", count());
        click(mDetail.findViewById(R.id.minusTv));
        click(mDetail.findViewById(R.id.minusTv));
        // Two minus taps of 5 bring 11 down to 1; the stored value is awaited because the write
        // may finish after the screen updates.
        await(() -> stored(counter.id).count == 1);
        assertEquals("1", count());
        // The second plus follows without settling, so both quick taps must reach the store: 1 + 5
        // + 5 = 11.
        mDetail.findViewById(R.id.plusTv).performClick();
        click(mDetail.findViewById(R.id.plusTv));
        await(() -> stored(counter.id).count == 11);

        click(mDetail.findViewById(R.id.resetToZeroLayout));
        assertEquals("清零？", text(dialog(), R.id.dialogTitleTv));
        click(dialog().findViewById(R.id.dialogConfirmTv));
        await(() -> count().equals("0"));

        CountItem now = stored(counter.id);
        assertEquals("新题", now.title);
        assertEquals(5, now.step);
        assertEquals(15, now.colorIndex);
        assertEquals(0, now.count);

        click(mDetail.findViewById(R.id.deleteLayout));
        assertEquals("删除？", text(dialog(), R.id.dialogTitleTv));
        click(dialog().findViewById(R.id.dialogConfirmTv));
        // Confirming delete closes the screen and removes the counter, so stored answers null.
        assertTrue(mDetail.isFinishing());
        assertNull(stored(counter.id));
    }

    @Test
    public void feedbackItemsStoreTheirCodes() throws Exception {
        CountItem counter = create("反馈", 0, 1, 0, 0);
        open(counter);
        assertEquals("操作反馈 未设置", shown(R.id.operationFeedbackTv));
        String[] shownFor = {"未设置", "振动", "闪光", "振动 闪光"};
        // Going from 3 down to 0 makes every pick differ from the stored value, which starts at 0
        // and ends back on it; the list position equals the code.
        for (int code = 3; code >= 0; code--) {
            click(mDetail.findViewById(R.id.operationFeedbackLayout));
            pick(code);
            String expected = "操作反馈 " + shownFor[code];
            await(() -> shown(R.id.operationFeedbackTv).equals(expected));
            assertEquals(code, stored(counter.id).feedback);
        }
    }

    @Test
    public void aTapOnTheCountSetsItExactlyWithinMinusToPlusAThousand() throws Exception {
        CountItem counter = create("准", 42, 1, 0, 0);
        open(counter);
        // Tapping the count opens the exact-value dialog, prefilled with the current count.
        click(mDetail.findViewById(R.id.countViewFlipper));
        Dialog dialog = dialog();
        assertEquals(app().getString(R.string.count), text(dialog, R.id.dialogTitleTv));
        EditText field = dialog.findViewById(R.id.dialogInputEt);
        await(() -> field.getText().toString().equals("42"));

        // Each pair is an input and its expected error. 99999999999 overflows int and is reported
        // as not digits, and the accepted range is -1000 to 1000 inclusive.
        String[][] rejected = {{"", "不能为空"}, {"12a", "只能输入数字"}, {"99999999999", "只能输入数字"},
                {"1001", "超出范围"}, {"-1001", "超出范围"}};
        for (String[] entry : rejected) {
            assertEquals(entry[0], entry[1], String.valueOf(input(entry[0]).getError()));
            assertTrue(dialog.isShowing());
        }
        // None of the rejected entries reached the store.
        assertEquals(42, stored(counter.id).count);

        // The lower bound itself is accepted and closes the dialog.
        input("-1000");
        assertFalse(dialog.isShowing());
        await(() -> count().equals("-1000"));
        assertEquals(-1000, stored(counter.id).count);
    }

    @Test
    public void backClosesTheScreenAndAnIntentWithoutACounterClosesItAtOnce() throws Exception {
        open(create("回", 0, 1, 0, 0));
        click(mDetail.findViewById(R.id.titleBarLeftIv));
        assertTrue(mDetail.isFinishing());

        // Started without ARG_ID, the screen finishes during setup.
        assertTrue(start(CountItemDetailActivity.class).isFinishing());
    }
}
