package com.daltavel.carRentalSoftware.driver.Utils;

/**
 * Settings of the app. FIRSTREQUESTEDURL is the first server, asked before the organisation and
 * its own DomainName are known; it ends with "/".
 */
public class ccrSettings {
	public static final String FIRSTREQUESTEDURL = "http://localhost:8089/";
}
