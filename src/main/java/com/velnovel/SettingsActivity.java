/*
 * Settings screen where the user picks the defaults for new count items: a background color or a
 * random choice, a step from 1 to 10, an operation feedback mode and an initial value. Each row
 * opens a dialog, and a choice is saved through SPUtils in the APP.SP_FILE_SETTINGS file under its
 * own key. updateView then re-reads all four keys and redraws the row labels. It runs once after
 * the listeners are wired in onCreate and again after every saved choice, so the stored
 * preferences are the only state the rows show.
 */
package com.velnovel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velnovel.common.SPUtils;
import com.velnovel.common.Utils;
import com.velnovel.widget.GridDialogBuilder;
import com.velnovel.widget.ListDialogBuilder;

import java.util.Arrays;
import java.util.Locale;

/**
 * Holds no fields of its own, so every value it displays is read back from preferences.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Starts this screen from the given activity with an explicit intent; no extras are passed.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Both steps look up views in the layout set just above, so they must come after
        // setContentView; listeners go first, then the rows are filled from stored values.
        initView();
        updateView();
    }

    private void initView() {
        initTitleBar();
        initOperationBar();
    }

    private void initTitleBar() {
        findViewById(R.id.titleBarLeftIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initOperationBar() {
        findViewById(R.id.colorLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 新增随机颜色
                int[] icons = Arrays.copyOf(APP.COUNT_ITEM_BG_COLORS, APP.COUNT_ITEM_BG_COLORS.length + 1);
                // The icon array is one slot longer than the color table, and that extra last slot
                // gets the dice icon; with n colors there are n+1 icons and the dice sits at index
                // n.
                icons[APP.COUNT_ITEM_BG_COLORS.length] = R.drawable.dice_ic;
                // Seventeen labels are given, ending in random, alongside the icon array built
                // above.
                new GridDialogBuilder(v.getContext())
                        .title(getString(R.string.default_color))
                        .icons(icons)
                        .items("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "random")
                        .onItemsClickedListener(new GridDialogBuilder.OnItemClickedListener() {
                            @Override
                            public void onItemClicked(int position) {
                                int color;
                                // Any position at or past the color table's length is the dice
                                // slot and is stored as -1. updateView treats -1 as random and
                                // shows the dice, and uses any other value directly as an index
                                // into APP.COUNT_ITEM_BG_COLORS.
                                if (position >= APP.COUNT_ITEM_BG_COLORS.length) {
                                    // 选中的是新增的表示随机颜色
                                    color = -1;
                                } else {
                                    color = position;
                                }
                                // The value is saved first and updateView then re-reads the key,
                                // so the row shows what was stored rather than the tapped
                                // position.
                                SPUtils.apply(SettingsActivity.this, APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_COLOR_INDEX, color);
                                updateView();
                            }
                        }).create().show();
            }
        });
        findViewById(R.id.stepLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ListDialogBuilder(v.getContext())
                        .title(getString(R.string.default_step))
                        .items("1", "2", "3", "4", "5", "6", "7", "8", "9", "10")
                        .onItemsClickedListener(new ListDialogBuilder.OnItemClickedListener() {
                            @Override
                            public void onItemClicked(int position) {
                                // Positions are zero-based, so one is added: "1" at position 0
                                // stores 1 and "10" at position 9 stores 10. This matches the step
                                // of 1 that updateView uses when nothing is stored.
                                SPUtils.apply(SettingsActivity.this, APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_STEP, position + 1);
                                updateView();
                            }
                        })
                        .create()
                        .show();
            }
        });

        findViewById(R.id.operationFeedbackLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four positions become the stored feedback code: 0 none, 1 vibrate, 2 flash,
                // 3 both. updateView decodes the same codes but joins both names with a space
                // instead of the plus shown here.
                new ListDialogBuilder(v.getContext())
                        .title(getString(R.string.operation_feedback))
                        .items(getString(R.string.not_set), getString(R.string.vibrate), getString(R.string.flash), getString(R.string.vibrate) + "+" + getString(R.string.flash))
                        .onItemsClickedListener(new ListDialogBuilder.OnItemClickedListener() {
                            @Override
                            public void onItemClicked(int position) {
                                SPUtils.apply(SettingsActivity.this, APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_FEEDBACK, position);
                                updateView();
                            }
                        })
                        .create()
                        .show();
            }
        });
        findViewById(R.id.initialValueLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated without a parent because the dialog supplies the container once setView
                // attaches it.
                View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_input, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(v.getContext())
                        .setView(dialogView)
                        .create();
                // An empty BitmapDrawable draws nothing, so the window's default dialog background
                // is replaced and only the inflated layout's own background shows.
                alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                // Show the keyboard for the input once the dialog is shown
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        EditText editText = dialogView.findViewById(R.id.dialogInputEt);
                        Utils.showKeyBoard(editText);
                    }
                });
                // The show listener above has to be registered before this call, or the keyboard
                // request would never run.
                alertDialog.show();

                TextView dialogTitleTv = dialogView.findViewById(R.id.dialogTitleTv);
                dialogTitleTv.setText(R.string.initial_value);
                TextView cancelTv = dialogView.findViewById(R.id.dialogCancelTv);
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                final EditText editText = dialogView.findViewById(R.id.dialogInputEt);
                // Limits the soft keyboard to digits; the text is still checked on confirm.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Prefilled with the stored initial value, or 0 if none has been saved.
                String initialValueStr = String.valueOf(SPUtils.getInt(SettingsActivity.this, APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_INITIAL_VALUE, 0));
                editText.setText(initialValueStr);
                // 设置光标位置
                editText.setSelection(initialValueStr.length());

                TextView confirmTv = dialogView.findViewById(R.id.dialogConfirmTv);
                confirmTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each failed check sets an error on the field and returns, leaving the
                        // dialog open for another try; only a value that passes every check
                        // dismisses it and gets saved.
                        String str = editText.getText().toString();
                        if (TextUtils.isEmpty(str)) {
                            editText.setError(getString(R.string.can_not_be_empty));
                            return;
                        }
                        // isDigitsOnly rejects a leading minus sign, so only non-negative strings
                        // get past this check.
                        if (!TextUtils.isDigitsOnly(str)) {
                            editText.setError(getString(R.string.only_digits_allowed));
                            return;
                        }
                        boolean isNumber = true;
                        int initialValue = -1;
                        // Digits alone can still overflow int: "99999999999" throws
                        // NumberFormatException, which is caught and reported as not a number.
                        try {
                            initialValue = Integer.parseInt(str);
                        } catch (Exception e) {
                            isNumber = false;
                            e.printStackTrace();
                        }
                        if (!isNumber) {
                            editText.setError(getString(R.string.only_digits_allowed));
                            return;
                        }
                        // Bounds are ±1000 inclusive; with negatives already rejected, "1000" is
                        // saved and "1001" reports out of range.
                        if (initialValue > 1000 || initialValue < -1000) {
                            editText.setError(getString(R.string.out_of_range));
                            return;
                        }
                        alertDialog.dismiss();
                        SPUtils.apply(SettingsActivity.this, APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_INITIAL_VALUE, initialValue);
                        updateView();
                    }
                });
            }
        });
        // Opens the about screen; nothing is stored.
        findViewById(R.id.aboutLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.start(SettingsActivity.this);
            }
        });
    }

    /**
     * Reads each setting with the defaults the dialogs rely on (color -1, step 1, feedback 0,
     * initial value 0) and writes them into the row views. Calling it again after a save is all
     * that is needed to refresh the screen.
     */
    private void updateView() {
        TextView colorTv = findViewById(R.id.colorTv);
        int color = SPUtils.getInt(this, APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_COLOR_INDEX, -1);
        colorTv.setText(R.string.default_color);
        ImageView colorIv = findViewById(R.id.colorIv);
        int colorImageRes;
        // The default -1 means random and shows the dice. Any other stored value must be a valid
        // index into APP.COUNT_ITEM_BG_COLORS, which the color dialog keeps by only storing
        // positions below its length.
        if (color == -1) {
            colorImageRes = R.drawable.dice_ic;
        } else {
            colorImageRes = APP.COUNT_ITEM_BG_COLORS[color];
        }
        colorIv.setImageResource(colorImageRes);
        TextView stepTv = findViewById(R.id.stepTv);
        int step = SPUtils.getInt(this, APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_STEP, 1);
        stepTv.setText(String.format(Locale.getDefault(), "%s %d", getString(R.string.default_step), step));

        TextView operationFeedbackTv = findViewById(R.id.operationFeedbackTv);
        int feedback = SPUtils.getInt(this, APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_FEEDBACK, 0);
        String feedbackTitle;
        // Codes outside 1 to 3, including the default 0, fall back to the not-set label.
        if (feedback == 1) {
            feedbackTitle = getString(R.string.vibrate);
        } else if (feedback == 2) {
            feedbackTitle = getString(R.string.flash);
        } else if (feedback == 3) {
            feedbackTitle = getString(R.string.vibrate) + " " + getString(R.string.flash);
        } else {
            feedbackTitle = getString(R.string.not_set);
        }
        operationFeedbackTv.setText(String.format(Locale.getDefault(), "%s %s", getString(R.string.default_operation_feedback), feedbackTitle));

        TextView initialValueTv = findViewById(R.id.initialValueTv);
        int initialValue = SPUtils.getInt(this, APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_INITIAL_VALUE, 0);
        initialValueTv.setText(String.format(Locale.getDefault(), "%s %d", getString(R.string.initial_value), initialValue));
    }


}
