/*
 * Launches StadiumActivity with the sample feed served through a FeedServer and one streamed video
 * channel, then checks the events it lists and what a click on each opens. Setup waits until the
 * list adapter holds both sample events, so every test starts from a loaded list. A click opens
 * the player only when the event's camera maps to a channel the venue is streaming.
 */
package com.garlavo.collegesports.ui.activity.impl;

import static com.garlavo.collegesports.StadiumTestSupport.stream;
import static com.garlavo.collegesports.StadiumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.cisco.svm.channel.SVMChannel;
import com.cisco.svm.media.SVMVideoPlayerActivity;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.stub.FeedServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StadiumActivityTest {
    private FeedServer mFeed;
    private ActivityController<StadiumActivity> mController;
    private ListView mList;

    @Before
    public void launch() throws Exception {
        // The feed must be serving before the activity starts, because its first load begins
        // during setup.
        mFeed = new FeedServer(new File("stubs/sample/feed")).useAsProxy();
        // Streams one video channel, session 1, titled "Main Camera", which the first sample
        // event's camera maps to.
        stream("svm.stream", "video 1 Main Camera\n");
        mController = Robolectric.buildActivity(StadiumActivity.class).setup();
        mList = (ListView) mController.get().findViewById(android.R.id.list);
        // The list fills from a background load, so the test waits until both sample events are in
        // the adapter.
        waitFor(() -> mList.getAdapter() != null && mList.getAdapter().getCount() == 2);
    }

    @After
    public void close() {
        // Runs the activity through its remaining lifecycle before the feed stops, so no load is
        // still using the server.
        mController.pause().stop().destroy();
        mFeed.stop();
    }

    @Test
    public void listsTheSampleEpisodeFromTheFeed() {
        assertEquals("Opening kickoff", ((Event) mList.getAdapter().getItem(0)).getTitle());
        assertEquals("Touchdown", ((Event) mList.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void selectingAnEventOpensThePlayerOnItsCamerasChannel() {
        // The first event's camera maps to "Main Camera", which is being streamed.
        mList.performItemClick(null, 0, 0);
        Intent intent = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(StadiumVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The player receives the streamed channel itself as a serializable extra, found by its
        // name.
        assertEquals("Main Camera", ((SVMChannel) intent.getSerializableExtra(SVMVideoPlayerActivity.EXTRA_CHANNEL)).name);

        // cam2 maps to "End Zone Camera", which no channel streams
        mList.performItemClick(null, 1, 1);
        // No activity started, so the event was ignored rather than opening a player without a
        // channel.
        assertNull(shadowOf(mController.get()).getNextStartedActivity());
    }
}
