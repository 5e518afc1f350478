/*
 * Keeps at most one local probe and one remote probe, each running on its own thread and held in a
 * static field. Starting either kind first stops and replaces the earlier runnable of that kind.
 * The local start converts an int address to a dotted string for ProbeRunnable. isProbeGoing
 * reflects only the local probe.
 */
package com.telbevan.concept.lian.net;

import com.telbevan.concept.lian.been.DeviceItem;
import com.telbevan.concept.lian.utils.HttpUtils;

import java.util.List;

public class ProbeHelper {

  private static RemoteProbeRunnable mRemoteProbeRunnable;
  private static ProbeRunnable mProbeRunnable;
  private static boolean isProbeGoing;

  public static void startProbe(int intip, ProbeCallback mCallback) {
    if (mProbeRunnable != null) {
      synchronized (mProbeRunnable) {
        mProbeRunnable.stopRunnable();
        mProbeRunnable = null;
      }
    }
    String gateWayIp = HttpUtils.ToIp(intip);
    mProbeRunnable = new ProbeRunnable(gateWayIp, mCallback);
    new Thread(mProbeRunnable).start();
    isProbeGoing = true;
  }

  public static void stopProbe() {
    if (mProbeRunnable != null) {
      synchronized (mProbeRunnable) {
        mProbeRunnable.stopRunnable();
        mProbeRunnable = null;
        // The flag is cleared only when a runnable existed. A start whose socket failed still
        // leaves it true until stopProbe runs.
        isProbeGoing = false;

      }
    }
  }

  public static boolean isProbeGoing() {
    return isProbeGoing;
  }

  public static void startRemoteProbe(List<DeviceItem> mDevice) {
    if (mRemoteProbeRunnable != null) {
      synchronized (mRemoteProbeRunnable) {
        mRemoteProbeRunnable.stopRunnable();
        mRemoteProbeRunnable = null;
      }

    }
    mRemoteProbeRunnable = new RemoteProbeRunnable(mDevice);
    new Thread(mRemoteProbeRunnable).start();
  }

  /**
   * The field stays set after stopping, so the next startRemoteProbe stops it again before
   * replacing it.
   */
  public static void stopRemoteProbe() {
    if (mRemoteProbeRunnable != null) {
      synchronized (mRemoteProbeRunnable) {
        mRemoteProbeRunnable.stopRunnable();
      }
    }
  }

}
