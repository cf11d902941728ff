/*
 * Main screen listing all counters in a RecyclerView, with buttons to add a counter, reset all
 * counts to zero, open sorting and open settings. Every write goes through CounterManager. Rows
 * are not inserted, replaced or removed at write time; instead the screen waits for the
 * CountItemObserver callbacks it registers in onCreate and removes in onDestroy. Single-item
 * events patch the adapter in place by item id, and a batch event reloads the whole list sorted by
 * sort order and create time. Plus and minus taps write the new count, give optional vibration and
 * flash feedback, and log tracking events.
 */
package com.velnovel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.velnovel.common.Dispatcher;
import com.velnovel.common.Utils;
import com.velnovel.util.TrackEventManager;
import com.velnovel.widget.ListDialogBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements CounterManager.CountItemObserver {

    public static void start(Activity context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    private RecyclerView mRv;
    private CountItemRvAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views are set up before initData, so mAdapter already exists when the asynchronous load
        // delivers its list.
        initView();
        initData();
        // Registered here and removed in onDestroy, so this activity receives change events for
        // its whole lifetime, including while another screen is on top.
        CounterManager.getInstance().addCountItemObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CounterManager.getInstance().removeCountItemObserver(this);
    }

    private void initView() {
        initTitleBar();
        initAddView();
        initResetAllToZeroView();
        initSortView();
        initRv();
    }


    private void initTitleBar() {
        findViewById(R.id.settingsIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.open(MainActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initAddView() {
        findViewById(R.id.addCountItemIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_input, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(v.getContext())
                        .setView(dialogView)
                        .create();
                // An empty BitmapDrawable replaces the default dialog window background, so only
                // the inflated layout's own look shows.
                alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                // The keyboard is requested in onShow, once the dialog window exists, so the input
                // field can take focus.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        EditText editText = dialogView.findViewById(R.id.dialogInputEt);
                        Utils.showKeyBoard(editText);
                    }
                });
                alertDialog.show();

                ((TextView) dialogView.findViewById(R.id.dialogTitleTv))
                        .setText(R.string.title);
                dialogView.findViewById(R.id.dialogCancelTv)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                dialogView.findViewById(R.id.dialogConfirmTv)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText editText = dialogView.findViewById(R.id.dialogInputEt);
                                final String title = editText.getText().toString();
                                // An empty title puts an error on the field and returns without
                                // dismissing, so the user can correct it.
                                if (TextUtils.isEmpty(title)) {
                                    editText.setError(getString(R.string.can_not_be_empty));
                                    return;
                                }
                                alertDialog.dismiss();
                                // No action is passed, because the new row reaches the list
                                // through onCountItemCreated.
                                CounterManager.getInstance().create(MainActivity.this, title, null);
                                Map<String, Object> params = new HashMap<>();
                                params.put("COUNT_ITEM_TITLE", title);
                                TrackEventManager.getInstance().track("MAIN_ADD_COUNT_ITEM_SUCCESS", params);
                            }
                        });

                // Logged each time the dialog opens, whether or not a counter is then created.
                TrackEventManager.getInstance().track("MAIN_ADD_COUNT_ITEM_CLICKED");
            }
        });
    }

    private void initResetAllToZeroView() {
        findViewById(R.id.resetAllToZeroIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_confirm, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(v.getContext())
                        .setView(dialogView).show();
                alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                ((TextView) dialogView.findViewById(R.id.dialogTitleTv))
                        .setText(R.string.reset_all_item_to_zero);
                // The confirm layout's body text is hidden, so the title alone carries the
                // question.
                dialogView.findViewById(R.id.dialogContentTv)
                        .setVisibility(View.GONE);
                dialogView.findViewById(R.id.dialogCancelTv)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                dialogView.findViewById(R.id.dialogConfirmTv)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                // Resetting every count triggers onCountItemBatchChanged, which
                                // reloads the list.
                                CounterManager.getInstance().setCountToAll(0, null);
                                TrackEventManager.getInstance().track("MAIN_RESET_ALL_TO_ZERO_CLICKED");
                            }
                        });

            }
        });
    }

    private void initSortView() {
        findViewById(R.id.sortIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SortActivity.class));
                TrackEventManager.getInstance().track("MAIN_SORT_CLICKED");
            }
        });
    }

    private void initRv() {
        mRv = findViewById(R.id.rv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRv.setLayoutManager(layoutManager);
        mAdapter = new CountItemRvAdapter();
        mRv.setAdapter(mAdapter);
        mAdapter.setListener(new CountItemRvAdapter.CountItemListener() {
            @Override
            public void onItemClicked(CountItem data) {
                CountItemDetailActivity.open(MainActivity.this, data.id);
            }

            @Override
            public boolean onItemLongClicked(CountItem data) {
                // Returning true consumes the long click, so no ordinary click follows it.
                showCountItemActionDialog(MainActivity.this, data.id);
                return true;
            }

            @Override
            public void onPlus(CountItem countItem) {
                // The new value is computed from the row's item; with count 5 and step 2, this
                // writes 7.
                CounterManager.getInstance().setCount(countItem.id, countItem.count + countItem.step, null);
                // The item animator is shared by the whole list. It is set per tap so that the
                // coming notifyItemChanged cross-fades the row only for items with flash feedback
                // and redraws it without animation otherwise.
                if (mRv != null && mRv.getItemAnimator() != null) {
                    ((SimpleItemAnimator) mRv.getItemAnimator()).setSupportsChangeAnimations(countItem.isFlashFeedbackEnable());
                }
                if (countItem.isVibrateFeedbackEnable()) {
                    // Pattern {0, 80} means no delay, then 80 ms of vibration; a repeat index of
                    // -1 plays it once.
                    long pattern[] = {0, 80};
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(pattern, -1);
                }
                // Tracking records the values from before this tap, for example count 5 rather
                // than 7.
                Map<String, Object> params = new HashMap<>();
                params.put("COUNT_ITEM_TITLE", countItem.title);
                params.put("COUNT_ITEM_COUNT", countItem.count);
                params.put("COUNT_ITEM_STEP", countItem.step);
                TrackEventManager.getInstance().track("MAIN_PLUS_CLICKED", params);
                // The row's item takes the new count at once, so a second tap before the refresh
                // arrives counts on from it.
                countItem.count += countItem.step;
            }

            @Override
            public void onMinus(CountItem countItem) {
                // Mirror of onPlus: count 5 with step 2 writes 3, and the local item drops to 3
                // after tracking.
                CounterManager.getInstance().setCount(countItem.id, countItem.count - countItem.step, null);
                if (mRv != null && mRv.getItemAnimator() != null) {
                    ((SimpleItemAnimator) mRv.getItemAnimator()).setSupportsChangeAnimations(countItem.isFlashFeedbackEnable());
                }
                if (countItem.isVibrateFeedbackEnable()) {
                    long pattern[] = {0, 80};
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(pattern, -1);
                }
                Map<String, Object> params = new HashMap<>();
                params.put("COUNT_ITEM_TITLE", countItem.title);
                params.put("COUNT_ITEM_COUNT", countItem.count);
                params.put("COUNT_ITEM_STEP", countItem.step);
                TrackEventManager.getInstance().track("MAIN_MINUS_CLICKED", params);
                countItem.count -= countItem.step;
            }
        });
    }

    private void initData() {
        // Loads the list ordered by sort order and create time and hands it to the adapter whole,
        // replacing what it held.
        CounterManager.getInstance().getCountItemsOrderBySortOrderAndCreateTime(new Action<List<CountItem>>() {
            @Override
            public void onAction(List<CountItem> data) {
                mAdapter.setData(data);
            }
        });
    }

    @Override
    public void onCountItemCreated(CountItem data) {
        // New items go to the top, and the list scrolls there so the counter just added is
        // visible.
        mAdapter.getData().add(0, data);
        mAdapter.notifyItemInserted(0);
        mRv.scrollToPosition(0);
    }

    @Override
    public void onCountItemChanged(CountItem data) {
        // Items are matched by id, and a negative position means the item is not in the loaded
        // list, so the event is ignored.
        int position = mAdapter.findDataPosition(data.id);
        if (position < 0) {
            return;
        }
        // The entry is replaced with the freshly read item, which also overwrites the local count
        // that the plus and minus handlers advanced.
        mAdapter.getData().set(position, data);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void onCountItemDeleted(CountItem data) {
        // Same id lookup as onCountItemChanged; the removal is animated through notifyItemRemoved.
        int position = mAdapter.findDataPosition(data.id);
        if (position < 0) {
            return;
        }
        mAdapter.getData().remove(position);
        mAdapter.notifyItemRemoved(position);
    }

    @Override
    public void onCountItemBatchChanged() {
        // Batch events carry no item, so the whole sorted list is fetched again.
        initData();
    }

    private void showCountItemActionDialog(final Context context, final int countItemId) {
        // The item is fetched fresh to title the dialog. The Action runs on the IO thread, so
        // building the dialog is posted back to the UI thread.
        CounterManager.getInstance().getCountItem(countItemId, new Action<CountItem>() {
            @Override
            public void onAction(final CountItem data) {
                Dispatcher.getInstance().exeOnUI(new Runnable() {
                    @Override
                    public void run() {
                        new ListDialogBuilder(context)
                                .title(data.title)
                                .items(getString(R.string.reset_to_zero), getString(R.string.delete))
                                .onItemsClickedListener(new ListDialogBuilder.OnItemClickedListener() {
                                    @Override
                                    public void onItemClicked(int index) {
                                        // The index follows the order of items: 0 resets the count
                                        // to zero and 1 deletes. The list then updates through the
                                        // matching observer callback.
                                        if (index == 0) {
                                            CounterManager.getInstance().setCount(countItemId, 0, null);
                                        } else if (index == 1) {
                                            CounterManager.getInstance().delete(countItemId, null);
                                        }
                                    }
                                })
                                .create().show();
                    }
                });
            }
        });
    }

}
