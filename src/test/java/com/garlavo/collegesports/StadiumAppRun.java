/*
 * Drives the launcher end to end under Robolectric: starts the stub feed server, stages three
 * sample files in external storage, brings StadiumActivity up, waits for its list to fill, prints
 * every visible text, then tears the activity and the server down.
 */
package com.garlavo.collegesports;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.collegesports.ui.activity.impl.StadiumActivity;
import com.garlavo.stub.FeedServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in Robolectric, its host here, on the sample data under stubs/sample, and prints
 * what the launcher's screen shows. Run with: mvn -q test -Dtest=StadiumAppRun
 */
@RunWith(RobolectricTestRunner.class)
public class StadiumAppRun {

    @Test
    public void run() throws Exception {
        FeedServer feed = new FeedServer(new File("stubs/sample/feed")).useAsProxy();
        for (String name : new String[] {"svm.stream", "timeline.xml", "replay-notes.txt"}) {
            Files.copy(new File("stubs/sample", name).toPath(), new File(Environment.getExternalStorageDirectory(), name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // setup() runs the activity through create, start and resume, which adds the fragment and
        // calls the manager's onResume.
        ActivityController<StadiumActivity> controller = Robolectric.buildActivity(StadiumActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(android.R.id.list);
        // The load finishes on a background thread that posts to the main looper, so each round
        // sleeps 10 ms for it and then idles the looper 20 ms to run what was posted; after 300
        // rounds, about 3 s of sleep, whatever is shown gets printed.
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        print(controller.get().getWindow().getDecorView());
        controller.pause().stop().destroy();
        feed.stop();
    }

    private static void print(View view) {
        // A hidden view ends the walk of its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
