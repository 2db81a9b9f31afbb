/*
 * Plays a stadium video channel full-screen in landscape through the SVM player base class, with a
 * stats overlay and a control overlay stacked over the video surface. onCreate builds the views,
 * wires the rewind/live and scaling buttons, and starts a background task that polls Wi-Fi info
 * every 5 seconds. The stats task runs only while the stats overlay is visible, which a horizontal
 * fling toggles. A single tap or a pause shows the controller, and a helper thread hides it once 3
 * seconds have passed and the inherited isPaused flag is false. The volatile quit flags are shared
 * between the UI thread and the background loops, and onDestroy raises both.
 */
package com.garlavo.collegesports.ui.activity.impl;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.svm.app.SVMStatus;
import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.media.SVMVideoPlayerActivity;
import com.cisco.svm.net.SVMWifiInfo;
import com.garlavo.android.collegesports.basename.R;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;

public class StadiumVideoPlayerActivity extends SVMVideoPlayerActivity {
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	/**
	 * Same value as the platform's sensor-landscape orientation constant, which exists from API 9
	 * on, so onCreate only requests it on Gingerbread or later.
	 */
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	private static final String TAG = "MyVideoPlayer";

	// convenience to make code easy to read upstream
	SVMVideoPlayerActivity thisActivity = this;

	// used to build the overlay
	LayoutInflater overlayInflater = null;

	// views for the control overlay
	private LinearLayout videoController;
	
	/**
	 * Its label shows the action the next click takes: "Live" while rewound and "Rewind" while
	 * live, kept in step with isLive.
	 */
	private Button rewindLiveButton;
	
	private ImageButton toggleScalingModeButton;
	
	// track the start time of the video controller
	private Date videoControllerDisplayStartTime;
	
	// flag to prevent starting controller thread multiple times
	private volatile int videoControllerThreadStart = 0;
	
	// variables for stats overlay
	LinearLayout statsOverlay;
	/**
	 * A new task object is built each time the overlay is shown, because an AsyncTask instance can
	 * be executed only once.
	 */
	AsyncTask<Void, String, Void> statsDisplayTask;
	/**
	 * Written on the UI thread and read by the background loop, hence volatile.
	 */
	volatile boolean quitStatsDisplayTask;
	/**
	 * Replaced by the background loop on each pass and read by onProgressUpdate on the UI thread,
	 * which shows whichever map getStats returned last.
	 */
	private HashMap<String, String> statsHashMap;
	
	// variables for overlay update task
	volatile boolean quitOverlayUpdateTask;
	AsyncTask<Void, String, Void> overlayUpdateTask;
	
	// video scaling mode
	int videoScalingMode = 1;
	
	// buffering indicator
	private ProgressBar bufferingProgressBar = null;
	
	// gesture detector used to detect taps and flings
	GestureDetector gestureDetector;
	
	// TRUE if live, FALSE if rewind
	boolean isLive = true;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base activity must be set up before the surface is handed to it below.
		super.onCreate(savedInstanceState);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// Must come before any findViewById call, or the lookups return null.
		setContentView(R.layout.stadium_video_player);

		// assign the SurfaceView in the layout XML to the player for rendering
		SurfaceView videoSurfaceView = (SurfaceView) findViewById(R.id.videoSurfaceView);
		// The base player renders into this surface.
		setVideoSurfaceView(videoSurfaceView);

		overlayInflater = LayoutInflater.from(getBaseContext());

		// Add the stats video stats overlay
		View statsView = overlayInflater.inflate(R.layout.stadium_video_stats_overlay, null);
		ViewGroup.LayoutParams statsLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Each addContentView stacks a full-screen layer over the video, so the controller layer
		// added next draws above the stats layer.
		addContentView(statsView, statsLayoutParams);
		
		// add the video overlay
	    View controllerView = overlayInflater.inflate(R.layout.stadium_video_control_overlay, null);
	    ViewGroup.LayoutParams controllerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	      ViewGroup.LayoutParams.MATCH_PARENT);
	    addContentView(controllerView, controllerLayoutParams);
	    
	    // Start the task to update wifi indicators on the overlay
	    isLive = true;
	    // Cleared before launch so the loop does not stop at its first check.
	    quitOverlayUpdateTask = false;
		overlayUpdateTask = new OverlayUpdateTask();
		// On Honeycomb and later, plain execute runs tasks one at a time on a shared serial
		// executor, so this never-ending loop would block the stats task there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// Launch the task via the thread pool executor on 3.0+
			overlayUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			// Launch the task via the plain execute method on older versions
			overlayUpdateTask.execute();
		}

		// Obtain handles to the controller layout
		videoController = (LinearLayout) findViewById(R.id.videoController);
		// Hidden as INVISIBLE rather than GONE, because showControllerOverlay only acts when the
		// visibility equals INVISIBLE.
		videoController.setVisibility(View.INVISIBLE);
		
		rewindLiveButton = (Button) findViewById(R.id.rewindLiveButton);
		toggleScalingModeButton = (ImageButton) findViewById(R.id.toggleScalingModeButton);
		
		// Obtain handles to the stats layout
		statsOverlay = (LinearLayout) findViewById(R.id.statsOverlay);
		// toggleStatsOverlay reads this visibility as its only on/off state, so it must start
		// INVISIBLE.
		statsOverlay.setVisibility(View.INVISIBLE);

    	// get video buffering indicator
		bufferingProgressBar = (ProgressBar) this.findViewById(R.id.bufferingProgressBar);
		bufferingProgressBar.setVisibility(View.INVISIBLE);

		gestureDetector = new GestureDetector(this, new MySimpleGestureListener());
		
		// Setup views
		TextView controlChannelNameTextView = (TextView) findViewById(R.id.controlVideoChannelName);
		// currentChannel comes from the base class and is dereferenced here, so it must be set
		// before onCreate runs.
		controlChannelNameTextView.setText(currentChannel.name);
		
		TextView infoChannelNameTextView = (TextView) findViewById(R.id.channelNameTextView);
		infoChannelNameTextView.setText("Channel: " + currentChannel.name);
		
		TextView statsChannelNameTextView = (TextView) findViewById(R.id.announcement_session_title);
		statsChannelNameTextView.setText(currentChannel.name);		
		
		TextView statsChannelNumberTextView = (TextView) findViewById(R.id.announcement_session_id);
		statsChannelNumberTextView.setText(Integer.toString(currentChannel.sessionNum));		

    	rewindLiveButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Example: live, then a click seeks 20 s back and the label becomes "Live"; the
				// next click seeks to absolute position 0 and the label returns to "Rewind".
				if (isLive)
				{
					isLive = false;
					// -20 * 1000 = -20000 ms, a jump 20 seconds back from the current position.
					thisActivity.seekRelative(-20 * 1000);
					rewindLiveButton.setText("Live");
				}
				else
				{
					isLive = true;
					thisActivity.seekAbsolute( 0 );
					rewindLiveButton.setText("Rewind");
				}
			}
    	});
    	
    	toggleScalingModeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Mode 2 goes back to 1 and any other value goes to 2, so from the initial 1 the
				// clicks alternate 2, 1, 2.
				switch(videoScalingMode)
				{
				case 2:
					videoScalingMode = 1;
					break;
				default:
					videoScalingMode = 2;
					break;
				}
				
				setVideoScalingMode(videoScalingMode);
			}
    	});
	}


	/**
	 * Pass onResume onto the SVM
	 */
	@Override
	public void onResume() {
		// The SVM library is told before the base class resumes; onPause uses the same order.
		StadiumVisionMobile.onResume();
		super.onResume();
	}


	/**
	 * Pass onPause onto the SVM
	 */
	@Override
	protected void onPause() {
		StadiumVisionMobile.onPause();
		super.onPause();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


	/**
	 * Signal the background update tasks to stop
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // The flags are raised after super.onDestroy; each loop only sees them at its next check,
        // after up to 5 s for the Wi-Fi task and up to 3 s for the stats task.
        quitOverlayUpdateTask = true;
        quitStatsDisplayTask = true;
	}


	@Override
	protected void onServiceUp() {
		Log.i(TAG, "CLIENT: SERVICE UP");

		super.onServiceUp();

		Toast.makeText(this, "\nSVM Service is UP\n", Toast.LENGTH_LONG).show();
	}


	@Override
	protected void onServiceDown() {
		Log.i(TAG, "CLIENT: SERVICE DOWN");

		super.onServiceDown();

		Toast.makeText(this, "\nSVM Service is DOWN\n", Toast.LENGTH_LONG).show();

		// exit the activity
		thisActivity.finish();
	}


	@Override
	protected void onCurrentChannelInvalid() {
		super.onCurrentChannelInvalid();

		// stop the player
		shutdown();

		Toast.makeText(this, "\nChannel is no longer valid and the video player has been stopped\n", Toast.LENGTH_LONG).show();

		// exit the activity
		thisActivity.finish();
	}


	// handle SimpleGestureAction through gesture detector
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The gesture detector gets each event first, and the base handling runs only when the
		// detector does not consume it.
		return gestureDetector.onTouchEvent(e) || super.onTouchEvent(e);
	}


	/**
	 * Shut down the player on back or home key before passing the event on
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		Log.v(TAG, "Key click is " + keyCode);

		// Back and home both shut the player down, and the event still goes to super afterwards,
		// so the default back handling finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v(TAG, "Key click is Back key");
			shutdown();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.v(TAG, "Key click is Home key");
			shutdown();
		}

		return super.onKeyDown(keyCode, e);
	}
	
	@Override
	public void onVideoPlayerStarted() {
		super.onVideoPlayerStarted();
	}


	@Override
	public void onVideoPlayerShutdown() {
		super.onVideoPlayerShutdown();
		
		// wait for the controller hide thread to end
		while (videoControllerThreadStart == 1) {
			// Blocks the calling thread, polling every 100 ms, until the hide thread clears the
			// flag; that thread exits on its timeout or once the inherited isStopped flag is true.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onBufferingActive() {
		super.onBufferingActive();
		
		Log.d(TAG, "buffering active");

		// show the buffer spinner
		bufferingProgressBar.setVisibility(View.VISIBLE);
	}


	@Override
	public void onBufferingInactive() {
		super.onBufferingInactive();
		
		Log.d(TAG, "buffering inactive");

		// hide the buffer spinner
		bufferingProgressBar.setVisibility(View.INVISIBLE);
	}


	@Override
	public SVMStatus pause() {
		SVMStatus s = super.pause();

		// The hide thread keeps waiting while isPaused is true, so the controller stays up for as
		// long as playback is paused.
		showControllerOverlay();
		
		return s;
	}


	@Override
	public SVMStatus play() {
		return super.play();
	}

	
	private void showControllerOverlay() {
		// Acts only when the controller is hidden, so a tap while it is showing does not restart
		// the 3-second timer.
		if ( videoController.getVisibility() == View.INVISIBLE ) {
			// The hide thread reads this time on each pass to measure how long the controller has
			// been shown.
			videoControllerDisplayStartTime = new Date(System.currentTimeMillis());
			// The flag keeps only one hide thread alive at a time, and the thread clears it on
			// every exit path.
			if (videoControllerThreadStart == 0) {
				videoControllerThreadStart = 1;
				new Thread(new Runnable() {
					public void run() {
						while ( !isStopped ) {
							Date timeNow = new Date(System.currentTimeMillis());
							// Integer division gives whole seconds. Example: at 2999 ms, 2999 /
							// 1000 = 2, which is below 3, so the thread sleeps again; at 3000 ms
							// the result is 3, so it hides. With 300 ms polls, the controller
							// disappears between 3.0 and about 3.3 s after being shown.
							if ( (timeNow.getTime() - videoControllerDisplayStartTime.getTime()) / 1000 < 3 || isPaused ) {
								// the video controller has been displayed for less than the timeout or the paused state is true
								try {
									Thread.sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}	
							} else {
								// the video controller has been displayed for the timeout duration
								hideController();
								// Cleared so that a later showControllerOverlay can start a new
								// hide thread.
								videoControllerThreadStart = 0;
								return;
							}
						}
						videoControllerThreadStart = 0;
						return;					
					}
				}).start();
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Made visible only after the hide thread has been started.
			videoController.setVisibility(View.VISIBLE);

			// Slides the controller up from 150 px below its final spot to its place over 300 ms.
			Animation showControllerAnimation = new TranslateAnimation(0.0f, 0.0f, 150.0f, 0.0f);
			showControllerAnimation.setDuration(300);

			videoController.startAnimation(showControllerAnimation);
		}
	}
	
	
	public void hideController() {
		// Called from the background hide thread, so the visibility change is posted to the view's
		// UI thread.
		videoController.post(new Runnable() {
			public void run() {
				videoController.setVisibility(View.INVISIBLE);
			}
		});
	}


	/**
	 * Listener for handling various gesture triggers
	 */
	class MySimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.d(TAG, "onSingleTapUp, e = " + e.toString());
			showControllerOverlay();

			// Returning true consumes the tap, so the base touch handling is skipped for it.
			return true;
		}


		@Override
		public void onShowPress(MotionEvent e) {
			Log.d(TAG, "onShowPress, e = " + e.toString());
		}


		@Override
		public void onLongPress(MotionEvent e) {
			Log.d(TAG, "onLongPress, e = " + e.toString());
		}


		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Log.d(TAG, "onScroll, e = " + e1.toString());

			return false;
		}


		@Override
		public boolean onDown(MotionEvent e) {
			Log.d(TAG, "onDown, e = " + e.toString());

			// Returning false here lets the base onTouchEvent see the down event as well.
			return false;
		}

		public boolean onDoubleTap(MotionEvent e) {
			Log.d(TAG, "onDoubleTap: e = " + e.toString());

			return false;
		}
	
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.d(TAG, "onFling: e1 = " + e1 + ", e2 = " + e2);
			// Detect left-right swipe or right-left swipe. Consider horizontal
			// range of 120 px.
			if ( e1 != null && e2 != null && Math.abs(e1.getX() - e2.getX()) > 120 ) {
				Log.d(TAG, "Toggling the stats overlay display");
				// Example: a swipe from x=100 to x=250 spans 150 px, more than 120, so it toggles;
				// a mostly vertical swipe of 40 px across does not.
				toggleStatsOverlay();
				return true;
			}
			return false;
		}
	}
	
	
	private void toggleStatsOverlay()
	{
		Log.d(TAG, "stats overlay visibility = " + statsOverlay.getVisibility());
		// Visibility is the only state record, and the hidden state is INVISIBLE, not GONE. Hiding
		// raises the quit flag and cancels the running task, which exits at its next check.
		if (statsOverlay.getVisibility() == View.INVISIBLE)
		{
			// Hiding left the flag true, so it must be cleared before the new task starts or its
			// loop would end at once.
			quitStatsDisplayTask = false;
			statsDisplayTask = new StatsDisplayTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// Launch the task via the thread pool executor on 3.0+
				statsDisplayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				// Launch the task via the plain execute method on older versions
				statsDisplayTask.execute();
			}

			Log.d(TAG, "making stats overlay VISIBLE");
			statsOverlay.setVisibility(View.VISIBLE);
		}
		else
		{
			quitStatsDisplayTask = true;
			// cancel(false) does not interrupt the sleep, so the old loop ends only when it wakes
			// and checks, up to 3 s later.
			statsDisplayTask.cancel(false);
			Log.d(TAG, "making stats overlay INVISIBLE");
			statsOverlay.setVisibility(View.INVISIBLE);
		}
	}
	
	
	private class OverlayUpdateTask extends AsyncTask<Void, String, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			Log.d(TAG, "Started overlay update doInBackground");
			// The slots are RSSI, BSSID and AP name, in the order onProgressUpdate reads them.
			String[] statsStringArray = new String[3];
			while ( !quitOverlayUpdateTask ) {
				SVMWifiInfo wifiInfo = StadiumVisionMobile.getWifiInfo();
				
				statsStringArray[0] = String.valueOf(wifiInfo.rssi);
				statsStringArray[1] = wifiInfo.bssId;
				statsStringArray[2] = wifiInfo.apName;
				
				// Hands the values to onProgressUpdate, which writes them into the views on the UI
				// thread.
				publishProgress(statsStringArray);
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends the loop after the current pass.
					quitOverlayUpdateTask = true;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... statsString)
		{
			super.onProgressUpdate(statsString);
			
			TextView rssiTextView = (TextView) findViewById(R.id.wifiRssiTextView);
			// RSSI is a signal strength in decibel-milliwatts, usually a negative number.
			rssiTextView.setText("RSSI: " + statsString[0] + " dBm");
			
			TextView bssidTextView = (TextView) findViewById(R.id.wifiBssIdTextView);
			bssidTextView.setText("BSSID: " + statsString[1]);
			
			TextView apNameTextView = (TextView) findViewById(R.id.wifiApNameTextView);
			apNameTextView.setText("AP Name: " + statsString[2]);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
		}		
	}
	
	
	private class StatsDisplayTask extends AsyncTask<Void, String, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			Log.d(TAG, "stats doInBackground");
			// onProgressUpdate ignores these published values and reads statsHashMap, so
			// publishProgress here only triggers a redraw on the UI thread.
			String[] statsStringArray = new String[4];
			// Either the quit flag or cancel() ends the loop, checked once per 3-second pass.
			while ( !quitStatsDisplayTask && !isCancelled() ) {
				statsHashMap = StadiumVisionMobile.getStats();
				publishProgress(statsStringArray);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					quitStatsDisplayTask = true;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... statsString)
		{
			super.onProgressUpdate(statsString);
			
			// fill the views from the stats hashmap returned by getStats()
			TextView sessionIndicator = (TextView) findViewById(R.id.session_link_indicator);
			sessionIndicator.setText(statsHashMap.get("session_link_indicator"));
			
			TextView sessionUpTime = (TextView) findViewById(R.id.session_uptime);
			sessionUpTime.setText(statsHashMap.get("session_uptime"));		
	
			Integer numBytes;
			try {
				// Shows thousands of bytes, rounded down. Example: "1234567" / 1000 = 1234, which
				// the ",###" pattern prints as "1,234". A missing key, non-numeric text or a value
				// beyond int range throws NumberFormatException and shows 0.
				numBytes = Integer.parseInt(statsHashMap.get("total_num_bytes_written"))/1000;
			} catch (NumberFormatException nfe) {
				numBytes = 0;
			}
			DecimalFormat df = new DecimalFormat(",###");
			TextView totalBytesWritten = (TextView) findViewById(R.id.total_num_bytes_written);
			totalBytesWritten.setText(df.format(numBytes));

			TextView tsDiscontinuities = (TextView) findViewById(R.id.num_ts_discontinuities);
			tsDiscontinuities.setText(statsHashMap.get("num_ts_discontinuities"));

			TextView droppedVideoFrames = (TextView) findViewById(R.id.num_dropped_video_frames);
			droppedVideoFrames.setText(statsHashMap.get("num_dropped_video_frames"));

			TextView protectionWindows = (TextView) findViewById(R.id.protection_windows);
			protectionWindows.setText(statsHashMap.get("protection_windows"));

			TextView windowNoLoss = (TextView) findViewById(R.id.window_no_loss);
			windowNoLoss.setText(statsHashMap.get("window_no_loss"));

			TextView windowRecoverySuccesses = (TextView) findViewById(R.id.window_recovery_successes);
			windowRecoverySuccesses.setText(statsHashMap.get("window_recovery_successes"));
			
			TextView windowRecoveryFailures = (TextView) findViewById(R.id.window_recovery_failures);
			windowRecoveryFailures.setText(statsHashMap.get("window_recovery_failures"));
			
			TextView windowWarning = (TextView) findViewById(R.id.window_warning);
			windowWarning.setText(statsHashMap.get("window_warning"));
			
			TextView windowError = (TextView) findViewById(R.id.window_error);
			windowError.setText(statsHashMap.get("window_error"));
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
		}
	}
}
