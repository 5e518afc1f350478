/*
 * Reports needed update addresses, no update required, or a failed check.
 */
package com.telbevan.listener;

public interface UpdateVersionListener {
    void onNeedUpdate(String softUpdateAddress, String mcuUpdateAddress);

    void onNotRequired();

    void onFailed(Exception e);
}
