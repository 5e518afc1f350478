/*
 * Copies SDK settings from an EntryBean into the static LibConstant fields. A null bean changes
 * nothing, and empty strings or zero ports leave the current values in place.
 */
package com.telbevan.helper;

import android.text.TextUtils;

import com.telbevan.bean.EntryBean;
import com.telbevan.common.LibConstant;

public class TelbeVan {

    public static void init(EntryBean data) {
        if (data == null) {
            return;
        }

        if (!TextUtils.isEmpty(data.getFilterTag())) {
            LibConstant.FILTER_TAG = data.getFilterTag();
        }
        // Zero means unset, so no port can be set to 0 here; any other value is stored unchecked.
        // Call this before connecting, since RequestHelper reads LOCAL_COMMUNICATION_PORT at each
        // connect.
        if (data.getSmartConfigPort() != 0) {
            LibConstant.SMART_CONFIG_PORT = data.getSmartConfigPort();
        }
        if (data.getLocalCommunicationPort() != 0) {
            LibConstant.LOCAL_COMMUNICATION_PORT = data.getLocalCommunicationPort();
        }
        if (data.getRemoteCommunicationPort() != 0) {
            LibConstant.REMOTE_COMMUNICATION_PORT = data.getRemoteCommunicationPort();
        }
        if (data.getProbePort() != 0) {
            LibConstant.PROBE_PORT = data.getProbePort();
        }
        if (!TextUtils.isEmpty(data.getUrl())) {
            LibConstant.NEW_URL = data.getUrl();
        }
    }

}
