/*
 * Sends a JSON POST through the application's shared request queue and forwards the outcome to a
 * ResponseCallback. The request is tagged, so cancelHttpRequest can later drop all pending
 * requests that share a tag. On error, the server's response body is logged before the callback
 * gets the error's message.
 */
package com.telbevan.request.http;

import com.telbevan.common.BaseApplication;
import com.telbevan.utils.Lg;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.MessageFormat;

import org.json.JSONObject;

public class HttpRequestHelper {
	private static final String TAG = "Http";

	public static void sendHttpRequest(String url,
			final String params, String requestTag,
			final ResponseCallback callback) {
		Lg.i(TAG, "params=" + params);
		BaseApplication.getInstance().addToRequestQueue(
				new JsonPostRequest(url, params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject result) {
								// With a null callback the response is silently dropped, and the
								// result is not logged either.
								if (callback != null) {
									callback.receiveSuccess(result);
									if (result != null) {
										Lg.i(TAG, "result=" + result);	
									}
									
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (callback != null && error != null) {
									Lg.i(TAG, "error="
											+ error.getLocalizedMessage());
									// The empty default lets the body be logged even when there is
									// no network response, such as a timeout.
									byte[] htmlBodyBytes = new byte[0];
									if (error.networkResponse != null) {
										htmlBodyBytes = error.networkResponse.data;
									}
									if (htmlBodyBytes != null) {
										Lg.i(TAG, MessageFormat.format(
												"error={0}", new String(
														htmlBodyBytes)));
									}
									callback.receiveFailed(error
											.getLocalizedMessage());
								}
							}
						}), requestTag);
	}

	public static void sendHttpRequest(String url, final String params,final ResponseCallback callback) {
		// Uses the empty tag, so these requests are cancelled only by cancelHttpRequest("").
		sendHttpRequest(url, params, "", callback);
	}


	public static void cancelHttpRequest(String tag) {
		BaseApplication.getInstance().cancelPendingRequests(tag);
	}

}
