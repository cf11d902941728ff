/*
 * Tests the consent dialog on the splash screen. Confirming stores agreement and opens
 * MainActivity, and later launches then finish straight into MainActivity with no new dialog.
 * Refusing finishes the screen, stores nothing and starts nothing, so the next launch shows a
 * fresh dialog. The two bracketed titles in the dialog text are clickable spans that each open
 * WebViewActivity on a policy page.
 */
package com.velnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

    @Test
    public void agreeStoresConsentAndOpensMainAndLaterLaunchesSkipTheDialog() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        Dialog dialog = dialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or an outside touch can't dismiss it without a choice.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(app().getString(R.string.privacy_policy_and_terms_of_service), text(dialog, R.id.dialogTitleTv));

        click(dialog.findViewById(R.id.dialogConfirmTv));

        assertFalse(dialog.isShowing());
        assertTrue(APP.isPrivacyPolicyAgreed(app()));
        assertTrue(splash.isFinishing());
        next(splash, MainActivity.class);

        SplashActivity again = start(SplashActivity.class);
        // dialog() still returns the first dialog, which shows that the second launch built none.
        assertSame(dialog, dialog());
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refuseClosesTheScreenStoresNothingAndTheDialogComesAgain() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        Dialog dialog = dialog();

        click(dialog.findViewById(R.id.dialogCancelTv));

        assertTrue(splash.isFinishing());
        assertFalse(APP.isPrivacyPolicyAgreed(app()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        start(SplashActivity.class);
        // A different dialog object shows that a new one was built after the refusal.
        assertNotSame(dialog, dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void theTwoTitlesOpenThePolicyPages() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        Spanned content = (Spanned) ((TextView) dialog().findViewById(R.id.dialogContentTv)).getText();
        ClickableSpan[] spans = content.getSpans(0, content.length(), ClickableSpan.class);
        // The loop pairs spans[i] with titles[i] and pages[i], so it expects getSpans to return
        // the two spans in that order.
        assertEquals(2, spans.length);
        String[] titles = {"《隐私政策》", "《用户协议》"};
        String[] pages = {"https://docs.example/privacy_policy.html", "https://docs.example/terms_of_service.html"};
        for (int i = 0; i < 2; i++) {
            ClickableSpan span = spans[i];
            assertEquals(titles[i], content.subSequence(content.getSpanStart(span), content.getSpanEnd(span)).toString());
            span.onClick(null);
            WebViewActivity page = next(splash, WebViewActivity.class);
            assertEquals(pages[i], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            // Each page is closed before the next span is clicked, so the next WebViewActivity
            // check sees the new page.
            click(page.findViewById(R.id.titleBarLeftIv));
            assertTrue(page.isFinishing());
        }
    }
}
