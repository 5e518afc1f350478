/*
 * One process-wide object holding the connection's host, port, local flag and connect listener.
 * Each field is volatile, so a value set on one thread is seen by the others, but fields are read
 * and written one at a time, with no joint snapshot. Host starts null, port at
 * LibConstant.LOCAL_COMMUNICATION_PORT.
 */
package com.telbevan.request.netty;

import com.telbevan.common.LibConstant;
import com.telbevan.listener.ApSocketListener;

/**
 * @作用：当前 socket 连接的状态
 */
public class Session {
	private static volatile Session mSession;
	private volatile boolean isLocal = false;
	private volatile String host;
	private volatile int port = LibConstant.LOCAL_COMMUNICATION_PORT;
	private volatile ApSocketListener connectListener;

	private Session() {

	}

	public static Session getInstance() {
		// Double-checked locking; volatile mSession makes the unlocked first read safe.
		if (mSession == null) {
			synchronized (Session.class) {
				if (mSession == null) {
					mSession = new Session();
				}
			}
		}
		return mSession;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public ApSocketListener getConnectListener() {
		return connectListener;
	}

	public void setConnectListener(ApSocketListener connectListener) {
		this.connectListener = connectListener;
	}
}
