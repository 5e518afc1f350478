/*
 * Holds one scanned network: its name, its hardware address as hex, a signal byte, and whether it
 * is encrypted.
 */
package com.telbevan.newapconfig;

import java.util.Objects;

public class WifiInfo implements Cloneable {
    private String ssid;
    private String bSsid;
    private int signal;
    private boolean isEncryption;

    public void setEncryption(boolean encryption) {
        isEncryption = encryption;
    }

    public boolean isEncryption() {
        return isEncryption;
    }


    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public String getbSsid() {
        return bSsid;
    }

    public void setbSsid(String bSsid) {
        this.bSsid = bSsid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
    /**
     * Equality uses ssid alone, so two networks with the same name and different BSSIDs compare
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WifiInfo)) {
            return false;
        }
        return Objects.equals(((WifiInfo) obj).getSsid(), getSsid());
    }

    /**
     * Shallow copy; the fields are Strings and primitives. It returns null only if super.clone
     * throws, and the class implements Cloneable.
     */
    @Override
    public WifiInfo clone() throws CloneNotSupportedException {
        WifiInfo o = null;
        try {
            o = (WifiInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
