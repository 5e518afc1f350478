/*
 * Receives the parsed list; APConfigHelper may pass null or a reused list.
 */
package com.telbevan.newapconfig;

import java.util.List;

public interface WifiListCallback {
     void callBack(List<WifiInfo> list);
}
