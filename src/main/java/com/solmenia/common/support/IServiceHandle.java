/*
 * Declares a single no-argument callback whose handle method returns an untyped result object.
 */
package com.solmenia.common.support;

public interface IServiceHandle {
	public Object handle();
}
