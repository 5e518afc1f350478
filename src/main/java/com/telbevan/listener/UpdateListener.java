/*
 * Gets the kind and version of a finished update, or a bare failure on timeout.
 */
package com.telbevan.listener;

public interface UpdateListener {
    void onSuccess(boolean isMcu,String version);
    void onFailed();
}
