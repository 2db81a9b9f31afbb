/*
 * Shows stadium video events as a list while the device is in the stadium, and replaces the list
 * with a configured message otherwise. When the view is created it listens on a file channel and a
 * data channel, starts a repeating refresh and asks the file provider for an episode id. That id
 * (or "1" if it is blank or the request fails) becomes a feed URL in the shared criteria object.
 * The video provider loads from that criteria and fills the adapter. Pushed data is stored in the
 * same criteria, and each successful load clears it, so later refreshes run only when new input
 * arrives.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.svm.app.StadiumVisionMobile;
import com.cisco.svm.data.ISVMDataObserver;
import com.cisco.svm.file.ISVMFileObserver;
import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.stadium.Criteria;
import com.garlavo.collegesports.bean.stadium.Episode;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.StadiumFileDP;
import com.garlavo.collegesports.dp.impl.StadiumVideoDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.collegesports.ui.widget.StadiumLayout;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;
import com.garlavo.framework.ui.util.NLViews;

public class StadiumVideoFragment extends CSBaseLoadingListFragment<ListView> implements ISVMDataObserver, ISVMFileObserver {

    private ContentsAdapter mAdapter;
    private FragmentCallback mFragmentCallback;
    private StadiumLayout stadiumLayout;
    /**
     * These channel names are used both to register and to unregister the observers, so the two
     * uses must stay equal.
     */
    private static final String DATA_CHANNEL_NAME = "CcastTimeLineXML";
    private static final String FILE_CHANNEL_NAME = "CcastMedia";
    /**
     * Set to true on each view creation; only the first data push after that starts a load right
     * away.
     */
    private boolean mReceiveDataForFirstTime;
    /**
     * Static, so it is shared by every instance and overwritten on each attach; it is the delay
     * passed to Handler.postDelayed, in milliseconds.
     */
    private static long mRefreshPeriod;
    protected StadiumVideoDP mStadiumVideoDP;
    protected StadiumFileDP mStadiumFileDP;
    /**
     * Holds the pushed XML content and the feed URL; loadContents runs only when at least one of
     * them is non-empty.
     */
    protected Criteria mCriteria;

    public static interface FragmentCallback{
        public void onStadiumVideoEventSelected(Event event);
    }

    protected class ContentsAdapter extends CommonAdapter<Event> {

        public ContentsAdapter(Context context){
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and inflates only when there is none.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_stadium_mobile, parent, false);
            }

            Event item = getItem(position);

            TextView tvTitle = (TextView) convertView.findViewById(com.garlavo.android.v7.R.id.title);
            NLViews.setText(tvTitle, item.getTitle());

            return convertView;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // May be null; onListItemClick checks for that before forwarding.
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);

        // Both providers report to this fragment and are destroyed in onDetach.
        mStadiumFileDP = CSDataProviderFactory.getInstance().createDataProvider(activity, this, StadiumFileDP.class);
        mStadiumVideoDP = CSDataProviderFactory.getInstance().createDataProvider(activity, this, StadiumVideoDP.class);
        mRefreshPeriod = StadiumMobileManager.getDefault().getRefreshPeroid();
        mCriteria = new Criteria();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
        // onDestroyView runs before onDetach, so the observers and the timer are already gone when
        // the providers are released.
        mStadiumVideoDP.destroy();
        mStadiumVideoDP = null;
        mStadiumFileDP.destroy();
        mStadiumFileDP = null;
        mCriteria = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stadium_contents, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View content = view.findViewById(android.R.id.list);
        StadiumLayout.showInStadiumBackground(getImageTaskContext(), content);

        // The file cache is cleared before the file observer is added, so onFile fills it with
        // paths from this session only.
        StadiumMobileManager.getDefault().resetFileCache();
        StadiumVisionMobile.addFileChannelObserver(FILE_CHANNEL_NAME, this);
        StadiumVisionMobile.addDataChannelObserver(DATA_CHANNEL_NAME, this);

        mReceiveDataForFirstTime = true;
        stadiumLayout = (StadiumLayout) view.findViewById(R.id.layout_stadium);
        // The first refresh comes one period after creation; the runnable then schedules itself
        // again.
        refreshHandler = new Handler();
        refreshHandler.postDelayed(refreshRunnable, mRefreshPeriod);

        setListAdapter(mAdapter = new ContentsAdapter(getActivity()));
        // Starts the chain that sets the feed URL: file result, then criteria URL, then
        // loadContents.
        loadFile();
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        StadiumVisionMobile.removeDataChannelObserver(DATA_CHANNEL_NAME, this);
        StadiumVisionMobile.removeFileChannelObserver(FILE_CHANNEL_NAME, this);

        // Nulling the handler also stops a runnable that is already running from scheduling itself
        // again (see its null check).
        if(refreshHandler != null){
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the sports action item on this screen.
        MenuItem item = menu.findItem(R.id.app_actionbar_menu_sports);
        if (item != null) item.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        if (mAdapter != null) {
            Event event = mAdapter.getItem(position);
            if (event != null && mFragmentCallback != null) {
                mFragmentCallback.onStadiumVideoEventSelected(event);
            }
        }
    }

    protected void loadContents(boolean showList, boolean refreshFile) {
        if(!StadiumMobileManager.getDefault().isInStadium()) {
            showNotInStadium();
            return;
        }

        // Only load when there is either pushed data content or a feed url to fetch from
        if(!(TextUtils.isEmpty(mCriteria.getDataContent()) && TextUtils.isEmpty(mCriteria.getDataUrl()))){
            // Marking the list as not loaded makes onPreExecute hide the content and show only
            // progress when the load is forced.
            if(showList) mStadiumVideosCallback.setLoaded(false);
            mStadiumVideoDP.loadStadiumVideo(mCriteria, mStadiumVideosCallback);
        }
    }

    protected void loadFile() {
        mStadiumFileDP.loadStadiumFile(mStadiumFileCallback);
    }

    private void showNotInStadium() {
        // The not-in-stadium text comes from configuration, and both the list and the empty view
        // are hidden behind it.
        String notInStadiumMessage = ConfigurationManager.getDefault().getParam("nl.service.stadium", "notInStadiumMessage.replay");
        stadiumLayout.showNotInStadiumInfo(getImageTaskContext(), notInStadiumMessage);
        if (getContent() != null) getContent().setVisibility(View.GONE);
        if (getEmpty() != null) getEmpty().setVisibility(View.GONE);
    }


    @Override
    public void onData(String channelName, byte[] data) {
        // Decoded with the platform default charset; each push replaces the previous content.
        mCriteria.setDataContent(new String(data));
        // Later pushes only update the criteria, and the refresh timer loads them on its next
        // tick.
        if(mReceiveDataForFirstTime) {
            mReceiveDataForFirstTime = false;
            loadContents(true, false);
        }
    }

    @Override
    public void onFile(String channelName, String filename, Integer fileType) {
        // Resolves where the delivered file was stored locally and passes that path to the
        // manager's cache.
        String path = StadiumVisionMobile.getFileDistributionLocalFilename(channelName, filename);
        StadiumMobileManager.getDefault().cacheFile(path);
    }

    private Handler refreshHandler = null;

    private Runnable refreshRunnable = new Runnable()
    {
        @Override public void run()
        {
            // Out of the stadium this shows the message on every tick, so the screen follows the
            // stadium state.
            loadContents(true, false);
            if (refreshHandler != null) refreshHandler.postDelayed(this,mRefreshPeriod);
        }
    };

    protected final CSDataProviderCallback<Episode> mStadiumVideosCallback = new CSDataProviderCallback<Episode>() {
        @Override
        public void onPreExecute(DataProviderStatus status) {
            // isForceRefreshing is the inverse of status.isRefreshing(); a forced load with
            // nothing loaded yet hides both the content and the empty message, leaving only the
            // progress indicator.
            boolean isForceRefreshing = !status.isRefreshing();
            startRefreshing(isForceRefreshing);
            if (isForceRefreshing && !isLoaded()) {
                setContentShown(false);
                if(getEmpty() != null) {
                    getEmpty().setMessageShown(false);
                }
            }
        }

        @Override
        public void onError(DataProviderStatus status) {
            stopRefreshing();
            // The error screen appears only if no list has loaded yet; a failed background refresh
            // keeps the list already shown.
            if (!status.isRefreshing() && !isLoaded()) {
                setContentShown(false);

                if(getEmpty() != null) {
                    getEmpty().setPrimaryMessage(R.string.LOADING_NO_STADIUM_VIDEOS_P);
                    getEmpty().setSecondaryMessage(R.string.LOADING_NO_STADIUM_VIDEOS_S);
                    getEmpty().setMessageShown(true);
                }
            }
            // Only the pushed content is dropped, and the URL is kept, so the next timer tick
            // retries the feed URL.
            mCriteria.setDataContent(null);
        }

        @Override
        public void onPostExecute(Episode result, DataProviderStatus status) {
            // Once loaded, later refreshes no longer hide the list in onPreExecute.
            setLoaded(true);
            stopRefreshing();
            setContentShown(true);
            if (mAdapter != null) mAdapter.setData(result.getEvents());
            // Clearing both fields makes loadContents skip on later ticks: after a successful URL
            // load, a tick finds both empty and does nothing until onData supplies new content.
            mCriteria.setDataContent(null);
            mCriteria.setDataUrl(null);
        }
    };

    protected final CSDataProviderCallback<String> mStadiumFileCallback = new CSDataProviderCallback<String>() {
        @Override
        public void onPreExecute(DataProviderStatus status) {

        }

        @Override
        public void onError(DataProviderStatus status) {
            // If the file request fails, the feed for episode 1 is used.
            String url = "http://stadium-feed.example/WsIntegrator.svc/SVM/XML/episode/1";
            mCriteria.setDataUrl(url);
            loadContents(true, true);
        }

        @Override
        public void onPostExecute(String result, DataProviderStatus status) {
            // Fall back to episode "1" when no episode id was delivered
            if(result == null || result.trim().equalsIgnoreCase("")) result = "1";
            // The result is trimmed only for the blank check and is appended as given, so "7"
            // gives .../episode/7.
            String url = "http://stadium-feed.example/WsIntegrator.svc/SVM/XML/episode/"+result;
            mCriteria.setDataUrl(url);
            loadContents(true, true);
        }
    };

}
