package com.zalmeren.eClass.video;

// turn our debugging on/off
class MyDebug {
	/**
	 * Compile-time constant, so code inside if (LOG) blocks drops out when false.
	 */
	final static boolean LOG = true;
}
