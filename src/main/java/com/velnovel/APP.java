/*
 * Application subclass that holds shared constants (preference file and key names, policy page
 * links, count-item background colors) and gates full tracking-engine startup on a stored
 * privacy-policy agreement flag. At startup, onCreate initializes the SQLite helper and the event
 * manager, then always runs engine pre-initialization. The full engine init runs at startup only
 * when the agreement flag read from the config preference file is true. Otherwise other code must
 * call setPrivacyPolicyAgreed and then initAppAfterPrivacyPolicyAgreed to finish startup after the
 * user agrees.
 */
package com.velnovel;

import android.app.Application;
import android.content.Context;

import com.velnovel.common.SPUtils;
import com.velnovel.util.TrackEventManager;

public class APP extends Application {
    public static final String TERMS_OF_SERVICE = "https://policy.example/termsofservice.html";
    public static final String PRIVACY_POLICY = "https://policy.example/privacypolicy.html";

    public static final String SP_FILE_CONFIG = "SP_FILE_CONFIG";
    public static final String SP_KEY_IS_PRIVACY_POLICY_AGREED = "SP_KEY_IS_PRIVACY_POLICY_AGREED";
    /**
     * Default returned when the agreement flag was never stored, so a fresh install counts as not
     * agreed.
     */
    public static final boolean SP_VALUE_IS_PRIVACY_POLICY_AGREED = false;

    public static final String SP_FILE_SETTINGS = "SP_FILE_SETTINGS";
    public static final String SP_KEY_DEFAULT_COLOR_INDEX = "SP_KEY_DEFAULT_COLOR";
    public static final String SP_KEY_DEFAULT_STEP = "SP_KEY_DEFAULT_STEP";
    public static final String SP_KEY_DEFAULT_FEEDBACK = "SP_KEY_DEFAULT_FEEDBACK";
    public static final String SP_KEY_DEFAULT_INITIAL_VALUE = "SP_KEY_DEFAULT_INITIAL_VALUE";


    /**
     * Sixteen background color resource ids, so valid indices run from 0 to 15.
     */
    public static final int[] COUNT_ITEM_BG_COLORS = {
            R.color.bg_count_item_1,
            R.color.bg_count_item_2,
            R.color.bg_count_item_3,
            R.color.bg_count_item_4,
            R.color.bg_count_item_5,
            R.color.bg_count_item_6,
            R.color.bg_count_item_7,
            R.color.bg_count_item_8,
            R.color.bg_count_item_9,
            R.color.bg_count_item_10,
            R.color.bg_count_item_11,
            R.color.bg_count_item_12,
            R.color.bg_count_item_13,
            R.color.bg_count_item_14,
            R.color.bg_count_item_15,
            R.color.bg_count_item_16
    };


    public static boolean isPrivacyPolicyAgreed(Context context) {
        return SPUtils.getBoolean(context, SP_FILE_CONFIG, SP_KEY_IS_PRIVACY_POLICY_AGREED, SP_VALUE_IS_PRIVACY_POLICY_AGREED);
    }


    /**
     * Only ever writes true; nothing here clears the flag once set.
     */
    public static void setPrivacyPolicyAgreed(Context context) {
        SPUtils.apply(context, SP_FILE_CONFIG, SP_KEY_IS_PRIVACY_POLICY_AGREED, true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CounterSQLiteOpenHelper.init(this);
        TrackEventManager.init(this);

        preInit();
        // Without agreement the full engine init is skipped and must be triggered later through
        // initAppAfterPrivacyPolicyAgreed.
        if (isPrivacyPolicyAgreed(this)) {
            initAppAfterPrivacyPolicyAgreed(this);
        }
    }

    private void preInit() {
        TrackEventManager.getInstance().preInitEngine(this);
    }

    public static void initAppAfterPrivacyPolicyAgreed(Context context) {
        // Passes the application context, so an activity handed in by a caller is not the one
        // given to the engine.
        Context applicationContext = context.getApplicationContext();
        TrackEventManager.getInstance().initEngine(applicationContext);
    }
}
