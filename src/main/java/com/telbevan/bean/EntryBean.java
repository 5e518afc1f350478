/*
 * Groups a filter tag, four port numbers and a url; outside code gets instances only from
 * EntryBeanBuilder.build(), since both constructors are private, and the setters can change fields
 * afterwards.
 */
package com.telbevan.bean;

public class EntryBean {
	
	private String filterTag;
	private int localCommunicationPort;
	private int remoteCommunicationPort;
	private int smartConfigPort;
	private int probePort;
	private String url;

	public String getFilterTag() {
		return filterTag;
	}

	public void setFilterTag(String filterTag) {
		this.filterTag = filterTag;
	}

	public int getLocalCommunicationPort() {
		return localCommunicationPort;
	}

	public void setLocalCommunicationPort(int localCommunicationPort) {
		this.localCommunicationPort = localCommunicationPort;
	}

	public int getRemoteCommunicationPort() {
		return remoteCommunicationPort;
	}

	public void setRemoteCommunicationPort(int remoteCommunicationPort) {
		this.remoteCommunicationPort = remoteCommunicationPort;
	}

	public int getSmartConfigPort() {
		return smartConfigPort;
	}

	public void setSmartConfigPort(int smartConfigPort) {
		this.smartConfigPort = smartConfigPort;
	}

	public int getProbePort() {
		return probePort;
	}

	public void setProbePort(int probePort) {
		this.probePort = probePort;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Private, so outside code can't create an empty instance directly and must use the builder.
	 */
	private EntryBean() {

	}
	
	/**
	 * Copies each of the builder's six values; ports left unset in the builder arrive here as 0,
	 * and strings arrive as null.
	 */
	private EntryBean(EntryBeanBuilder builder){
		this.filterTag = builder.filterTag;
		this.localCommunicationPort = builder.localCommunicationPort;
		this.probePort = builder.probePort;
		this.remoteCommunicationPort = builder.remoteCommunicationPort;
		this.smartConfigPort = builder.smartConfigPort;
		this.url = builder.url;
	}
	
	/**
	 * Each method stores one value and returns the builder for chaining, e.g. new
	 * EntryBeanBuilder().probePort(15003).url(u).build() yields an entry with those two values and
	 * the rest at 0 or null.
	 */
	public static class EntryBeanBuilder{
		
		private String filterTag;
		private int localCommunicationPort;
		private int remoteCommunicationPort;
		private int smartConfigPort;
		private int probePort;
		private String url;
		
		public EntryBeanBuilder filterTag(String filterTag){
			this.filterTag = filterTag;
			return this;
		}
		
		public EntryBeanBuilder localCommunicationPort(int localCommunicationPort){
			this.localCommunicationPort = localCommunicationPort;
			return this;
		}
		
		public EntryBeanBuilder remoteCommunicationPort(int remoteCommunicationPort){
			this.remoteCommunicationPort = remoteCommunicationPort;
			return this;
		}
		
		public EntryBeanBuilder smartConfigPort(int smartConfigPort){
			this.smartConfigPort = smartConfigPort;
			return this;
		}
		
		public EntryBeanBuilder probePort(int probePort){
			this.probePort = probePort;
			return this;
		}
		
		public EntryBeanBuilder url(String url){
			this.url = url;
			return this;
		}
		/**
		 * Makes a new EntryBean from the current values on each call, so later changes to the
		 * builder don't affect entries already built.
		 */
		public EntryBean build(){
			return new EntryBean(this);
		}
	}
}
