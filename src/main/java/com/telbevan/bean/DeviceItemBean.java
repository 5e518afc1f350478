/*
 * Holds one device's identity, addresses, online flags, versions, uploaded data and status, and
 * can be built fluently through the nested DeviceItemBuilder or filled field by field through
 * setters. The builder collects values, and build() hands the builder to the private constructor,
 * which copies every builder field; lastProbeTime has no builder field, so built items start with
 * a probe time of 0. Equality and hashing look only at deviceId, so two items with different names
 * or flags but the same id count as the same entry in a set or as the same map key. Instances are
 * serializable and can be shallow-copied with clone().
 */
package com.telbevan.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class  DeviceItemBean implements Serializable, Cloneable {

	/**
	 * Fixed serialization id; keep it unchanged so that previously serialized items can still be
	 * read back after compatible field changes.
	 */
	private static final long serialVersionUID = -3282508854166618457L;
	private String name;
	private String deviceId;//设备id
	private String key;//key
	private String serverIp;//服务端IP
	private String ip;//设备IP地址
	private int meshId;//meshId 设备的mesh编号
	private boolean isOnline;//是否在线
	private boolean isLocalOnline;//是否局域网在线
	private boolean isRemoteOnline;//是否广域网在线
	private long lastProbeTime;//上次探测时间
	/**
	 * Starts as an empty string for items made with the no-argument constructor, but the builder
	 * constructor overwrites it with the builder's value, which is null unless version() was
	 * called.
	 */
	private String version="";//当前版本号
	private String mcuVersion;//当前mucu版本号
	private String mcutypeName;//当前类型
	private String data;//设备上传的data
	private DeviceStatus deviceStatus;//当前设备的状态
	
	public String getName(){
		return this.name;
	}
	public void setName(String name){
		this.name=name;
	}
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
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

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isLocalOnline() {
		return isLocalOnline;
	}

	public void setLocalOnline(boolean isLocalOnline) {
		this.isLocalOnline = isLocalOnline;
	}

	public boolean isRemoteOnline() {
		return isRemoteOnline;
	}

	public void setRemoteOnline(boolean isRemoteOnline) {
		this.isRemoteOnline = isRemoteOnline;
	}

	public long getLastProbeTime() {
		return lastProbeTime;
	}

	public void setLastProbeTime(long lastProbeTime) {
		this.lastProbeTime = lastProbeTime;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getMcuVersion() {
		return mcuVersion;
	}

	public void setMcuVersion(String mcuVersion) {
		this.mcuVersion = mcuVersion;
	}

	public String getMcutypeName() {
		return mcutypeName;
	}

	public void setMcutypeName(String mcutypeName) {
		this.mcutypeName = mcutypeName;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	
	public DeviceStatus getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(DeviceStatus deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	/**
	 * Two items are equal when their device ids match; TextUtils.equals also treats two null ids
	 * as equal, so two items without an id compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DeviceItemBean)) {
			return false;
		}
		
		return TextUtils.equals(((DeviceItemBean)o).getDeviceId(), getDeviceId());
	}

	/**
	 * Hashes only deviceId, which keeps it consistent with equals; a null id hashes to 0, so all
	 * items without an id share one bucket.
	 */
	@Override
	public int hashCode() {
		return getDeviceId() == null ? 0 : getDeviceId().hashCode();
	}

	/**
	 * Object.clone copies fields one by one, so the copy shares the same String and DeviceStatus
	 * references; the covariant return type saves callers a cast.
	 */
	public DeviceItemBean clone() throws CloneNotSupportedException {
	   return (DeviceItemBean)super.clone(); 
	}
	/**
	 * Holds values until build(); any field left unset stays null, 0 or false in the built item,
	 * and each build() call yields a new item with the current values.
	 */
	public static class DeviceItemBuilder {
		private String name;
		private String deviceId;//设备id
		private String key;//key
		private String serverIp;//服务端IP
		private String ip;//设备IP地址
		private int meshId;//meshId 设备的mesh编号
		private boolean isOnline;//是否在线
		private boolean isLocalOnline;//是否局域网在线
		private boolean isRemoteOnline;//是否广域网在线
		private String version;
		private String mcuVersion;
		private String mcutypeName;
		private String data;
		private DeviceStatus deviceStatus;
	
		public DeviceItemBuilder deviceId(String deviceId) {
			this.deviceId = deviceId;
			return this;
		}
		public DeviceItemBuilder isOnline(boolean isOnline) {
			this.isOnline = isOnline;
			return this;
		}
		public DeviceItemBuilder isLocalOnline(boolean isLocalOnline) {
			this.isLocalOnline = isLocalOnline;
			return this;
		}
		
		public DeviceItemBuilder isRemoteOnline(boolean isRemoteOnline) {
			this.isRemoteOnline = isRemoteOnline;
			return this;
		}
		
		public DeviceItemBuilder key(String key) {
			this.key = key;
			return this;
		}
		
		public DeviceItemBuilder serverIp(String serverIp) {
			this.serverIp = serverIp;
			return this;
		}
		
		public DeviceItemBuilder ip(String ip) {
			this.ip = ip;
			return this;
		}
		
		public DeviceItemBuilder meshId(int meshId) {
			this.meshId = meshId;
			return this;
		}
		
		public DeviceItemBuilder version(String version) {
			this.version = version;
			return this;
		}
		
		public DeviceItemBuilder mcuVersion(String mcuVersion) {
			this.mcuVersion = mcuVersion;
			return this;
		}
		
		public DeviceItemBuilder mcutypeName(String mcutypeName) {
			this.mcutypeName = mcutypeName;
			return this;
		}
		
		public DeviceItemBuilder data(String data) {
			this.data = data;
			return this;
		}
		
		public DeviceItemBuilder deviceStatus(DeviceStatus deviceStatus) {
			this.deviceStatus = deviceStatus;
			return this;
		}
		
		public DeviceItemBuilder name(String name){
			this.name = name;
			return this;
		}
		public DeviceItemBean build() {
			return new DeviceItemBean(this);
		}
		
		/**
		 * Does the same as meshId(int) but returns nothing, so it can't be chained with the other
		 * builder calls.
		 */
		public void setMeshId(int meshId) {
			this.meshId = meshId;
		}

	}
	
	/**
	 * Copies the builder's values as they stand at build time, so later calls on that builder
	 * don't change this item.
	 */
	private DeviceItemBean(DeviceItemBuilder builder) {
		this.name = builder.name;
		this.deviceId = builder.deviceId;
		this.key = builder.key;
		this.ip = builder.ip;
		this.serverIp = builder.serverIp;
		this.deviceStatus = builder.deviceStatus;
		this.version = builder.version;
		this.mcuVersion = builder.mcuVersion;
		this.mcutypeName = builder.mcutypeName;
		this.data = builder.data;
		this.meshId = builder.meshId;
		this.isOnline = builder.isOnline;
		this.isLocalOnline = builder.isLocalOnline;
		this.isRemoteOnline = builder.isRemoteOnline;
	}
	
	public DeviceItemBean() {
		
	}
	/**
	 * Lists every field except name; deviceStatus prints as its enum constant name, for example
	 * NEW_DEVICE.
	 */
	@Override
	public String toString() {
		return "DeviceItemBean [deviceId=" + deviceId + ", key=" + key +
				", serverIp=" + serverIp + ", ip=" +ip  +", isOnline=" + isOnline  
				+", isLocalOnline="+ isLocalOnline +", isRemoteOnline="+ isRemoteOnline +
				", lastProbeTime=" + lastProbeTime +", version=" + version + ", mcuVersion=" + mcuVersion
				+ ", mcutypeName=" + mcutypeName
				+ ", data=" + data + ", deviceStatus=" + deviceStatus
				+ ",meshId="+meshId+"]";
	}
	
	public int getMeshId() {
		return meshId;
	}
	public void setMeshId(int meshId) {
		this.meshId = meshId;
	}
}
