package com.telriren.framework.module.exceptions;

/**
 * This exception class should be thrown when a dependent module could not be found.
 */
public class DependentModuleNotFoundException extends ModuleException {
	// dependentModule used to properly identify what was requested.
	private String _dependentModuleJNDIName = null;

	/**
	 * The JNDI name is kept as given, null included, so callers can report which module was
	 * requested.
	 */
	public DependentModuleNotFoundException(String message,String dependentModuleJNDIName) {
		super(message);
		this._dependentModuleJNDIName = dependentModuleJNDIName;
	}
	
	public DependentModuleNotFoundException(String message, Throwable cause, String dependentModuleJNDIName) {
		super(message, cause);
		this._dependentModuleJNDIName = dependentModuleJNDIName;
	}

	public String getDependentModuleJNDIName() {
		return _dependentModuleJNDIName;
	}

}
