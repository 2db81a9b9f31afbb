/*
 * Drives StadiumFileDP through the data provider factory against a local FeedServer and records
 * each callback in order. That covers a successful load, a missing file, a port with nothing
 * listening, and a load cancelled by destroy. Every load reports "pre" first and then exactly one
 * of result or "error". The tests wait for the expected number of entries, because the HTTP call
 * runs on a background thread and its callbacks arrive through the main looper.
 */
package com.garlavo.collegesports.dp.impl;

import static com.garlavo.collegesports.StadiumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.framework.ui.dp.DataProviderStatus;
import com.garlavo.stub.FeedServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data provider framework and HttpDataService, through StadiumFileDP on a local feed server. */
@RunWith(RobolectricTestRunner.class)
public class StadiumFileDPTest {
    @Rule
    public TemporaryFolder mEmptyFolder = new TemporaryFolder();
    private FeedServer mFeed;
    /**
     * The provider is created through the factory with this test as its owner, as the app does.
     */
    private final StadiumFileDP mProvider = CSDataProviderFactory.getInstance()
            .createDataProvider(RuntimeEnvironment.getApplication(), this, StadiumFileDP.class);
    /**
     * Records "pre", the result text or "error", in the order the callbacks fire.
     */
    private final List<String> mCalls = new ArrayList<String>();
    private final CSDataProviderCallback<String> mCallback = new CSDataProviderCallback<String>() {
        @Override
        public void onPreExecute(DataProviderStatus status) {
            mCalls.add("pre");
        }

        @Override
        public void onPostExecute(String result, DataProviderStatus status) {
            mCalls.add(result);
        }

        @Override
        public void onError(DataProviderStatus status) {
            mCalls.add("error");
        }
    };

    @After
    public void stopTheFeed() {
        // Every test sets mFeed before loading, so the server is always there to stop.
        mFeed.stop();
    }

    @Test
    public void loadsTheFilesText() throws Exception {
        // useAsProxy sends the provider's HTTP requests to the feed server, so the file is served
        // from the sample folder.
        mFeed = new FeedServer(new File("stubs/sample/feed")).useAsProxy();
        mProvider.loadStadiumFile(mCallback);
        waitFor(() -> mCalls.size() == 2);
        // The sample file holds "42" and a line break, and the text is delivered unchanged.
        assertEquals(Arrays.asList("pre", "42\n"), mCalls);
    }

    @Test
    public void aMissingFileAndAnUnreachableHostEndInOnError() throws Exception {
        // An empty folder has no file to serve, so the load ends in onError after "pre".
        mFeed = new FeedServer(mEmptyFolder.getRoot()).useAsProxy();
        mProvider.loadStadiumFile(mCallback);
        waitFor(() -> mCalls.size() == 2);

        // Opening and closing a socket on port 0 leaves a free port that nothing listens on.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Pointing the proxy at that port makes the connection fail, which must also end in
        // onError.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        mProvider.loadStadiumFile(mCallback);
        waitFor(() -> mCalls.size() == 4);
        assertEquals(Arrays.asList("pre", "error", "pre", "error"), mCalls);
    }

    @Test
    public void deliversNothingAfterDestroy() throws Exception {
        mFeed = new FeedServer(new File("stubs/sample/feed")).useAsProxy();
        mProvider.loadStadiumFile(mCallback);
        // Destroying right after the load starts must stop any later callback.
        mProvider.destroy();
        // Gives the background request time to finish, so a result would have been posted by now
        // if destroy did not suppress it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the "pre" fired before destroy is recorded.
        assertEquals(Arrays.asList("pre"), mCalls);
    }
}
