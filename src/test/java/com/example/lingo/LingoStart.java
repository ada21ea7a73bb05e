package com.example.lingo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, no test: Android's way under Robolectric, from the manifest (the Application, then
 * the launcher activity), against the stand-in server in this process; runs a few seconds and
 * prints what the screen shows and what the server was asked. Run: mvn -B test -Dtest=LingoStart
 */
@RunWith(RobolectricTestRunner.class)
public class LingoStart extends ServerTest {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        long end = System.currentTimeMillis() + 5000;
        await("a few seconds", () -> System.currentTimeMillis() > end);
        System.out.println("== " + app.getClass().getName() + ", then " + launcher.getName());
        print(screen.getWindow().getDecorView(), "");
        System.out.println("== the stand-in server was asked:");
        server.log.forEach(line -> System.out.println("  " + line));
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
