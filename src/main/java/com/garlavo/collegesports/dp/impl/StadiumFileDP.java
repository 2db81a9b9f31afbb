/*
 * Fetches a remote text file over HTTP in a background task and hands the resulting string to a
 * caller's callback. The provider holds at most one task, which is destroyed when a new load
 * starts or when the provider itself is destroyed.
 */
package com.garlavo.collegesports.dp.impl;

import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

public class StadiumFileDP extends CSDataProvider {
    private StadiumFileTask mStadiumFileTask;

    @Override
    public void destroy() {
        super.destroy();
        if (mStadiumFileTask != null) {
            mStadiumFileTask.destroy();
            // Clearing the field stops a later loadStadiumFile call from destroying the same task
            // a second time.
            mStadiumFileTask = null;
        }
    }

    public void loadStadiumFile(DataProviderCallback<String> callback) {
        if (mStadiumFileTask != null) {
            // The earlier task is destroyed before its replacement is created, so only one task is
            // held at a time.
            mStadiumFileTask.destroy();
        }
        mStadiumFileTask = new StadiumFileTask(callback);
        mStadiumFileTask.execute();
    }

    private final class StadiumFileTask extends DataProvider.BaseTask<String> {
        public StadiumFileTask(DataProviderCallback<String> callback) {
            super(callback);
        }

        @Override
        protected String doInBackground() throws NotFoundException, ConnectionException, ParserException {
            String url = "http://stadium-files.example/fls/100/SVM_EPISODE.txt";
            return HttpDataService.getRemoteData(url);
        }
    }
}
