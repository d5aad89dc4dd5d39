package com.telriren.framework.module;

import com.telriren.framework.module.exceptions.InvalidConfigurationException;
import com.telriren.framework.module.exceptions.ModuleException;

/**
 * This interface represents the basic lifecycle operations modules must
 * go through.
 * 
 */
public interface ModuleLifecycle {
	/**
	 * This method will be called when the module is being
	 * created. Implementations may perform any initialization within this method.
	 * 
	 * @param configurationStringOrFilename
	 *            The xml configuration string or the name of the configuration file.
	 * @throws ModuleException
	 *             Module could not be initialized.
	 * @throws InvalidConfigurationException
	 *             The configuration is invalid.
	 */
	public void initialize(String configurationStringOrFilename)
			throws ModuleException, InvalidConfigurationException;

	/**
	 * This method will be called when the module is being
	 * terminated. Implementations may perform any cleanup within this method.
	 * 
	 */
	public void shutdown() throws ModuleException;

}
