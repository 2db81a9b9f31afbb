/*
 * Common base for this app's data providers, such as StadiumVideoDP, adding nothing.
 */
package com.garlavo.collegesports.dp;

import com.garlavo.framework.ui.dp.DataProvider;

public abstract class CSDataProvider extends DataProvider {
}
