/*
 * Common base for this app's managers, adding nothing to BaseManager.
 */
package com.garlavo.collegesports.application.manager;

import com.garlavo.framework.application.BaseManager;

public abstract class CSBaseManager extends BaseManager {
}
