/*
 * Screen for reordering count items. It loads them from CounterManager and shows them in a
 * RecyclerView whose ItemTouchHelper callback comes from the adapter. It also offers ten one-tap
 * sorts by title, creation time, update time, count or step, and a sort only rearranges the
 * adapter's list in memory. The order is written back only when leaving through the title bar's
 * back icon or the back key. At that point save gives each item its list position as sortOrder and
 * passes it to CounterManager.
 */
package com.velnovel;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovel.widget.ListDialogBuilder;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SortActivity extends BaseActivity {
    /**
     * Shared by the sort dialog, the touch helper and save, so the order that gets saved is
     * whatever this adapter's list holds at exit.
     */
    private CountItemSortRvAdapter mCountItemSortRvAdapter;// 计数件排序列表适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sort);

        initView();

        // Runs after initView so the adapter already exists when the loaded items arrive.
        updateRv();

    }

    @Override
    public void onBackPressed() {
        // Saves before super handles the key, since super finishes the activity in the default
        // case; the new order is stored before leaving.
        back();
        super.onBackPressed();
    }

    private void initView() {
        initTitleBar();
        initRv();
        initOperationBar();
    }

    private void initTitleBar() {
        findViewById(R.id.titleBarLeftIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same save-then-finish order as the back key, because finish alone skips
                // onBackPressed and would drop the new order.
                back();
                finish();
            }
        });
    }

    private void initOperationBar() {
        findViewById(R.id.sortIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Array positions are the switch cases below: even positions sort ascending and
                // odd ones descending, pairing title, creation time, update time, count and step.
                String[] sorts = new String[]{
                        getString(R.string.sort_by_title_asc),
                        getString(R.string.sort_by_title_desc),
                        getString(R.string.sort_by_create_time_asc),
                        getString(R.string.sort_by_create_time_desc),
                        getString(R.string.sort_by_update_time_asc),
                        getString(R.string.sort_by_update_time_desc),
                        getString(R.string.sort_by_count_asc),
                        getString(R.string.sort_by_count_desc),
                        getString(R.string.sort_by_step_asc),
                        getString(R.string.sort_by_step_desc),
                };
                new ListDialogBuilder(v.getContext())
                        .title(getString(R.string.sort))
                        .items(sorts)
                        .onItemsClickedListener(new ListDialogBuilder.OnItemClickedListener() {
                            @Override
                            public void onItemClicked(int position) {
                                // Each case sorts the list returned by getData in place and then
                                // calls notifyDataSetChanged, so the screen shows the new order
                                // only if the adapter draws from that same list. Descending cases
                                // negate the ascending comparison, so counts 3, 7, 5 become 7, 5,
                                // 3.
                                switch (position) {
                                    case 0: {
                                        // 按照标题升序
                                        mCountItemSortRvAdapter.getData().sort(new Comparator<CountItem>() {
                                            @Override
                                            public int compare(CountItem o1, CountItem o2) {
                                                // A Collator for Locale.CHINA orders titles by that
                                                // locale's collation rules rather than by raw char
                                                // codes; a new instance is fetched for every
                                                // comparison.
                                                return Collator.getInstance(Locale.CHINA).compare(o1.title, o2.title);
                                            }
                                        });
                                        // A full sort can move any row, so every row is redrawn
                                        // rather than individual moves being reported.
                                        mCountItemSortRvAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    case 1: {
                                        // 按照标题降序
                                        mCountItemSortRvAdapter.getData().sort(new Comparator<CountItem>() {
                                            @Override
                                            public int compare(CountItem o1, CountItem o2) {
                                                return -Collator.getInstance(Locale.CHINA).compare(o1.title, o2.title);
                                            }
                                        });
                                        mCountItemSortRvAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    case 2: {
                                        // 按照创建时间升序
                                        mCountItemSortRvAdapter.getData().sort(new Comparator<CountItem>() {
                                            @Override
                                            public int compare(CountItem o1, CountItem o2) {
                                                return Long.compare(o1.createTime, o2.createTime);
                                            }
                                        });
                                        mCountItemSortRvAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    case 3: {
                                        // 按照创建时间降序
                                        mCountItemSortRvAdapter.getData().sort(new Comparator<CountItem>() {
                                            @Override
                                            public int compare(CountItem o1, CountItem o2) {
                                                // Long.compare returns only -1, 0 or 1, so negating
                                                // it cannot overflow.
                                                return -Long.compare(o1.createTime, o2.createTime);
                                            }
                                        });
                                        mCountItemSortRvAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    case 4: {
                                        // 按照更新时间升序
                                        mCountItemSortRvAdapter.getData().sort(new Comparator<CountItem>() {
                                            @Override
                                            public int compare(CountItem o1, CountItem o2) {
                                                return Long.compare(o1.updateTime, o2.updateTime);
                                            }
                                        });
                                        mCountItemSortRvAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    case 5: {
                                        // 按照更新时间降序
                                        mCountItemSortRvAdapter.getData().sort(new Comparator<CountItem>() {
                                            @Override
                                            public int compare(CountItem o1, CountItem o2) {
                                                return -Long.compare(o1.updateTime, o2.updateTime);
                                            }
                                        });
                                        mCountItemSortRvAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    case 6: {
                                        // 按照计数升序
                                        mCountItemSortRvAdapter.getData().sort(new Comparator<CountItem>() {
                                            @Override
                                            public int compare(CountItem o1, CountItem o2) {
                                                return Integer.compare(o1.count, o2.count);
                                            }
                                        });
                                        mCountItemSortRvAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    case 7: {
                                        // 按照计数降序
                                        mCountItemSortRvAdapter.getData().sort(new Comparator<CountItem>() {
                                            @Override
                                            public int compare(CountItem o1, CountItem o2) {
                                                return -Integer.compare(o1.count, o2.count);
                                            }
                                        });
                                        mCountItemSortRvAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    case 8: {
                                        // 按照计步升序
                                        mCountItemSortRvAdapter.getData().sort(new Comparator<CountItem>() {
                                            @Override
                                            public int compare(CountItem o1, CountItem o2) {
                                                return Integer.compare(o1.step, o2.step);
                                            }
                                        });
                                        mCountItemSortRvAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    case 9: {
                                        // 按照计步降序
                                        mCountItemSortRvAdapter.getData().sort(new Comparator<CountItem>() {
                                            @Override
                                            public int compare(CountItem o1, CountItem o2) {
                                                return -Integer.compare(o1.step, o2.step);
                                            }
                                        });
                                        mCountItemSortRvAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    // Positions outside 0 to 9 leave the list untouched.
                                    default:
                                        break;
                                }
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Vertical list. The touch helper is built from the adapter's own callback class around this
     * adapter, so any row moves it makes land in the same list that save reads.
     */
    private void initRv() {
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        mCountItemSortRvAdapter = new CountItemSortRvAdapter();
        rv.setAdapter(mCountItemSortRvAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new CountItemSortRvAdapter.CountItemSortRvItemTouchHelperCallback(mCountItemSortRvAdapter));
        itemTouchHelper.attachToRecyclerView(rv);
    }

    /**
     * The list passed to the Action callback replaces the adapter's data; CounterManager decides
     * its starting order.
     */
    private void updateRv() {
        CounterManager.getInstance().getCountItemsOrderBySortOrderAndCreateTime(new Action<List<CountItem>>() {
            @Override
            public void onAction(List<CountItem> countItems) {
                mCountItemSortRvAdapter.setData(countItems);
            }
        });
    }

    /**
     * Leaving the screen is the only point at which the order is saved.
     */
    private void back() {
        save();
    }

    private void save() {
        // Positions become sortOrder: the first row gets 0, the next 1 and so on, so the stored
        // order matches the displayed one. Each item is updated in memory and through
        // CounterManager with a null callback, so nothing here waits for the writes.
        for (int i = 0; i < mCountItemSortRvAdapter.getData().size(); i++) {
            CountItem countItem = mCountItemSortRvAdapter.getData().get(i);
            countItem.sortOrder = i;
            CounterManager.getInstance().setSortOrder(countItem.id, countItem.sortOrder, null);
        }
    }
}
