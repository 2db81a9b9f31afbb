/*
 * Loads a stadium episode off the main thread: the task takes pushed XML or fetches it from a url,
 * parses the episode's events and hands the Episode to the caller's callback through
 * DataProvider.BaseTask. The provider keeps at most one task, and destroying the provider or
 * replacing its task stops that task's outcome from being delivered.
 */
package com.garlavo.collegesports.dp.impl;

import android.text.TextUtils;
import android.util.Xml;

import com.garlavo.collegesports.bean.stadium.Criteria;
import com.garlavo.collegesports.bean.stadium.Episode;
import com.garlavo.collegesports.bean.stadium.Event;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.ui.dp.DataProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StadiumVideoDP extends CSDataProvider {
    private StadiumVideoTask mStadiumVideoTask;

    @Override
    public void destroy() {
        super.destroy();
        // The task's thread keeps running; destroy only stops its result or error from reaching
        // the callback.
        if (mStadiumVideoTask != null) {
            mStadiumVideoTask.destroy();
            mStadiumVideoTask = null;
        }
    }

    public void loadStadiumVideo(Criteria criteria, DataProviderCallback<Episode> callback) {
        // Drops delivery from the earlier load, so only the latest call's callback hears back.
        if (mStadiumVideoTask != null) {
            mStadiumVideoTask.destroy();
        }
        mStadiumVideoTask = new StadiumVideoTask(criteria.getDataContent(), criteria.getDataUrl(), callback);
        mStadiumVideoTask.execute();
    }

    /**
     * Static, so a running task holds no reference to the provider.
     */
    private static final class StadiumVideoTask extends DataProvider.BaseTask<Episode> {
        private final String mDataContent;
        private final String mDataUrl;

        public StadiumVideoTask(String dataContent, String dataUrl, DataProviderCallback<Episode> callback) {
            super(callback);
            mDataContent = dataContent;
            mDataUrl = dataUrl;
        }

        @Override
        protected Episode doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // Pushed content wins over the feed url.
            String document = TextUtils.isEmpty(mDataContent) ? HttpDataService.getRemoteData(mDataUrl) : mDataContent;
            return parseEpisode(document);
        }

        /**
         * Parses {@code <episode id="42"><event title="..." camera="cam1"/>...</episode>}.
         */
        private static Episode parseEpisode(String document) throws ParserException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(document));
                // Skips whitespace before the root tag; an empty document fails here with an
                // XmlPullParserException, surfaced as ParserException.
                parser.nextTag();
                parser.require(XmlPullParser.START_TAG, null, "episode");
                Episode episode = new Episode();
                // For <episode><event title="Kickoff" camera="cam1"/></episode> the first check
                // lands on the event's start tag, the step at the loop's end moves to its end tag,
                // and the next check hits </episode> and ends the loop with one event; any other
                // child name fails require.
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    parser.require(XmlPullParser.START_TAG, null, "event");
                    Event event = new Event();
                    event.setTitle(parser.getAttributeValue(null, "title"));
                    event.setCamera(parser.getAttributeValue(null, "camera"));
                    episode.getEvents().add(event);
                    // Moves straight to the event's end tag, which holds only for an event with no
                    // child elements.
                    parser.nextTag();
                }
                return episode;
            } catch (XmlPullParserException | IOException e) {
                throw new ParserException(e);
            }
        }
    }
}
