package com.telriren.framework.module.exceptions;

/**
 * Base checked exception of the module framework.
 */
public class ModuleException extends Exception {

	public ModuleException(String message) {
		super(message);
	}

	public ModuleException(String message, Throwable cause) {
		super(message, cause);
	}

}
