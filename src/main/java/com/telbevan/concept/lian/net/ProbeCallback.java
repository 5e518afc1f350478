/*
 * Reports each parsed probe reply with its sender's IP, or a socket failure.
 */
package com.telbevan.concept.lian.net;

public interface ProbeCallback {

  void onSuccess(String ip, String reValue, String filter, String handleName,
      String value2, String version);

  void onFailed(Exception e);
}
