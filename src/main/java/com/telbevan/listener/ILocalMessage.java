/*
 * Receives a local message as an id plus its JSON body.
 */
package com.telbevan.listener;

import org.json.JSONObject;

public interface ILocalMessage {
    void onReceiveMsg(int id,JSONObject jsonObject);
}
