package com.alnolix.jsat.core.sttComm;

import com.alnolix.jsat.core.common.DebugConsole;

public class TerminalProxy {

	private static TerminalProxy instance = null;

	private boolean signing = false;

	/**
	 * @return the one proxy, or null while no call has asked to create it
	 */
	public static synchronized TerminalProxy getInstance(boolean createIfNeeded) {
		if (instance == null && createIfNeeded) {
			instance = new TerminalProxy();
		}
		return instance;
	}

	/**
	 * Keeps the signing state and tells the console when it changes.
	 */
	public void fireSigningChange(boolean signing) {
		if (this.signing != signing) {
			this.signing = signing;
			DebugConsole.getInstance().println(signing ? "Signature started" : "Signature ended");
		}
	}
}
