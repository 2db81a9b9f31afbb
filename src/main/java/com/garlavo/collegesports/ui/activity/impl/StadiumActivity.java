/*
 * Hosts the stadium video list and opens the player for a picked event: it receives the selection
 * through StadiumVideoFragment.FragmentCallback and asks StadiumMobileManager for the mapped
 * channel name and the video channels. It also forwards resume and pause to that manager.
 */
package com.garlavo.collegesports.ui.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.cisco.svm.media.SVMVideoPlayerActivity;
import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.bean.stadium.ChannelType;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.collegesports.bean.stadium.MobileChannel;
import com.garlavo.collegesports.ui.fragment.impl.StadiumVideoFragment;

import java.util.List;

/**
 * The launcher: lists the stadium video events and opens the player on the channel of the one
 * selected.
 */
public class StadiumActivity extends Activity implements StadiumVideoFragment.FragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the framework restores the fragment itself, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new StadiumVideoFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StadiumMobileManager.getDefault().onResume();
    }

    @Override
    protected void onPause() {
        // Called before super.onPause, the reverse of onResume, which calls the manager after
        // super.onResume.
        StadiumMobileManager.getDefault().onPause();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the player on the video channel that streams the event's camera; nothing when none does.
     */
    @Override
    public void onStadiumVideoEventSelected(Event event) {
        StadiumMobileManager manager = StadiumMobileManager.getDefault();
        // The manager turns the event's camera into a channel name, which is compared with equals
        // against each channel title.
        String channelName = manager.getMappingCameraName(event.getCamera());
        List<MobileChannel> channels = manager.getChannels(ChannelType.Video);
        if (channels == null) {
            return;
        }
        // The first channel with that exact title is used and the loop stops there.
        for (MobileChannel channel : channels) {
            if (channel.getTitle().equals(channelName)) {
                startActivity(new Intent(this, StadiumVideoPlayerActivity.class)
                        .putExtra(SVMVideoPlayerActivity.EXTRA_CHANNEL, channel.getSvmChannel()));
                return;
            }
        }
    }
}
