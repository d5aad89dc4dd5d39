package com.telriren.framework.module.exceptions;

/**
 * Thrown when a module's configuration can not be loaded or is not valid.
 */
public class InvalidConfigurationException extends ModuleException {

	public InvalidConfigurationException(String message) {
		super(message);
	}

	public InvalidConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

}
