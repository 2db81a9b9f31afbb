/*
 * Tests of the StadiumMobileManager singleton: license checks at start, the local sender that
 * plays the stream files written by StadiumTestSupport.stream, channel lists per type, venue
 * presence, the file-name cache, camera-name mapping and the refresh period. Because every test
 * uses the same default instance, anything a test turns on, such as the sender, has to be turned
 * off in @After. Without that, one test's channels could still be present in the next test.
 */
package com.garlavo.collegesports.application.manager.impl;

import static com.garlavo.collegesports.StadiumTestSupport.configure;
import static com.garlavo.collegesports.StadiumTestSupport.stream;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cisco.svm.app.StadiumVisionMobile;
import com.garlavo.collegesports.bean.stadium.ChannelType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The manager as the app's start registers and configures it, on the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StadiumMobileManagerTest {
    /**
     * The same instance the app gets, so its state carries from one test to the next unless a test
     * resets it.
     */
    private final StadiumMobileManager mManager = StadiumMobileManager.getDefault();

    @After
    public void stopTheSender() {
        // Stops the sender after every test, whatever mode the test left it in, so no later test
        // starts with channels already announced.
        mManager.disableLocalSender();
    }

    private void streamChannels() throws Exception {
        // One channel per line, in the order type, number or name, then title or file. Here "video
        // 4 Main Camera" becomes a video channel with session 4 titled "Main Camera", and the data
        // and file lines name the files written next to them.
        stream("svm.stream", "video 4 Main Camera\ndata CcastTimeLineXML t.xml\nfile CcastMedia f.txt\n", "t.xml", "<episode/>", "f.txt", "f");
        // The announcements come in through the main looper, so channels are listed only after it
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithTheConfiguredLicenseAndFailsWithoutOne() throws Exception {
        JSONObject license = StadiumVisionMobile.getConfig().getJSONObject("license");
        assertEquals("Sample Stadium", license.getString("venueName"));
        assertEquals("Sample Athletics", license.getString("contentOwner"));
        assertEquals("Sample Developer", license.getString("appDeveloper"));
        // With the license from the default configuration, start succeeds.
        assertTrue(mManager.start());

        StadiumVisionMobile.getConfig().remove("license");
        // Without a license, start returns false instead of throwing, and logs the failure under
        // the manager's tag.
        assertFalse(mManager.start());
        assertTrue(ShadowLog.getLogsForTag("StadiumMobileManager").get(0).msg.startsWith("Error occurred"));
    }

    @Test
    public void theLocalSenderRunsInTestModeOnlyAndStreamsUntilDisabled() throws Exception {
        mManager.disableLocalSender();
        // With testMode off, the test-only sender must stay silent.
        configure("{\"nl.service.stadium\": {\"testMode\": \"false\"}}");
        mManager.enableLocalSenderForTest();
        streamChannels();
        // enableLocalSenderForTest announced nothing, so there is still no venue connection.
        assertFalse(StadiumVisionMobile.isConnectedToVenue());

        // The plain enable streams whatever the mode, and once streaming the manager counts as in
        // the stadium.
        mManager.enableLocalSender();
        streamChannels();
        assertEquals("Main Camera", mManager.getChannels(ChannelType.Video).get(0).getTitle());
        assertTrue(mManager.isInStadium());
        mManager.disableLocalSender();
        // With testMode off, presence follows the connection, so stopping the sender drops it at
        // once.
        assertFalse(mManager.isInStadium());
    }

    @Test
    public void listsTheAnnouncedChannelsOfEachTypeAndNullForNone() throws Exception {
        streamChannels();
        assertEquals("CcastTimeLineXML", mManager.getChannels(ChannelType.Data).get(0).getTitle());
        assertEquals(4, mManager.getChannels(ChannelType.Video).get(0).getSvmChannel().sessionNum);
        assertEquals("CcastMedia", mManager.getChannels(ChannelType.File).get(0).getTitle());
        // An empty stream file announces no channels at all.
        stream("svm.stream", "");
        // The sender has to restart to read the rewritten stream file.
        mManager.disableLocalSender();
        mManager.enableLocalSender();
        shadowOf(Looper.getMainLooper()).idle();
        // A type with no channels gives null, not an empty list, so callers must check for null.
        assertNull(mManager.getChannels(ChannelType.Video));
    }

    @Test
    public void isInStadiumInTestModeWhateverTheVenueElseAsConnected() throws Exception {
        mManager.disableLocalSender();
        // The default configuration has test mode on, so the manager reports being in the stadium
        // even with no sender.
        assertTrue(mManager.isInStadium());
        configure("{\"nl.service.stadium\": {\"testMode\": \"false\"}}");
        // Once testMode is false, presence depends on a venue connection, and there is none yet.
        assertFalse(mManager.isInStadium());
        mManager.enableLocalSender();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mManager.isInStadium());
    }

    @Test
    public void cachesFilesByName() {
        assertNull(mManager.getCachedFilePath("/x/a.mp4"));
        mManager.cacheFile("/a/x.mp4");
        mManager.cacheFile("/b/x.mp4");
        // Entries are keyed by file name alone, and a later path replaces an earlier one with the
        // same name. Both "/a/x.mp4" and "/b/x.mp4" are named x.mp4, so a lookup of "/c/x.mp4"
        // returns "/b/x.mp4".
        assertEquals("/b/x.mp4", mManager.getCachedFilePath("/c/x.mp4"));
        assertNull(mManager.getCachedFilePath(null));
        // A null name gives null, while an empty name comes back unchanged as "".
        assertEquals("", mManager.getCachedFilePath(""));
        mManager.resetFileCache();
        assertNull(mManager.getCachedFilePath("x.mp4"));
    }

    @Test
    public void mapsCameraNamesAndFallsBackToTheName() throws Exception {
        // An empty mapping counts as no mapping: cam3 falls back to its own name, just as the
        // unmapped cam2 does.
        configure("{\"nl.service.stadium\": {\"textMapping.cam1\": \"Main Camera\", \"textMapping.cam3\": \"\"}}");
        assertEquals("Main Camera", mManager.getMappingCameraName("cam1"));
        assertEquals("cam2", mManager.getMappingCameraName("cam2"));
        assertEquals("cam3", mManager.getMappingCameraName("cam3"));
    }

    @Test
    public void theRefreshPeriodIsTheIntervalInMsElse60s() throws Exception {
        // The default configuration's interval gives 30000 ms.
        assertEquals(30000, mManager.getRefreshPeroid());
        configure("{\"nl.service.stadium\": {\"interval\": \"soon\"}}");
        // An interval that does not parse as a number, like "soon", and a missing one both give
        // 60000 ms.
        assertEquals(60000, mManager.getRefreshPeroid());
        configure("{}");
        assertEquals(60000, mManager.getRefreshPeroid());
    }
}
