package com.garlavo.collegesports.application.manager.impl;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.cisco.svm.app.SVMStatus;
import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.channel.SVMChannel;
import com.cisco.svm_sender.SVMSender;
import com.garlavo.collegesports.application.manager.CSBaseManager;
import com.garlavo.collegesports.bean.stadium.ChannelType;
import com.garlavo.collegesports.bean.stadium.MobileChannel;
import com.garlavo.common.application.Log;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.manager.ConfigurationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the StadiumVisionMobile service; every setting it reads comes from the
 * "nl.service.stadium" configuration group.
 */
public class StadiumMobileManager extends CSBaseManager {

    private static final String TAG = "StadiumMobileManager";

    /**
     * Maps a file name to the full path last cached under it; stays null until the first cacheFile
     * call.
     */
    private Map<String,String> mCahceFiles;

    private SVMSender localSender; //for debugging

    public static StadiumMobileManager getDefault() {
        return (StadiumMobileManager) BaseManager.NLManagers.getManager("app.manager.stadium_mobile");
    }

    /**
     * Starts stadium mobile service
     *
     * @return success of whether the service is started correctly or not.
     */
    public boolean start() {
        if (!isEnabled()) {
            return false;
        }

        // Remains null if start() throws, and a null status is treated as a failed start below.
        SVMStatus status = null;
        try {
            status = StadiumVisionMobile.start();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        //get status after calling start(), so you can make sure the service is started correctly.
        //status.error contains a detailed description
        if (status == null || !status.ok) {
            if (status != null) {
                Log.e(TAG, "Error occurred: " + status.error);
            }

            return false;
        }

        return true;
    }

    /**
     * Notify stadium mobile service app came back to the foreground
     */
    public void onResume() {
        if (isEnabled()) {
            StadiumVisionMobile.onResume();
        }
    }

    /**
     * Notify stadium mobile service app might go to the background
     */
    public void onPause() {
        if (isEnabled()) {
            StadiumVisionMobile.onPause();
        }
    }

    /**
     * Enables the local sender when test mode is configured
     */
    public void enableLocalSenderForTest() {
        if (isTestMode()) {
            enableLocalSender();
        }
    }

    /**
     * Configure your mobile service.
     */
    public void setConfig() {

        String venueName = ConfigurationManager.getDefault().getParam("nl.service.stadium","license.venueName");
        String contentOwner = ConfigurationManager.getDefault().getParam("nl.service.stadium","license.contentOwner");
        String appDeveloper = ConfigurationManager.getDefault().getParam("nl.service.stadium","license.appDeveloper");

        try{
            JSONObject jsonLicense = new JSONObject();
            jsonLicense.put("venueName", venueName);
            jsonLicense.put("contentOwner", contentOwner);
            jsonLicense.put("appDeveloper", appDeveloper);
            // Stores the three license values under the "license" key of the service config; a
            // JSONException is only printed.
            StadiumVisionMobile.getConfig().put("license", jsonLicense);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * get the cameraname for episode
     */
    public String getMappingCameraName(String sourceCameraName){
        // An empty or missing "textMapping.<name>" entry falls back to the source name, e.g.
        // "cam1" with no mapping returns "cam1".
        String mappingName = ConfigurationManager.getDefault().getParam("nl.service.stadium", "textMapping."+sourceCameraName);
        if ((!TextUtils.isEmpty(mappingName))){
            return mappingName;
        }
        return sourceCameraName;
    }

    /**
     * @return indicates whether the stadium mobile is enabled on this app.
     */
    private boolean isEnabled() {
        return true; //for now, just enable it always
    }

    private boolean isTestMode(){
        return "true".equalsIgnoreCase(ConfigurationManager.getDefault().getParam("nl.service.stadium", "testMode"));
    }

    /**
     * Gets stadium mobile channels
     * @param type Only support ChannelType.Data, ChannelType.Video and ChannelType.File
     * @return stadium mobile channels
     */
    public List<MobileChannel> getChannels(ChannelType type) {
        SVMChannel[] channels = null;

        // Any other channel type leaves channels null, so the result is null.
        switch (type) {
            case Data:
                channels = StadiumVisionMobile.getDataChannelArray();
                break;
            case Video:
                channels = StadiumVisionMobile.getVideoChannelArray();
                break;
            case File:
                channels = StadiumVisionMobile.getFileChannelArray();
                break;
        }

        return convertSVMChannelToMobileChannel(channels);
    }

    private List<MobileChannel> convertSVMChannelToMobileChannel(SVMChannel[] channels) {

        // Null, not an empty list, when there are no channels; callers must check for null.
        List<MobileChannel> list = null;

        if (channels != null && channels.length > 0) {
            list = new ArrayList<MobileChannel>();

            for (SVMChannel sc : channels) {
                MobileChannel mc = new MobileChannel();
                mc.setTitle(sc.getName());
                mc.setSvmChannel(sc);

                list.add(mc);
            }
        }

        return list;
    }

    /**
     * Starts a local sender that streams from a file on the device, for debugging.
     */
    @SuppressLint("SdCardPath")
    public void enableLocalSender() {
        localSender = new SVMSender();
        localSender.start("/sdcard/svm.stream");
    }

    public void disableLocalSender() {
        // The reference is kept after stopping, so a second call stops the same sender again.
        if (localSender != null) {
            localSender.stop();
        }
    }

    /**
     * Returns whether the current device is in stadium in the current venue or not
     */
    public boolean isInStadium(){
        // In test mode every device counts as inside the venue.
        if(isTestMode()){
            return true;
        }else{
            return StadiumVisionMobile.isConnectedToVenue();
        }
    }

    public void resetFileCache(){
        if(mCahceFiles != null){
            mCahceFiles.clear();
        }
    }

    public void cacheFile(String origin){
        // Null or empty paths are ignored. The key is only the file name, so "/a/x.mp4" followed
        // by "/b/x.mp4" leaves x.mp4 mapped to "/b/x.mp4".
        if(!TextUtils.isEmpty(origin)){
            File file = new File(origin);
            String name = file.getName();
            if(mCahceFiles == null){
                mCahceFiles = new HashMap<String,String>();
            }
            mCahceFiles.put(name, origin);
        }
    }

    public String getCachedFilePath(String origin){
        // Matches by file name, not full path. Null or empty input comes back unchanged, and
        // before any cacheFile call the result is null.
        if(!TextUtils.isEmpty(origin)) {
            if(mCahceFiles != null) {
                File file = new File(origin);
                String name = file.getName();
                return mCahceFiles.get(name);
            }else{
                return null;
            }
        }
        return origin;
    }

    public long getRefreshPeroid(){
        String refreshIntervalStr = ConfigurationManager.getDefault().getParam("nl.service.stadium", "interval");
        // The "interval" value is in seconds, e.g. "30" gives 30000 ms; a missing or non-numeric
        // value keeps 60000 ms.
        long refreshInterval = 60*1000L; //60 seconds
        try{
            refreshInterval = Long.parseLong(refreshIntervalStr)*1000L;
        }catch (Exception e){
            // keep the default interval
        }
        return refreshInterval;
    }

}
