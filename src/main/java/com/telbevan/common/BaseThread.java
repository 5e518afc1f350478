/*
 * Runs a subclass's runToDo once, sleeps one millisecond and ends; an InterruptedException from
 * either step restores the interrupt flag.
 */
package com.telbevan.common;

public abstract class BaseThread extends Thread {

	@Override
	public void run() {
		try {
			runToDo();
			sleep(1);
		} catch (InterruptedException e) {
			this.interrupt();
		}
	}

	public void stopThread() {
		this.interrupt();
	}

	public abstract void runToDo() throws InterruptedException;
}
