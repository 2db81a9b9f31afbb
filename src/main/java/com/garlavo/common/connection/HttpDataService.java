/*
 * Fetches a url's body as one UTF-8 string with a blocking GET, mapping status and I/O failures
 * onto the app's two connection exceptions.
 */
package com.garlavo.common.connection;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpDataService {

    /**
     * GETs the url.
     *
     * @return the response body
     * @throws NotFoundException on HTTP 404
     * @throws ConnectionException when the host can't be reached or answers another error status
     */
    public static String getRemoteData(String url) throws NotFoundException, ConnectionException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                // Thrown inside the try but not an IOException, so it passes the catch unchanged
                // while the finally still disconnects.
                throw new NotFoundException(url, null);
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ConnectionException("HTTP " + code + ": " + url, null);
            }
            // The \A delimiter matches only at input start, so the whole body is read as one
            // token; an empty body has no token.
            Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return body.hasNext() ? body.next() : "";
        } catch (IOException e) {
            throw new ConnectionException(url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
