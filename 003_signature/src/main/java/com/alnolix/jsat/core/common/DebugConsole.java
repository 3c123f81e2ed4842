/*
 * A process-wide console that drops every message unless setPrintInStdOut(true) was called, and
 * then prints each message on standard output.
 */
package com.alnolix.jsat.core.common;

public class DebugConsole {

	private static final DebugConsole instance = new DebugConsole();

	private boolean printInStdOut = false;

	public static DebugConsole getInstance() {
		return instance;
	}

	public void setPrintInStdOut(boolean printInStdOut) {
		this.printInStdOut = printInStdOut;
	}

	public void println(String message) {
		if (printInStdOut) {
			System.out.println(message);
		}
	}
}
