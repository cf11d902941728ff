/*
 * About screen that closes when the title bar's left icon is tapped, and opens the terms of
 * service or privacy policy page in WebViewActivity when the matching row is tapped.
 */
package com.velnovel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class AboutActivity extends BaseActivity {

    /**
     * Starts from an existing activity with a plain intent that carries no extras.
     */
    public static void start(Activity context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        findViewById(R.id.titleBarLeftIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.termsOfServiceLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTermsOfServicePage();
            }
        });

        findViewById(R.id.privacyPolicyLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPrivacyPolicyPage();
            }
        });
    }

    /**
     * getActivity is inherited from BaseActivity and supplies the launching activity for
     * WebViewActivity.
     */
    private void startPrivacyPolicyPage() {
        WebViewActivity.start(getActivity(), "https://docs.example/privacy.html");
    }

    private void startTermsOfServicePage() {
        WebViewActivity.start(getActivity(), "https://docs.example/terms.html");
    }
}
