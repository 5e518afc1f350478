/*
 * Delivers an HTTP request's result, either the parsed JSON or an error message.
 */
package com.telbevan.request.http;

import org.json.JSONObject;

public interface ResponseCallback {
    void receiveSuccess(JSONObject jsonObject);

    void receiveFailed(String msg);
}
