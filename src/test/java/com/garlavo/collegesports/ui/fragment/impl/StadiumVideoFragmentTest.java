/*
 * Launches StadiumActivity with feed files written into a temporary folder and served by a
 * FeedServer, and checks what the video fragment lists. The episode number comes from the episode
 * file and picks the feed document to fetch. A timeline pushed on the CcastTimeLineXML data
 * channel is listed at once, and a later one only at the next refresh. Files sent on CcastMedia
 * are cached. Outside the venue the fragment shows the configured message, and a feed it cannot
 * parse shows the no-videos messages. Timers are driven with idleFor, and waitFor absorbs the
 * background loads.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import static com.garlavo.collegesports.StadiumTestSupport.configure;
import static com.garlavo.collegesports.StadiumTestSupport.stream;
import static com.garlavo.collegesports.StadiumTestSupport.waitFor;
import static com.garlavo.collegesports.StadiumTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.collegesports.ui.activity.impl.StadiumActivity;
import com.garlavo.collegesports.ui.widget.EmptyView;
import com.garlavo.collegesports.ui.widget.StadiumLayout;
import com.garlavo.stub.FeedServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StadiumVideoFragmentTest {
    /**
     * The episode file gives the episode number, and the fragment then fetches EPISODE_FEED
     * followed by that number.
     */
    private static final String EPISODE_FILE = "stadium-files.example/fls/100/SVM_EPISODE.txt";
    private static final String EPISODE_FEED = "stadium-feed.example/WsIntegrator.svc/SVM/XML/episode/";

    @Rule
    public TemporaryFolder mFeedFolder = new TemporaryFolder();
    private FeedServer mFeed;
    private ActivityController<StadiumActivity> mController;

    /** Serves the feed files (path, content...) and starts the launcher as the app does. */
    private StadiumActivity launch(String... feedFiles) throws Exception {
        // Writes the path and content pairs under the temporary folder, then serves that folder as
        // the HTTP proxy before the activity starts loading.
        mFeed = new FeedServer(write(mFeedFolder.getRoot(), feedFiles)).useAsProxy();
        mController = Robolectric.buildActivity(StadiumActivity.class).setup();
        return mController.get();
    }

    @After
    public void close() {
        mController.pause().stop().destroy();
        mFeed.stop();
    }

    /**
     * Builds an episode document with one event per title, each on camera cam1.
     */
    private static String episode(String... titles) {
        StringBuilder document = new StringBuilder("<episode id=\"7\">");
        for (String title : titles) {
            document.append("<event title=\"").append(title).append("\" camera=\"cam1\"/>");
        }
        return document.append("</episode>").toString();
    }

    private static List<String> titles(StadiumActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<String>();
        // Gives an empty list while the adapter is not set, so a waiting test keeps polling
        // instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((Event) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void anEmptyEpisodeFileFallsBackToEpisode1() throws Exception {
        // An empty episode file makes the fragment fetch episode 1, which is the only feed file
        // here.
        StadiumActivity activity = launch(EPISODE_FILE, "", EPISODE_FEED + "1", episode("Warm-up"));
        waitFor(() -> titles(activity).equals(Arrays.asList("Warm-up")));
    }

    @Test
    public void listsAPushedTimelineAtOnceAndALaterOneOnTheRefresh() throws Exception {
        stream("svm.stream", "data CcastTimeLineXML timeline.xml\n", "timeline.xml", episode("Field goal"));
        StadiumActivity activity = launch();
        // There is no feed here, so the listed timeline can only have come from the data channel.
        idleFor(5);
        waitFor(() -> titles(activity).equals(Arrays.asList("Field goal")));

        // Rewrites only the timeline file, so the next read of the channel delivers "Safety".
        stream("timeline.xml", episode("Safety"));
        // Fifteen seconds after launch, a change is not yet picked up. The sleep and idle let any
        // background load land before the check.
        idleFor(10);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Field goal"), titles(activity));
        // Another 20 s makes 35 s after launch, which is past the 30000 ms refresh period, so the
        // refresh lists "Safety".
        idleFor(20);
        waitFor(() -> titles(activity).equals(Arrays.asList("Safety")));
    }

    @Test
    public void cachesAFileDistributedOnCcastMedia() throws Exception {
        stream("svm.stream", "file CcastMedia replay.txt\n", "replay.txt", "notes");
        launch();
        idleFor(5);
        // The file is cached under its path in external storage, where the sender read it, and can
        // be found by its bare name.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "replay.txt").getPath(),
                StadiumMobileManager.getDefault().getCachedFilePath("replay.txt"));
    }

    @Test
    public void showsTheConfiguredMessageOutsideTheVenue() throws Exception {
        // With testMode off and the sender stopped, the app is not in the stadium, and the message
        // for the replay key is the configured "Inside only".
        configure("{\"nl.service.stadium\": {\"testMode\": \"false\", \"notInStadiumMessage.replay\": \"Inside only\"}}");
        StadiumMobileManager.getDefault().disableLocalSender();
        StadiumActivity activity = launch(EPISODE_FILE, "42", EPISODE_FEED + "42", episode("Touchdown"));
        StadiumLayout layout = (StadiumLayout) activity.findViewById(R.id.layout_stadium);
        // The message view is added as the layout's last child once loading ends.
        waitFor(() -> layout.getChildAt(layout.getChildCount() - 1) instanceof TextView);
        assertEquals("Inside only", ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString());
        // The list and the empty view are both hidden while the message shows.
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aFeedThatDoesNotParseShowsTheNoVideosMessages() throws Exception {
        // The episode number 42 is read and its feed is served, but the feed is not an episode
        // document.
        StadiumActivity activity = launch(EPISODE_FILE, "42", EPISODE_FEED + "42", "not an episode");
        EmptyView empty = (EmptyView) activity.findViewById(R.id.empty);
        // The empty view's second and third children hold the two no-videos messages, and the test
        // waits for the first to show.
        waitFor(() -> empty.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
        assertEquals(activity.getString(R.string.LOADING_NO_STADIUM_VIDEOS_P), ((TextView) empty.getChildAt(1)).getText().toString());
        assertEquals(activity.getString(R.string.LOADING_NO_STADIUM_VIDEOS_S), ((TextView) empty.getChildAt(2)).getText().toString());
    }

    @Test
    public void hidesTheSportsMenuItem() throws Exception {
        StadiumActivity activity = launch();
        // One second of looper time lets the options menu be built before it is checked.
        idleFor(1);
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.app_actionbar_menu_sports).isVisible());
    }
}
