/*
 * Receives the id, password and serial a device returns after configuration, or the failure.
 */
package com.telbevan.newapconfig;

public interface ConfigResultCallback {
    void configSuccess(String deviceId,String password,String serialNumber);
    void configFail(Exception e);
}
