/*
 * Base for the Robolectric screen tests. It keeps every activity it starts so they can be torn
 * down after each test. It also wraps the waiting needed because counter reads and writes answer
 * through callbacks later. settle gives a fixed slice of main-looper time, while await polls a
 * condition until it holds or five seconds pass. The dialog helpers act on whatever dialog
 * appeared last, so each must be called right after the click that opens it.
 */
package com.velnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app's screens as a user does: activities started from the intents the app sends,
 * clicks on the real views, and waits for the background work that Dispatcher runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Every controller that start created, in order, so destroyActivities can end each one.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    <T extends Activity> T start(Class<T> activityClass, Intent intent) throws Exception {
        // setup takes the activity through create, start, resume and visible, so the returned
        // activity is ready for clicks; settle then lets its first data load arrive.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mControllers.add(controller);
        settle();
        return controller.get();
    }

    <T extends Activity> T start(Class<T> activityClass) throws Exception {
        return start(activityClass, new Intent(app(), activityClass));
    }

    /**
     * Starts the activity that the given one asked for last, as Android would.
     */
    <T extends Activity> T next(Activity from, Class<T> activityClass) throws Exception {
        // Consumes the started intent from the shadow's record, so a later call does not see the
        // same start again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return start(activityClass, intent);
    }

    @After
    public void destroyActivities() {
        // CounterManager is process-wide: a live activity would stay its observer in later tests.
        for (ActivityController<?> controller : mControllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time; the idle main-looper time advanced below does not count
        // towards the five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // The paused main looper is advanced 20 ms first, so results posted back from
            // background threads run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // A short real sleep gives background threads time to finish before the next poll.
            Thread.sleep(5);
        }
    }

    /**
     * Lets the background work that was asked for, and what it posts back, run.
     */
    static void settle() throws Exception {
        // The count is fixed: 15 rounds of 20 ms give 300 ms of looper time and at least 75 ms of
        // real time, with no condition checked.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    static void click(View view) throws Exception {
        view.performClick();
        settle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Types into the shown input dialog and presses its confirm; returns the field.
     */
    static EditText input(String text) throws Exception {
        Dialog dialog = dialog();
        EditText editText = dialog.findViewById(R.id.dialogInputEt);
        editText.setText(text);
        // click settles after confirm, so a rejection error or the dialog's dismissal is already
        // visible on return.
        click(dialog.findViewById(R.id.dialogConfirmTv));
        return editText;
    }

    /**
     * Clicks a row of the shown list or grid dialog.
     */
    static void pick(int position) throws Exception {
        RecyclerView rv = dialog().findViewById(R.id.rv);
        // Rows off screen have no view holder, so the list is scrolled first and the test waits
        // until the wanted position is bound.
        rv.scrollToPosition(position);
        await(() -> rv.findViewHolderForAdapterPosition(position) != null);
        click(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    static View row(RecyclerView rv, int position) throws Exception {
        await(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static CountItem create(String title, int count, int step, int colorIndex, int feedback) throws Exception {
        // A one-element array lets the callback lambda hand back its item.
        CountItem[] created = new CountItem[1];
        CounterManager.getInstance().create(title, count, step, colorIndex, feedback, item -> created[0] = item);
        await(() -> created[0] != null);
        return created[0];
    }

    static List<String> titles(List<CountItem> items) {
        List<String> titles = new ArrayList<>();
        for (CountItem item : items) {
            titles.add(item.title);
        }
        return titles;
    }

    static CountItem stored(int id) throws Exception {
        Object[] result = new Object[1];
        // A null answer is stored as a marker string, so await can tell "answered with no counter"
        // from "not answered yet"; the marker is mapped back to null below.
        CounterManager.getInstance().getCountItem(id, item -> result[0] = item == null ? "none" : item);
        await(() -> result[0] != null);
        return result[0] instanceof CountItem ? (CountItem) result[0] : null;
    }
}
