/*
 * Checked exception that module creation and binding use to report failures, with an optional
 * cause.
 */
package com.telriren.framework.moduleservice;

public class ModuleConfigurationException extends Exception
{
	public ModuleConfigurationException(String msg)
	{
		super(msg);
	}
	public ModuleConfigurationException(String msg, Exception e)
	{
		super(msg, e);
	}
}
