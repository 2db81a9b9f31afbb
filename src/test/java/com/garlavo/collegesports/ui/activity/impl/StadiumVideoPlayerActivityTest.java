/*
 * Tests of StadiumVideoPlayerActivity opened the way the launcher opens it, with an SVMChannel
 * extra. By default the channel is the video channel the manager learns from the stream file. The
 * tests cover the labels, the buffering spinner, the controls timer and pause, the rewind and
 * scaling toggles, the stats overlay shown and hidden by horizontal flings, the Wi-Fi readings,
 * and the paths that stop the player and finish. Some state lives in private fields of
 * SVMVideoPlayerActivity, so it is read by reflection. Timed behaviour is driven by idling the
 * main looper for set durations.
 */
package com.garlavo.collegesports.ui.activity.impl;

import static com.garlavo.collegesports.StadiumTestSupport.stream;
import static com.garlavo.collegesports.StadiumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.channel.SVMChannel;
import com.cisco.svm.media.SVMVideoPlayerActivity;
import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.stadium.ChannelType;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class StadiumVideoPlayerActivityTest {
    private ActivityController<StadiumVideoPlayerActivity> mController;

    @Before
    public void streamAVideoChannel() throws Exception {
        // Each test starts with video session 7, "Main Camera", in the stream, unless it rewrites
        // the stream file before opening.
        stream("svm.stream", "video 7 Main Camera\n");
    }

    /** Opens the player as the launcher does, on the channel that the venue streams, or another. */
    private StadiumVideoPlayerActivity open(SVMChannel other) throws Exception {
        // The channel announcement arrives through the main looper, so it has to idle before the
        // channel list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A given channel is used as it is, so a test can open a channel the venue is not
        // streaming.
        SVMChannel channel = other != null ? other
                : StadiumMobileManager.getDefault().getChannels(ChannelType.Video).get(0).getSvmChannel();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StadiumVideoPlayerActivity.class)
                .putExtra(SVMVideoPlayerActivity.EXTRA_CHANNEL, channel);
        // setup runs create, start and resume, so the player has started by the time it returns.
        mController = Robolectric.buildActivity(StadiumVideoPlayerActivity.class, intent).setup();
        return mController.get();
    }

    @After
    public void close() {
        mController.pause().stop().destroy();
    }

    /**
     * The fields belong to SVMVideoPlayerActivity, not the subclass, so getDeclaredField must look
     * them up on that class.
     */
    private static Object baseField(StadiumVideoPlayerActivity activity, String name) throws Exception {
        Field field = SVMVideoPlayerActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private static String text(StadiumVideoPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the event at time downTime + delay with y fixed at 100. Events that share a downTime
     * form one gesture.
     */
    private static void touch(StadiumVideoPlayerActivity activity, int action, long downTime, long delay, float x) {
        activity.onTouchEvent(MotionEvent.obtain(downTime, downTime + delay, action, x, 100, 0));
    }

    @Test
    public void opensOnTheChannel() throws Exception {
        StadiumVideoPlayerActivity activity = open(null);
        assertEquals("Main Camera", text(activity, R.id.controlVideoChannelName));
        assertEquals("Channel: Main Camera", text(activity, R.id.channelNameTextView));
        // The session id label shows the channel's session number, 7 from the stream line.
        assertEquals("7", text(activity, R.id.announcement_session_id));
        // The layout's surface view is the same object the base class plays into.
        assertSame(activity.findViewById(R.id.videoSurfaceView), baseField(activity, "mVideoSurfaceView"));
    }

    @Test
    public void theBufferingSpinnerShowsWhileBuffering() throws Exception {
        StadiumVideoPlayerActivity activity = open(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bufferingProgressBar).getVisibility());
        // One second of looper time is enough for buffering to end and the spinner to hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bufferingProgressBar).getVisibility());
    }

    @Test
    public void aTapShowsTheControlsUntil3sAfterTheLastShowAndWhilePaused() throws Exception {
        StadiumVideoPlayerActivity activity = open(null);
        View controls = activity.findViewById(R.id.videoController);
        long downTime = SystemClock.uptimeMillis();
        // A down and an up at the same x, 50 ms apart, count as a tap.
        touch(activity, MotionEvent.ACTION_DOWN, downTime, 0, 100);
        touch(activity, MotionEvent.ACTION_UP, downTime, 50, 100);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // After three seconds of looper time the controls hide, though the test still waits for it
        // to happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> controls.getVisibility() == View.INVISIBLE);

        // Pausing keeps the controls up. Neither five seconds of looper time nor 700 ms of real
        // time hides them.
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Resuming restarts the hide timer, so the controls go away again.
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        waitFor(() -> controls.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void rewindSeeksBackAndLiveGoesBackToLive() throws Exception {
        StadiumVideoPlayerActivity activity = open(null);
        // Rewinding leaves live playback, and the same button then shows "Live" to jump back.
        activity.findViewById(R.id.rewindLiveButton).performClick();
        assertEquals("Live", text(activity, R.id.rewindLiveButton));
        assertFalse(activity.isLive);
        activity.findViewById(R.id.rewindLiveButton).performClick();
        assertEquals("Rewind", text(activity, R.id.rewindLiveButton));
        assertTrue(activity.isLive);
    }

    @Test
    public void theScalingButtonTogglesBetweenModes1And2() throws Exception {
        StadiumVideoPlayerActivity activity = open(null);
        // The button alternates between mode 1 and mode 2, starting from 1.
        activity.findViewById(R.id.toggleScalingModeButton).performClick();
        assertEquals(2, activity.videoScalingMode);
        activity.findViewById(R.id.toggleScalingModeButton).performClick();
        assertEquals(1, activity.videoScalingMode);
    }

    @Test
    public void aHorizontalFlingTogglesTheStatsOverlay() throws Exception {
        // The stats file holds 1,234,567 one-byte characters. The overlay is expected to show
        // 1,234 for it, the byte count in thousands with grouping.
        stream("svm.stream", "video 7 Main Camera\ndata stats stats.bin\n", "stats.bin", new String(new char[1234567]));
        StadiumVideoPlayerActivity activity = open(null);
        long downTime = SystemClock.uptimeMillis();
        // A move 300 px to the right within 20 ms counts as a horizontal fling and shows the
        // overlay.
        touch(activity, MotionEvent.ACTION_DOWN, downTime, 0, 100);
        touch(activity, MotionEvent.ACTION_MOVE, downTime, 10, 250);
        touch(activity, MotionEvent.ACTION_UP, downTime, 20, 400);
        assertEquals(View.VISIBLE, activity.statsOverlay.getVisibility());
        // The byte total is updated asynchronously, so the test waits for it.
        waitFor(() -> text(activity, R.id.total_num_bytes_written).equals("1,234"));
        assertEquals("UP", text(activity, R.id.session_link_indicator));

        // The same fling from right to left, as a new gesture with a later downTime, hides the
        // overlay again.
        touch(activity, MotionEvent.ACTION_DOWN, downTime + 100, 0, 400);
        touch(activity, MotionEvent.ACTION_MOVE, downTime + 100, 10, 250);
        touch(activity, MotionEvent.ACTION_UP, downTime + 100, 20, 100);
        assertEquals(View.INVISIBLE, activity.statsOverlay.getVisibility());
    }

    @Test
    public void theWifiLinesShowTheWifiReadings() throws Exception {
        // The player reads these values from the WifiManager's connection info, so they are set
        // before it opens.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-42);
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setSSID("StadiumNet");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        StadiumVideoPlayerActivity activity = open(null);
        // The Wi-Fi lines are filled after the player opens, so the test waits for the first one.
        waitFor(() -> text(activity, R.id.wifiRssiTextView).equals("RSSI: -42 dBm"));
        assertEquals("BSSID: 00:11:22:33:44:55", text(activity, R.id.wifiBssIdTextView));
        assertTrue(text(activity, R.id.wifiApNameTextView).contains("StadiumNet"));
    }

    @Test
    public void theServiceDownShowsAToastAndFinishes() throws Exception {
        // Without a license the manager cannot start, so the player opens with the service down.
        StadiumVisionMobile.getConfig().remove("license");
        assertFalse(StadiumMobileManager.getDefault().start());
        StadiumVideoPlayerActivity activity = open(null);
        // The toast text has a line break on each side.
        assertEquals("\nSVM Service is DOWN\n", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChannelNoLongerStreamedStopsThePlayerAndFinishes() throws Exception {
        // Session 3, "Gone", is not in the stream, so the player treats the channel as stale.
        StadiumVideoPlayerActivity activity = open(new SVMChannel("Gone", 3));
        assertTrue((Boolean) baseField(activity, "isStopped"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no longer valid"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backShutsThePlayerDownBeforeFinishing() throws Exception {
        StadiumVideoPlayerActivity activity = open(null);
        // The key down only stops the player; the activity finishes on the matching key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue((Boolean) baseField(activity, "isStopped"));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
