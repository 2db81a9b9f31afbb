/*
 * Helpers shared by the Robolectric tests below: polling the main looper until a condition holds,
 * writing named text files into a folder or into external storage, and loading JSON configuration.
 * waitFor is how tests see the results of work finished on background threads, because those
 * results reach the UI only through callbacks that run when the main looper idles.
 */
package com.garlavo.collegesports;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.garlavo.framework.application.manager.ConfigurationManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

public final class StadiumTestSupport {

    /** Idles the main looper until the condition holds; loads run on real background threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives the condition up to 500 rounds of at least 10 ms each, so about five seconds,
        // before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling first runs whatever background work has posted to the main thread, so the
            // check sees its effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Writes files into the folder: name, content, name, content... */
    public static File write(File folder, String... namesAndContents) throws IOException {
        // The arguments must come in pairs; an odd count leaves the last name without content and
        // the index past the end throws.
        for (int i = 0; i < namesAndContents.length; i += 2) {
            File file = new File(folder, namesAndContents[i]);
            // Creating parent folders lets a name such as "a/b.txt" place the file in a subfolder.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return folder;
    }

    /** Writes files where the local sender reads its stream ("svm.stream" and the files it names). */
    public static void stream(String... namesAndContents) throws IOException {
        write(Environment.getExternalStorageDirectory(), namesAndContents);
    }

    /** Loads other configuration values through the app's own loading call. */
    public static void configure(String json) throws Exception {
        // The JSON passes through the same load call the app uses, so the values it holds are read
        // back the way real configuration would be.
        ConfigurationManager.getDefault().load(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }
}
