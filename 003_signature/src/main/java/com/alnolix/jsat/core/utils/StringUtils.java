package com.alnolix.jsat.core.utils;

public class StringUtils {

	public static String getLineSeparator() {
		return System.lineSeparator();
	}

	/**
	 * @return true for extensions of letters and digits separated by ',' or ';', as "BIN;TXT,DAT"
	 */
	public static boolean isCatalogExtensionList(String list) {
		return list.matches("[A-Za-z0-9]+([,;][A-Za-z0-9]+)*");
	}
}
