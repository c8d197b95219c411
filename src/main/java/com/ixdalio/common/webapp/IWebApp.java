/*
 * Holds a single compile-time DEBUG flag for the package, fixed to false.
 */
package com.ixdalio.common.webapp;

public interface IWebApp {
	public static final boolean DEBUG = false;
}
