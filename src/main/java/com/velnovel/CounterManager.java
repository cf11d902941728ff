/*
 * Singleton front end for counter items: its data operations pass their CounterDAO work to the IO
 * thread through Dispatcher. Writes then notify registered observers on the UI thread, and only
 * after that call the caller's Action. The Action is invoked directly inside the IO task, so it
 * runs off the UI thread, and callers that touch views must post back themselves. A write that
 * touches one item sends onCountItemChanged with a fresh re-read of that row. A write that can
 * affect several rows or their order sends onCountItemBatchChanged.
 */
package com.velnovel;

import android.content.Context;

import com.velnovel.common.Dispatcher;
import com.velnovel.common.SPUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class CounterManager {

    /**
     * Returns the one instance held by Holder, which is built on the first call when the JVM
     * initializes Holder.
     */
    public static CounterManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Registered observers. Because this is a HashSet, adding the same observer twice keeps one
     * entry, and that observer is called once per event.
     */
    private final Set<CountItemObserver> mCountItemObservers = new HashSet<>();

    private final CounterDAO mCounterDAO = new CounterDAO();

    private CounterManager() {
    }

    /**
     * Callbacks arrive on the UI thread through Dispatcher.exeOnUI. Created, Deleted and Changed
     * carry the affected item, while BatchChanged carries nothing, so a listener must reload
     * whatever it shows.
     */
    public interface CountItemObserver {
        void onCountItemCreated(CountItem data);

        void onCountItemDeleted(CountItem data);

        void onCountItemChanged(CountItem data);

        void onCountItemBatchChanged();
    }

    public void addCountItemObserver(CountItemObserver observer) {
        mCountItemObservers.add(observer);
    }

    public void removeCountItemObserver(CountItemObserver observer) {
        mCountItemObservers.remove(observer);
    }

    private void notifyCountItemCreated(CountItem data) {
        Dispatcher.getInstance().exeOnUI(new Runnable() {
            @Override
            public void run() {
                // The set is copied into an array inside the UI task before looping, so an
                // observer may add or remove observers from its callback without disturbing the
                // loop in progress.
                CountItemObserver[] observers = mCountItemObservers.toArray(new CountItemObserver[0]);
                for (CountItemObserver observer : observers) {
                    observer.onCountItemCreated(data);
                }
            }
        });
    }

    private void notifyCountItemDeleted(CountItem data) {
        Dispatcher.getInstance().exeOnUI(new Runnable() {
            @Override
            public void run() {
                CountItemObserver[] observers = mCountItemObservers.toArray(new CountItemObserver[0]);
                for (CountItemObserver observer : observers) {
                    observer.onCountItemDeleted(data);
                }
            }
        });
    }

    private void notifyCountItemChanged(CountItem data) {
        Dispatcher.getInstance().exeOnUI(new Runnable() {
            @Override
            public void run() {
                CountItemObserver[] observers = mCountItemObservers.toArray(new CountItemObserver[0]);
                for (CountItemObserver observer : observers) {
                    observer.onCountItemChanged(data);
                }
            }
        });
    }

    private void notifyCountItemBatchChanged() {
        Dispatcher.getInstance().exeOnUI(new Runnable() {
            @Override
            public void run() {
                CountItemObserver[] observers = mCountItemObservers.toArray(new CountItemObserver[0]);
                for (CountItemObserver observer : observers) {
                    observer.onCountItemBatchChanged();
                }
            }
        });
    }


    /**
     * Re-reads the row after a write, so observers receive the stored values rather than the
     * caller's inputs. The read runs on the IO thread, and only the delivery hops to the UI
     * thread.
     */
    private void notifyCountItemChanged(int countItemId) {
        notifyCountItemChanged(mCounterDAO.getCountItem(countItemId));
    }

    /**
     * Creates an item from the user's default settings. Unset preferences fall back to initial
     * value 0, step 1, color index -1 and feedback 0.
     */
    public void create(Context context, String title, Action<CountItem> action) {
        int initialValue = SPUtils.getInt(context, APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_INITIAL_VALUE, 0);
        int step = SPUtils.getInt(context, APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_STEP, 1);
        int colorIndex = SPUtils.getInt(context, APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_COLOR_INDEX, -1);
        int feedback = SPUtils.getInt(context, APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_FEEDBACK, 0);
        // -1 means no default color is set, so pick a random one
        if (colorIndex == -1) {
            // nextInt(n) yields 0 to n-1, so with 8 colors the index lands in 0 to 7 and is always
            // a valid position in COUNT_ITEM_BG_COLORS.
            colorIndex = new Random().nextInt(APP.COUNT_ITEM_BG_COLORS.length);
        }
        create(title, initialValue, step, colorIndex, feedback, action);
    }

    public void create(final String title, final int count, final int step, final int colorIndex, final int feedback, final Action<CountItem> action) {
        Dispatcher.getInstance().exeOnIO(new Runnable() {
            @Override
            public void run() {
                // insert returns the new row id, which is used to read back the full stored item
                // rather than building one from the arguments.
                int id = mCounterDAO.insert(title, count, step, colorIndex, feedback);
                CountItem countItem = mCounterDAO.getCountItem(id);
                // Observers are notified before the action runs, and both receive the same
                // CountItem object.
                notifyCountItemCreated(countItem);
                if (action != null) {
                    action.onAction(countItem);
                }
            }
        });

    }

    public void delete(final int countItemId, final Action<CountItem> action) {
        Dispatcher.getInstance().exeOnIO(new Runnable() {
            @Override
            public void run() {
                // The item is read before its row is deleted, because afterwards the lookup would
                // have nothing to return, and observers need the item's id to find it in their
                // lists.
                CountItem countItem = mCounterDAO.getCountItem(countItemId);
                mCounterDAO.delete(countItemId);
                notifyCountItemDeleted(countItem);
                if (action != null) {
                    action.onAction(countItem);
                }
            }
        });
    }

    /**
     * Read-only: no observer is notified, and the action is called on the IO thread.
     */
    public void getCountItem(final int countItemId, final Action<CountItem> action) {
        Dispatcher.getInstance().exeOnIO(new Runnable() {
            @Override
            public void run() {
                CountItem countItem = mCounterDAO.getCountItem(countItemId);
                if (action != null) {
                    action.onAction(countItem);
                }
            }
        });
    }

    public void getCountItems(final Action<List<CountItem>> action) {
        Dispatcher.getInstance().exeOnIO(new Runnable() {
            @Override
            public void run() {
                List<CountItem> countItems = mCounterDAO.getCountItems();
                if (action != null) {
                    action.onAction(countItems);
                }
            }
        });
    }

    public void getCountItemsOrderBySortOrderAndCreateTime(final Action<List<CountItem>> action) {
        Dispatcher.getInstance().exeOnIO(new Runnable() {
            @Override
            public void run() {
                List<CountItem> countItems = mCounterDAO.getCountItemsOrderBySortOrderAndCreateTime();
                if (action != null) {
                    action.onAction(countItems);
                }
            }
        });
    }

    public void getCountItemsOrderByTitle(final boolean isAsc, final Action<List<CountItem>> action) {
        Dispatcher.getInstance().exeOnIO(new Runnable() {
            @Override
            public void run() {
                List<CountItem> countItems = mCounterDAO.getCountItemsOrderByTitle(isAsc);
                if (action != null) {
                    action.onAction(countItems);
                }
            }
        });
    }

    /**
     * Writes an absolute value; callers compute count plus or minus step themselves, as
     * MainActivity's onPlus and onMinus do.
     */
    public void setCount(final int countItemId, final int count, final Action<Void> action) {
        Dispatcher.getInstance().exeOnIO(new Runnable() {
            @Override
            public void run() {
                mCounterDAO.setCount(countItemId, count);
                notifyCountItemChanged(countItemId);
                if (action != null) {
                    action.onAction(null);
                }
            }
        });
    }

    public void setCountToAll(final int count, final Action<Void> action) {
        Dispatcher.getInstance().exeOnIO(new Runnable() {
            @Override
            public void run() {
                // Every row changes at once, so a single batch notification takes the place of
                // per-item events.
                mCounterDAO.setCountToAll(count);
                notifyCountItemBatchChanged();
                if (action != null) {
                    action.onAction(null);
                }
            }
        });
    }

    public void setStep(final int countItemId, final int step, final Action<Void> action) {
        Dispatcher.getInstance().exeOnIO(new Runnable() {
            @Override
            public void run() {
                mCounterDAO.setStep(countItemId, step);
                notifyCountItemChanged(countItemId);
                if (action != null) {
                    action.onAction(null);
                }
            }
        });
    }

    public void setColorIndex(final int countItemId, final int colorIndex, final Action<Void> action) {
        Dispatcher.getInstance().exeOnIO(new Runnable() {
            @Override
            public void run() {
                mCounterDAO.setColorIndex(countItemId, colorIndex);
                notifyCountItemChanged(countItemId);
                if (action != null) {
                    action.onAction(null);
                }
            }
        });
    }

    public void setTitle(final int countItemId, final String title, final Action<Void> action) {
        Dispatcher.getInstance().exeOnIO(new Runnable() {
            @Override
            public void run() {
                // A null title is stored as an empty string.
                mCounterDAO.setTitle(countItemId, title != null ? title : "");
                notifyCountItemChanged(countItemId);
                if (action != null) {
                    action.onAction(null);
                }
            }
        });
    }

    public void setSortOrder(final int countItemId, final int sortOrder, final Action<Void> action) {
        Dispatcher.getInstance().exeOnIO(new Runnable() {
            @Override
            public void run() {
                mCounterDAO.setSortOrder(countItemId, sortOrder);
                // Changing one item's sort order moves it relative to the others, so listeners get
                // a batch change and reload the ordered list instead of patching one row.
                notifyCountItemBatchChanged();
                if (action != null) {
                    action.onAction(null);
                }
            }
        });
    }

    public void setFeedback(final int countItemId, final int feedback, final Action<Void> action) {
        Dispatcher.getInstance().exeOnIO(new Runnable() {
            @Override
            public void run() {
                mCounterDAO.setFeedback(countItemId, feedback);
                notifyCountItemChanged(countItemId);
                if (action != null) {
                    action.onAction(null);
                }
            }
        });
    }


    /**
     * Lazy holder: INSTANCE is created when Holder is first initialized, which happens on the
     * first getInstance() call.
     */
    private static class Holder {
        private static final CounterManager INSTANCE = new CounterManager();
    }

}
