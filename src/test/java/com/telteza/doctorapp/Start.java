/*
 * Finds the launcher intent through the PackageManager, builds that activity with Robolectric and
 * prints its title, class name and the visible text of its views, depth first. When the email
 * property is set, it fills and submits the login form, then shows whichever activity was started
 * next in the same way. AsyncTasks run inline, and the main looper is idled after each step, so
 * fetched data is on screen before printing.
 */
package com.telteza.doctorapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app under Robolectric: opens the launcher activity that the manifest names and prints what the
 * screen shows. With -Demail=... -Dpassword=... it logs in there and prints the screen that opens next.
 * Not a test: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telteza.doctorapp");
        Activity a = show(intent);
        if (System.getProperty("email") != null) {
            ((TextView) a.findViewById(R.id.et_regEmail)).setText(System.getProperty("email"));
            ((TextView) a.findViewById(R.id.et_regPwd)).setText(System.getProperty("password"));
            a.findViewById(R.id.bt_regSubmit).performClick();
            shadowOf(getMainLooper()).idle();
            // Null when the login started no activity, for example after a wrong password; then
            // nothing more is shown.
            intent = shadowOf(a).getNextStartedActivity();
            if (intent != null) {
                show(intent);
            }
        }
    }

    Activity show(Intent intent) throws Exception {
        // The activity class is loaded from the intent's component, and the intent itself is
        // passed on so the activity receives its extras.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("== " + a.getTitle() + " (" + a.getLocalClassName() + ")");
        // The content view holds the layout the activity set, without the window decor.
        print(a.getWindow().getDecorView().findViewById(android.R.id.content));
        return a;
    }

    void print(View v) {
        // A hidden or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field prints its hint instead, so blank form inputs still show what they
            // ask for.
            CharSequence shown = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (shown != null) {
                System.out.println("[" + shown + "]");
            }
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Every row is built from the adapter, including rows that would lie off screen.
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (v instanceof ViewGroup) {
            // Views that are neither text nor groups print nothing.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
