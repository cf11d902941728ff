/*
 * Builds the manifest's launcher activity through Robolectric and prints the title, content and
 * two buttons of the first alert dialog. It asserts nothing and serves only to show the first
 * screen.
 */
package com.velnovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as Android does: Robolectric creates APP from the manifest, then the launcher
 * activity is built and resumed, and what the first screen shows is printed.
 * Run it by name: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The intent comes from the manifest's launcher entry. If that entry were absent, the
        // intent would be null and the next line would throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velnovel");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, postCreate and resume, as a real launch
        // would.
        Robolectric.buildActivity(launcher, launch).setup();

        // The test expects the first screen to show an AlertDialog built from the layout with
        // these ids, or a NullPointerException follows.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(text(dialog, R.id.dialogTitleTv));
        System.out.println(text(dialog, R.id.dialogContentTv));
        System.out.println("[" + text(dialog, R.id.dialogCancelTv) + "]  [" + text(dialog, R.id.dialogConfirmTv) + "]");
    }

    private static CharSequence text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }
}
