/*
 * Checks the settings screen, which stores defaults for new counters in the settings preferences
 * file. It covers what the screen shows before any choice, what each dialog stores, the dice entry
 * for a random colour, the limits on the initial value, and the about pages. colourIcon reads
 * which resource the colour icon was drawn from.
 */
package com.velnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnovel.common.SPUtils;

import org.junit.Test;

public class SettingsActivityTest extends AppTest {

    private SettingsActivity mSettings;

    private String shown(int id) {
        return ((TextView) mSettings.findViewById(id)).getText().toString();
    }

    private int colourIcon() {
        // Gives the drawable or colour resource id the icon was created from, so the dice and the
        // colour icons can be told apart.
        return shadowOf(((ImageView) mSettings.findViewById(R.id.colorIv)).getDrawable()).getCreatedFromResId();
    }

    private int stored(String key, int defaultValue) {
        return SPUtils.getInt(app(), APP.SP_FILE_SETTINGS, key, defaultValue);
    }

    @Test
    public void theDefaultsAreShownStoredAndTakenByTheNextNewCounter() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.settingsIv));
        mSettings = next(main, SettingsActivity.class);
        // With nothing stored, the colour icon is the dice, meaning random.
        assertEquals(R.drawable.dice_ic, colourIcon());
        assertEquals("默认步长 1", shown(R.id.stepTv));
        assertEquals("默认操作反馈 未设置", shown(R.id.operationFeedbackTv));
        assertEquals("初始值 0", shown(R.id.initialValueTv));

        click(mSettings.findViewById(R.id.colorLayout));
        // Sixteen colours plus the dice entry.
        assertEquals(17, ((RecyclerView) dialog().findViewById(R.id.rv)).getAdapter().getItemCount());
        pick(5);
        assertEquals(5, stored(APP.SP_KEY_DEFAULT_COLOR_INDEX, -1));
        // Position 5 stores index 5, and the icon shows bg_count_item_6.
        assertEquals(R.color.bg_count_item_6, colourIcon());

        click(mSettings.findViewById(R.id.stepLayout));
        // Position 9 is step 10, because step rows start at 1.
        pick(9);
        assertEquals("默认步长 10", shown(R.id.stepTv));

        click(mSettings.findViewById(R.id.operationFeedbackLayout));
        pick(3);
        assertEquals("默认操作反馈 振动 闪光", shown(R.id.operationFeedbackTv));

        click(mSettings.findViewById(R.id.initialValueLayout));
        input("1000");
        assertEquals("初始值 1000", shown(R.id.initialValueTv));

        // Closing settings returns to the still-running main screen, whose next new counter must
        // carry all four stored defaults.
        click(mSettings.findViewById(R.id.titleBarLeftIv));
        assertTrue(mSettings.isFinishing());
        click(main.findViewById(R.id.addCountItemIv));
        input("新");
        RecyclerView rv = main.findViewById(R.id.rv);
        // One new counter plus the footer.
        await(() -> rv.getAdapter().getItemCount() == 2);
        CountItem made = ((CountItemRvAdapter) rv.getAdapter()).getData().get(0);
        assertEquals(1000, made.count);
        assertEquals(10, made.step);
        assertEquals(5, made.colorIndex);
        assertEquals(3, made.feedback);
    }

    @Test
    public void theDiceStoresMinusOneForARandomColour() throws Exception {
        // A stored index of 2 shows as bg_count_item_3 when the screen opens.
        SPUtils.apply(app(), APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_COLOR_INDEX, 2);
        mSettings = start(SettingsActivity.class);
        assertEquals(R.color.bg_count_item_3, colourIcon());
        click(mSettings.findViewById(R.id.colorLayout));
        // Position 16, after the sixteen colours, is the dice, and it stores -1.
        pick(16);
        assertEquals(-1, stored(APP.SP_KEY_DEFAULT_COLOR_INDEX, 0));
        assertEquals(R.drawable.dice_ic, colourIcon());
    }

    @Test
    public void theInitialValueMustBeDigitsUpToAThousand() throws Exception {
        SPUtils.apply(app(), APP.SP_FILE_SETTINGS, APP.SP_KEY_DEFAULT_INITIAL_VALUE, 7);
        mSettings = start(SettingsActivity.class);
        click(mSettings.findViewById(R.id.initialValueLayout));
        Dialog dialog = dialog();
        assertEquals("7", ((EditText) dialog.findViewById(R.id.dialogInputEt)).getText().toString());

        // Unlike the count dialog on the detail screen, a minus sign is rejected as not digits, so
        // the initial value runs from 0 to 1000.
        String[][] rejected = {{"", "不能为空"}, {"-5", "只能输入数字"}, {"12a", "只能输入数字"},
                {"99999999999", "只能输入数字"}, {"1001", "超出范围"}};
        for (String[] entry : rejected) {
            assertEquals(entry[0], entry[1], String.valueOf(input(entry[0]).getError()));
            assertTrue(dialog.isShowing());
        }
        // The stored value stays 7 after every rejection.
        assertEquals(7, stored(APP.SP_KEY_DEFAULT_INITIAL_VALUE, 0));
        input("0");
        assertFalse(dialog.isShowing());
        assertEquals("初始值 0", shown(R.id.initialValueTv));
    }

    @Test
    public void aboutOpensTheTermsAndPrivacyPages() throws Exception {
        mSettings = start(SettingsActivity.class);
        click(mSettings.findViewById(R.id.aboutLayout));
        AboutActivity about = next(mSettings, AboutActivity.class);

        int[] rows = {R.id.termsOfServiceLayout, R.id.privacyPolicyLayout};
        String[] pages = {"https://docs.example/terms.html", "https://docs.example/privacy.html"};
        for (int i = 0; i < rows.length; i++) {
            click(about.findViewById(rows[i]));
            WebViewActivity page = next(about, WebViewActivity.class);
            // Each row opens the web page screen, and the shadow reports which address its WebView
            // loaded.
            assertEquals(pages[i], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }

        click(about.findViewById(R.id.titleBarLeftIv));
        assertTrue(about.isFinishing());
    }
}
