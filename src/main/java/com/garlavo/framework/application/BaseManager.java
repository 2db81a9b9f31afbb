/*
 * Base type for managers, plus a static name-to-manager registry through which they are shared.
 */
package com.garlavo.framework.application;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's managers; NLManagers is the registry the app's start fills by name.
 */
public abstract class BaseManager {

    public static class NLManagers {
        private static final Map<String, BaseManager> sManagers = new HashMap<String, BaseManager>();

        public static void register(String name, BaseManager manager) {
            // A second register under the same name replaces the first manager.
            sManagers.put(name, manager);
        }

        public static BaseManager getManager(String name) {
            return sManagers.get(name);
        }
    }
}
