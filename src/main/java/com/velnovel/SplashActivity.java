/*
 * Entry screen that, before consent, shows a privacy policy and terms of service dialog, and once
 * consent is stored goes straight to MainActivity. The dialog text holds two clickable titles that
 * open the two documents in WebViewActivity. Refusing closes this screen. Agreeing records
 * consent, runs APP's post-consent setup and continues to the main screen. The dialog's display
 * and both button taps are reported through TrackEventManager.
 */
package com.velnovel;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velnovel.util.TrackEventManager;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Once agreement is recorded the dialog never shows again and launch goes straight on.
        if (!APP.isPrivacyPolicyAgreed(getActivity())) {
            showPrivacyPolicyDialog();
        } else {
            checkPermissionForLaunch();
        }
    }

    private void checkPermissionForLaunch() {
        startMain();
    }

    private void startMain() {
        // Finishing first keeps this screen off the back stack, and the zero transitions turn off
        // the enter and exit animations for the switch.
        finish();
        MainActivity.start(this);
        overridePendingTransition(0, 0);
    }

    private void showPrivacyPolicyDialog() {
        // Opening book title mark that starts each clickable title
        final String titleMark = "\u300a";
        // Length of each clickable title, marks included
        final int titleLength = 6;
        final String privacyDialog = getString(R.string.privacy_dialog);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(privacyDialog);
        // The first title mark starts the policy link and the last one starts the terms link. The
        // string needs at least one mark, because indexOf returns -1 without one and setSpan
        // rejects that range. With a single mark, both spans cover the same text.
        int index = privacyDialog.indexOf(titleMark);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startPrivacyPolicyPage();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Link color comes from R.color.sort and the underline is turned off, so the
                // titles read as tinted text.
                ds.setColor(getResources().getColor(R.color.sort));
                ds.setUnderlineText(false);
            }
        }, index, index + titleLength, 0);
        index = privacyDialog.lastIndexOf(titleMark);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startTermsOfServicePage();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.sort));
                ds.setUnderlineText(false);
            }
        }, index, index + titleLength, 0);

        View dialogView = LayoutInflater.from(SplashActivity.this).inflate(R.layout.dialog_confirm, null);
        // Not cancelable, so back and outside taps cannot dismiss it; only the two buttons close
        // it.
        final AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this)
                .setView(dialogView)
                .setCancelable(false)
                .show();
        alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        TextView dialogTitleTv = dialogView.findViewById(R.id.dialogTitleTv);
        dialogTitleTv.setText(R.string.privacy_policy_and_terms_of_service);
        TextView dialogContentTv = dialogView.findViewById(R.id.dialogContentTv);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the links
        // would not respond.
        dialogContentTv.setMovementMethod(LinkMovementMethod.getInstance());
        dialogContentTv.setText(ssb, TextView.BufferType.SPANNABLE);
        TextView dialogCancelTv = dialogView.findViewById(R.id.dialogCancelTv);
        dialogCancelTv.setText(R.string.refuse);
        dialogCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                TrackEventManager.getInstance().track("SPLASH_PRIVACY_POLICY_DIALOG_CANCEL_CLICKED");
                finish();
            }
        });
        TextView dialogConfirmTv = dialogView.findViewById(R.id.dialogConfirmTv);
        dialogConfirmTv.setText(R.string.agree);
        dialogConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                // Agreement is stored before APP's setup runs, and only then does launch continue.
                APP.setPrivacyPolicyAgreed(SplashActivity.this);
                APP.initAppAfterPrivacyPolicyAgreed(SplashActivity.this);
                checkPermissionForLaunch();
                TrackEventManager.getInstance().track("SPLASH_PRIVACY_POLICY_DIALOG_CONFIRM_CLICKED");
            }
        });
        TrackEventManager.getInstance().track("SPLASH_PRIVACY_POLICY_DIALOG_SHOWED");
    }

    private void startPrivacyPolicyPage() {
        WebViewActivity.start(SplashActivity.this, "https://docs.example/privacy_policy.html");
    }

    private void startTermsOfServicePage() {
        WebViewActivity.start(SplashActivity.this, "https://docs.example/terms_of_service.html");
    }


}
