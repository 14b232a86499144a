/*
 * Launches the app under Robolectric the way a launcher would and prints the text of the screen it
 * ends on. It resolves the launch intent and builds that activity. While the built activity
 * finishes itself and has started another, it follows that next intent. It then walks the final
 * window's view tree depth-first, printing the text of each TextView.
 */
package com.sylavik.santasusanna;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app from its LAUNCHER activity as a device's launcher would and prints
 * the texts of the screen it lands on. Run with: mvn -B test -Dtest=Inici
 */
@RunWith(AppTest.Runner.class)
public class Inici {

    @Test
    public void inicia() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity pantalla;
        do {
            pantalla = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            intent = shadowOf(pantalla).getNextStartedActivity();
        } while (pantalla.isFinishing() && intent != null);

        System.out.println("== " + pantalla.getClass().getSimpleName());
        imprimeix(pantalla.getWindow().getDecorView());
    }

    private static void imprimeix(View view) {
        // TextView is tested first, so a subclass such as Button prints its label. ViewGroups are
        // descended child by child in order.
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimeix(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
