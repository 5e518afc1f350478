/*
 * Mutable record of one device's identity, address, version and online state. Instances come from
 * the no-argument constructor plus setters, one of three positional constructors, or
 * DeviceItemBuilder, which fills only name, default name, code, serial number and type. No method
 * checks or links fields, so every value is whatever was last set, and toString prints all of them
 * for logging.
 */
package com.telbevan.concept.lian.been;

public class DeviceItem {
    // 设备名字
    private String name;
    //默认设备名称
    private String namedefault;
    // 设备code
    private String code;
    // 设备数据
    private String data;
    //设备id
    private String serialNumber;
    /**
     * Kept apart from serialNumber: no constructor or builder fills it, only setSerial_Number
     * does, and setting one never changes the other.
     */
    private String serial_Number;
    // 设备类型
    private String deviceType;
    // 主机IP
    private String ip;
    private String ver;
    // 设备图标资源id
    private int imageview;

    /**
     * The three online flags are independent booleans, each false until its own setter runs; no
     * method combines them.
     */
    private boolean isOnline;
    private boolean isRemoteOnline;
    private boolean isDeviceOnline;
    private String serverip;
    /**
     * Stays 0 until setProbeTime is called, so an item that never had a probe time set reports 0.
     */
    private long probeTime = 0;
    /**
     * Capitalised field that starts at 0; setTag can assign it without this because the parameter
     * name tag differs in case.
     */
    private int Tag;
    private String currVersion;

    public DeviceItem() {

    }

    public String getNamedefault() {
        return namedefault;
    }

    public void setNamedefault(String namedefault) {
        this.namedefault = namedefault;
    }

    public String getCurrVersion() {
        return currVersion;
    }

    public void setCurrVersion(String currVersion) {
        this.currVersion = currVersion;
    }

    public String getServerip() {
        return serverip;
    }

    public void setServerip(String serverip) {
        this.serverip = serverip;
    }

    /**
     * Reached only through DeviceItemBuilder.builder(); copies five fields and leaves data, ip,
     * ver, serverip and the rest at null, 0 or false.
     */
    private DeviceItem(DeviceItemBuilder builder) {
        this.name = builder.name;
        this.namedefault = builder.namedefault;
        this.code = builder.code;
        this.serialNumber = builder.serialNumber;
        this.deviceType = builder.deviceType;
    }

    /**
     * Identity-only item: every other field starts at null, 0 or false.
     */
    public DeviceItem(String serialNumber) {
        this.serialNumber = serialNumber;

    }

    public DeviceItem(String serialNumber, String name, String code) {
        this.name = name;
        this.code = code;
        this.serialNumber = serialNumber;

    }

    /**
     * Same as the three-argument form plus data; the serial number comes first even though name is
     * declared before it, so swapped arguments compile silently.
     */
    public DeviceItem(String serialNumber, String name, String code, String data) {
        this.name = name;
        this.code = code;
        this.serialNumber = serialNumber;
        this.data = data;

    }

    /**
     * Returns 0 when setimageview was never called, and Android never assigns 0 as a resource id.
     */
    public int getimageview() {
        return imageview;
    }

    public void setimageview(int imageview) {
        this.imageview = imageview;
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public int getTag() {
        return Tag;
    }

    public void setTag(int tag) {
        Tag = tag;
    }

    public String getcode() {
        return code;
    }

    public void setcode(String code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerial_Number() {
        return serial_Number;
    }

    public void setSerial_Number(String serial_Number) {
        this.serial_Number = serial_Number;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public boolean isDeviceOnline() {
        return isDeviceOnline;
    }

    public void setDeviceOnline(boolean deviceOnline) {
        isDeviceOnline = deviceOnline;
    }

    public boolean isRemoteOnline() {
        return isRemoteOnline;
    }

    public void setRemoteOnline(boolean remoteOnline) {
        isRemoteOnline = remoteOnline;
    }

    public long getProbeTime() {
        return probeTime;
    }

    public void setProbeTime(long probeTime) {
        this.probeTime = probeTime;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        // Built by concatenation, so null fields appear as the text null and string fields are
        // wrapped in single quotes, giving for example name='null' on a fresh item.
        return "DeviceItem{" +
                "name='" + name + '\'' +
                ", namedefault='" + namedefault + '\'' +
                ", code='" + code + '\'' +
                ", data='" + data + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", serial_Number='" + serial_Number + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", ip='" + ip + '\'' +
                ", ver='" + ver + '\'' +
                ", imageview=" + imageview +
                ", isOnline=" + isOnline +
                ", isRemoteOnline=" + isRemoteOnline +
                ", isDeviceOnline=" + isDeviceOnline +
                ", serverip='" + serverip + '\'' +
                ", probeTime=" + probeTime +
                ", Tag=" + Tag +
                ", currVersion='" + currVersion + '\'' +
                '}';
    }

    /**
     * Collects values through chained setters, each returning the same builder. builder() can be
     * called more than once, and each call makes a new DeviceItem from the current values; later
     * builder changes do not reach items already made.
     */
    public static class DeviceItemBuilder {
        private String name;
        private String namedefault;
        private String code;
        private String serialNumber;
        private String deviceType;

        public DeviceItem builder() {
            return new DeviceItem(this);
        }

        public DeviceItemBuilder name(String name) {
            this.name = name;
            return this;
        }

        public DeviceItemBuilder namedefault(String namedefault) {
            this.namedefault = namedefault;
            return this;
        }

        public DeviceItemBuilder code(String code) {
            this.code = code;
            return this;
        }

        public DeviceItemBuilder deviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public DeviceItemBuilder serialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }
    }

}
