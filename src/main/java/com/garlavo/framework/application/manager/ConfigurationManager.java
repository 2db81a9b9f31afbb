/*
 * Holds the app configuration as a JSON object of named groups; it is loaded once at start,
 * registered under NAME and read back through getDefault and getParam.
 */
package com.garlavo.framework.application.manager;

import com.garlavo.framework.application.BaseManager;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's configuration: a JSON object of groups, each mapping a param name to its value.
 */
public class ConfigurationManager extends BaseManager {

    public static final String NAME = "app.manager.configuration";

    private JSONObject mGroups = new JSONObject();

    public static ConfigurationManager getDefault() {
        // Null when nothing was registered under NAME.
        return (ConfigurationManager) BaseManager.NLManagers.getManager(NAME);
    }

    public void load(InputStream in) throws JSONException {
        // Reads the whole stream as one token; an empty stream has none, so next() throws
        // NoSuchElementException.
        mGroups = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    /**
     * @return the value of the param, or null when the group or the param is missing
     */
    public String getParam(String group, String name) {
        JSONObject params = mGroups.optJSONObject(group);
        // A non-string value comes back as its text, so a port of 80 reads as "80".
        return params == null ? null : params.optString(name, null);
    }
}
