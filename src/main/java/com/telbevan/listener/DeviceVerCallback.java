/*
 * Receives four version strings from a check; UpdateHelper passes four nulls on failure.
 */
package com.telbevan.listener;

public interface DeviceVerCallback {
    void onResult(String robVer,String nrfVer,String mcuVer,String cmcuVer);
}
