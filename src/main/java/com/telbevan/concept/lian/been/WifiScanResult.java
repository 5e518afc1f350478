/*
 * Mutable holder for one Wi-Fi scan entry: BSSID, SSID, a no-key flag and a signal level in dBm.
 * Only bSsid can be set at construction; the rest start at null, false or 0 until their setters
 * run.
 */
package com.telbevan.concept.lian.been;

public class WifiScanResult {
    private String bSsid;
    private String ssid;
    private boolean isNoKey;

    private int dbm;

    public WifiScanResult(){}
    public WifiScanResult(String bSsid){
        this.bSsid=bSsid;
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

    public boolean isNoKey() {
        return isNoKey;
    }

    public void setNoKey(boolean noKey) {
        isNoKey = noKey;
    }


    public int getDbm() {
        return dbm;
    }

    public void setDbm(int dbm) {
        this.dbm = dbm;
    }
}
