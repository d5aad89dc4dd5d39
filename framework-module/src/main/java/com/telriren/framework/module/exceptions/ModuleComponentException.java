/*
 * Signals a module component failure as a ModuleException, with a message and an optional cause.
 */
package com.telriren.framework.module.exceptions;

public class ModuleComponentException extends ModuleException {

	public ModuleComponentException(String message) {
		super(message);
	}

	public ModuleComponentException(String message, Throwable cause) {
		super(message, cause);
	}

}
