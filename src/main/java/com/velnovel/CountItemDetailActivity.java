/*
 * Shows and edits one counter, chosen by the id passed in the launch intent. The screen reads the
 * item from CounterManager, shows its title, color, step, feedback mode and count, and sends each
 * edit back through a CounterManager setter keyed by that id. These edits cover title, step,
 * color, feedback, reset, delete, plus/minus and a typed count. The activity registers as an
 * observer once its views exist and unregisters in onDestroy; a notification for its id triggers a
 * fresh read, whose callback refreshes the cached mCountItem and then the views on the UI thread.
 * Plus and minus change the cached copy first so the number flips at once, and only then write the
 * new value.
 */
package com.velnovel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.velnovel.common.Dispatcher;
import com.velnovel.common.Utils;
import com.velnovel.widget.GridDialogBuilder;
import com.velnovel.widget.ListDialogBuilder;

import java.util.Locale;

/**
 * Acts as a CounterManager observer; every callback ignores items whose id differs from
 * mCountItemId.
 */
public class CountItemDetailActivity extends BaseActivity implements CounterManager.CountItemObserver {

    /**
     * Intent extra holding the int counter id; onCreate reads a missing extra as -1.
     */
    public static final String ARG_ID = "ARG_ID";
    /**
     * Fixed for the activity's life and passed to every CounterManager call except plus and minus,
     * which use mCountItem.id from the same lookup.
     */
    private int mCountItemId;
    /**
     * The flipper holds two count TextViews: mFlipperTvNow is the visible one, and mFlipperTvNext
     * is the hidden one that receives the next value. setCountView swaps them after each flip.
     */
    private ViewFlipper mCountViewFlipper;
    private TextView mFlipperTvNow;
    private TextView mFlipperTvNext;
    /**
     * Latest item delivered by getCountItem. It stays null until the first callback arrives, and
     * plus/minus do nothing while it is null.
     */
    private CountItem mCountItem;

    /**
     * The id must be a real counter id, because onCreate finishes at once on -1.
     */
    public static void open(Activity activity, int countItemId){
        Intent intent = new Intent(activity, CountItemDetailActivity.class);
        intent.putExtra(ARG_ID, countItemId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCountItemId = getIntent().getIntExtra(ARG_ID, -1);
        // Without an id the activity finishes before setting content, so no views are looked up
        // and no observer is registered.
        if(mCountItemId == -1){
            finish();
            return;
        }

        setContentView(R.layout.activity_count_item_detail);

        // initView runs before initData so the views, including the flipper fields set in
        // initViewFlipper, exist by the time the lookup callback reaches updateView; the observer
        // is added only after both.
        initView();
        initData();

        CounterManager.getInstance().addCountItemObserver(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops CounterManager from calling initData on a destroyed activity.
        CounterManager.getInstance().removeCountItemObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stores the delivered item before calling updateView. updateView posts to the UI thread
     * itself, so this callback may run on any thread.
     */
    private void initData() {
        CounterManager.getInstance().getCountItem(mCountItemId, new Action<CountItem>() {
            @Override
            public void onAction(CountItem countItem) {
                mCountItem = countItem;
                updateView(countItem);
            }
        });
    }

    private void initView() {
        initTitleBar();
        findViewById(R.id.titleTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title editor, built from the same dialog_input layout as the count editor
                // further down.
                View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_input, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).setView(dialogView).create();
                // An empty BitmapDrawable draws nothing, so the dialog window's default background
                // does not show around the inflated layout.
                alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                // The keyboard is requested only once the dialog is showing.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        EditText et = dialogView.findViewById(R.id.dialogInputEt);
                        Utils.showKeyBoard(et);
                    }
                });
                alertDialog.show();

                ((TextView)dialogView.findViewById(R.id.dialogTitleTv)).setText(R.string.title);
                // Prefills the field with a freshly read title instead of the cached mCountItem,
                // and puts the cursor at its end.
                CounterManager.getInstance().getCountItem(mCountItemId, new Action<CountItem>() {
                    @Override
                    public void onAction(CountItem countItem) {
                        EditText editText = dialogView.findViewById(R.id.dialogInputEt);
                        String title = String.valueOf(countItem.title);
                        editText.setText(title);
                        editText.setSelection(title.length());
                    }
                });
                dialogView.findViewById(R.id.dialogCancelTv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.dialogConfirmTv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = dialogView.findViewById(R.id.dialogInputEt);
                        String text = editText.getText().toString();
                        // Empty input keeps the dialog open with an inline error; a title made
                        // only of spaces passes this check.
                        if(TextUtils.isEmpty(text)){
                            editText.setError(getString(R.string.can_not_be_empty));
                            return;
                        }

                        alertDialog.dismiss();

                        // No callback is passed, so this screen only shows the new title when an
                        // observer callback for this id triggers initData.
                        CounterManager.getInstance().setTitle(mCountItemId, text, null);
                    }
                });
            }
        });
        findViewById(R.id.stepLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers steps 1 to 10. The position is zero-based, so position 0 sets step 1 and
                // position 9 sets step 10.
                new ListDialogBuilder(v.getContext())
                        .title(getString(R.string.step))
                        .items("1", "2", "3", "4", "5", "6", "7", "8", "9", "10")
                        .onItemsClickedListener(new ListDialogBuilder.OnItemClickedListener() {
                            @Override
                            public void onItemClicked(int position) {
                                CounterManager.getInstance().setStep(mCountItemId, position + 1, null);
                            }
                        })
                        .create().show();
            }
        });
        findViewById(R.id.colorLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen position is stored unchanged as colorIndex, which updateView and the
                // list adapter both use to index APP.COUNT_ITEM_BG_COLORS, the same array that
                // supplies these icons.
                new GridDialogBuilder(v.getContext())
                        .title(getString(R.string.color))
                        .icons(APP.COUNT_ITEM_BG_COLORS)
                        .items("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16")
                        .onItemsClickedListener(new GridDialogBuilder.OnItemClickedListener() {
                            @Override
                            public void onItemClicked(int position) {
                                CounterManager.getInstance().setColorIndex(mCountItemId, position, null);
                            }
                        })
                        .create().show();
            }
        });
        findViewById(R.id.operationFeedbackLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item order defines the stored codes: 0 not set, 1 vibrate, 2 flash, 3 both,
                // which is the decoding updateView uses.
                new ListDialogBuilder(v.getContext())
                        .title(getString(R.string.operation_feedback))
                        .items(getString(R.string.not_set),
                                getString(R.string.vibrate),
                                getString(R.string.flash),
                                getString(R.string.vibrate) + "+" + getString(R.string.flash))
                        .onItemsClickedListener(new ListDialogBuilder.OnItemClickedListener() {
                            @Override
                            public void onItemClicked(int i) {
                                CounterManager.getInstance().setFeedback(mCountItemId, i, null);
                            }
                        })
                        .create().show();
            }
        });
        findViewById(R.id.resetToZeroLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset confirmation uses the framework AlertDialog. Builder.show() displays it
                // immediately, and the title is filled in afterwards; the content line is hidden.
                View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_confirm, null);
                final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(v.getContext())
                        .setView(dialogView)
                        .show();
                alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                ((TextView)dialogView.findViewById(R.id.dialogTitleTv)).setText(String.format("%s%s", getString(R.string.reset_to_zero), getString(R.string.question_mark)));
                dialogView.findViewById(R.id.dialogContentTv).setVisibility(View.GONE);
                dialogView.findViewById(R.id.dialogCancelTv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.dialogConfirmTv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Reset goes through the same setCount path as other count edits, so
                        // observers see it as an ordinary change.
                        CounterManager.getInstance().setCount(mCountItemId, 0, null);
                    }
                });
            }
        });
        findViewById(R.id.deleteLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_confirm, null);
                final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(v.getContext())
                        .setView(dialogView)
                        .show();
                alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                ((TextView)dialogView.findViewById(R.id.dialogTitleTv)).setText(String.format("%s%s", getString(R.string.delete), getString(R.string.question_mark)));
                dialogView.findViewById(R.id.dialogContentTv).setVisibility(View.GONE);
                dialogView.findViewById(R.id.dialogCancelTv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.dialogConfirmTv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // The activity finishes right after the delete request without waiting for
                        // its outcome.
                        CounterManager.getInstance().delete(mCountItemId, null);

                        finish();
                    }
                });
            }
        });

        TextView minus = findViewById(R.id.minusTv);
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCountItem == null){
                    return;
                }
                // A decrement slides the new number in from the top and the old one out at the
                // bottom.
                mCountViewFlipper.setInAnimation(v.getContext(), R.anim.anim_slide_in_top);
                mCountViewFlipper.setOutAnimation(v.getContext(), R.anim.anim_slide_out_bottom);
                // The new value comes from the cached item, e.g. count 5 with step 3 gives 2.
                // Unlike manual entry, no ±1000 bound is applied here. The cache takes it at once,
                // so a second tap before the refresh arrives counts on from it.
                int count = mCountItem.count - mCountItem.step;
                mCountItem.count = count;
                setCountView(count);
                CounterManager.getInstance().setCount(mCountItem.id, count, null);
            }
        });
        TextView plus = findViewById(R.id.plusTv);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCountItem == null){
                    return;
                }
                // Mirror of the minus handler with the slide reversed; count 5 with step 3 gives
                // 8.
                mCountViewFlipper.setInAnimation(v.getContext(), R.anim.anim_slide_in_bottom);
                mCountViewFlipper.setOutAnimation(v.getContext(), R.anim.anim_slide_out_top);
                int count = mCountItem.count + mCountItem.step;
                mCountItem.count = count;
                setCountView(count);
                CounterManager.getInstance().setCount(mCountItem.id, count, null);
            }
        });

        initViewFlipper();
    }

    private void initTitleBar() {
        findViewById(R.id.titleBarLeftIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * countTv1 is taken as the visible child and countTv2 as the hidden one; setCountView relies
     * on this pairing.
     */
    private void initViewFlipper() {
        mCountViewFlipper = findViewById(R.id.countViewFlipper);
        mFlipperTvNow = findViewById(R.id.countTv1);
        mFlipperTvNext = findViewById(R.id.countTv2);
        mCountViewFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the number opens a count editor that shares its layout and keyboard
                // handling with the title editor.
                View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_input, null);
                final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(v.getContext()).setView(dialogView).create();
                alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        EditText et = dialogView.findViewById(R.id.dialogInputEt);
                        Utils.showKeyBoard(et);
                    }
                });
                alertDialog.show();

                ((TextView)dialogView.findViewById(R.id.dialogTitleTv)).setText(R.string.count);
                dialogView.findViewById(R.id.dialogCancelTv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                final EditText dialogInputEt = dialogView.findViewById(R.id.dialogInputEt);

                // signed integer input
                dialogInputEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

                // Prefills the field with the stored count and puts the cursor at its end.
                CounterManager.getInstance().getCountItem(mCountItemId, new Action<CountItem>() {
                    @Override
                    public void onAction(CountItem countItem) {
                        String count = String.valueOf(countItem.count);
                        dialogInputEt.setText(count);
                        dialogInputEt.setSelection(count.length());
                    }
                });
                dialogView.findViewById(R.id.dialogConfirmTv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = dialogView.findViewById(R.id.dialogInputEt);
                        String text = editText.getText().toString();
                        if(TextUtils.isEmpty(text)){
                            editText.setError(getString(R.string.can_not_be_empty));
                            return;
                        }
                        // parseInt rejects anything that is not a whole number within int range,
                        // such as "12a", a lone "-" (which signed input allows) or "99999999999".
                        // Each of these keeps the dialog open with an error.
                        boolean isNumber = true;
                        int integerValue = -1;
                        try {
                            integerValue= Integer.parseInt(text);
                        }catch (Exception e){
                            isNumber = false;
                            e.printStackTrace();
                        }
                        if(!isNumber){
                            editText.setError(getString(R.string.only_digits_allowed));
                            return;
                        }

                        // Accepts only -1000 through 1000 inclusive: "1000" passes and "-1001" is
                        // rejected.
                        if(integerValue > 1000 ||  integerValue < -1000){
                            editText.setError(getString(R.string.out_of_range));
                            return;
                        }

                        alertDialog.dismiss();

                        // Unlike plus and minus, this changes neither mCountItem nor the flipper;
                        // the display follows only when a reload reaches updateView.
                        CounterManager.getInstance().setCount(mCountItemId, integerValue, null);
                    }
                });
            }
        });
    }

    /**
     * Writes the value into the hidden view, flips to it, then swaps the references so
     * mFlipperTvNow again names the visible view. Example: tv1 shows 5 and the caller passes 2.
     * tv2 gets 2 and is shown, then Now points to tv2 and Next to tv1. Without the swap, the next
     * tap would write into the visible view before the flip.
     */
    private void setCountView(int count) {
        mFlipperTvNext.setText(String.valueOf(count));
        mCountViewFlipper.showNext();
        TextView temp = mFlipperTvNow;
        mFlipperTvNow = mFlipperTvNext;
        mFlipperTvNext = temp;
    }

    private void updateView(CountItem data){
        // The work is posted through Dispatcher so views are touched on the UI thread; a null item
        // leaves the screen unchanged.
        Dispatcher.getInstance().exeOnUI(new Runnable() {
            @Override
            public void run() {
                if(data == null){
                    return;
                }

                TextView titleTv = findViewById(R.id.titleTv);
                TextView colorTv = findViewById(R.id.colorTv);
                TextView stepTv = findViewById(R.id.stepTv);
                TextView feedbackTv = findViewById(R.id.operationFeedbackTv);

                TextView minusTv = findViewById(R.id.minusTv);
                TextView plusTv = findViewById(R.id.plusTv);


                titleTv.setText(data.title);
                Drawable background = titleTv.getBackground();
                // Tints the background only when it is a GradientDrawable; colorIndex must be a
                // valid index into APP.COUNT_ITEM_BG_COLORS.
                if(background instanceof GradientDrawable){
                    ((GradientDrawable)background).setColor(titleTv.getContext().getColor(APP.COUNT_ITEM_BG_COLORS[data.colorIndex]));
                }
                stepTv.setText(String.format(Locale.getDefault(), "%s %d", getString(R.string.step), data.step));

                String feedback;
                // Any code other than 1, 2 or 3 is shown as not set. The combined label here uses
                // a space, while the picker item uses "+".
                if(data.feedback == 1){
                    feedback = getString(R.string.vibrate);
                } else if (data.feedback == 2) {
                    feedback = getString(R.string.flash);
                } else if(data.feedback == 3){
                    feedback = getString(R.string.vibrate) + " " + getString(R.string.flash);
                } else{
                    feedback = getString(R.string.not_set);
                }
                feedbackTv.setText(String.format(Locale.getDefault(), "%s %s", getString(R.string.operation_feedback), feedback));

                // Sets the visible view directly with no flip, so a reload never animates.
                mFlipperTvNow.setText(String.valueOf(data.count));

                minusTv.setText(String.format(Locale.getDefault(), "-%d", data.step));
                plusTv.setText(String.format(Locale.getDefault(), "+%d", data.step));

                View countLayout = findViewById(R.id.countLayout);
                Drawable countLayoutBg = countLayout.getBackground();
                if(countLayoutBg instanceof GradientDrawable){
                    ((GradientDrawable)countLayoutBg).setColor(countLayout.getContext().getColor(APP.COUNT_ITEM_BG_COLORS[data.colorIndex]));
                }
            }
        });

    }

    /**
     * These three callbacks, for creation, change and deletion, all re-read the item when the id
     * matches.
     */
    @Override
    public void onCountItemCreated(CountItem countItem) {
        if(countItem.id != mCountItemId){
            return;
        }

        initData();
    }

    @Override
    public void onCountItemChanged(CountItem countItem) {
        if(countItem.id != mCountItemId){
            return;
        }

        initData();
    }

    @Override
    public void onCountItemDeleted(CountItem countItem) {
        if(countItem.id != mCountItemId){
            return;
        }

        initData();
    }

    @Override
    public void onCountItemBatchChanged() {
    }
}
