/*
 * Declares a component that holds a ModuleContext and goes through initialize and shutdown steps.
 */
package com.telriren.framework.module;

import com.telriren.framework.module.exceptions.DependentModuleNotFoundException;
import com.telriren.framework.module.exceptions.ModuleComponentException;

public interface ModuleComponent {

	public ModuleContext getModuleContext();

	public void setModuleContext(ModuleContext context);

	/**
	 * Unlike shutdown, this may also throw DependentModuleNotFoundException when a module it
	 * depends on cannot be found.
	 */
	public void initialize() throws ModuleComponentException, DependentModuleNotFoundException;

	public void shutdown() throws ModuleComponentException;

}
