/*
 * Told when a device socket connects; APConfigHelper acts only on true.
 */
package com.telbevan.listener;

public interface ApSocketListener {
    void isConnected(boolean getConfig);
}
