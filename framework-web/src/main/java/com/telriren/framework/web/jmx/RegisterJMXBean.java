/*
 * Registers objects as JMX MBeans with the MBeanServer bound in JNDI at
 * java:comp/env/jmx/MBeanServer. One shared instance creates the JNDI initial context once; each
 * bindJMX call looks the server up again, builds an ObjectName from the given string and registers
 * the object, logging each caught failure and rethrowing it as a RuntimeException.
 */
package com.telriren.framework.web.jmx;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Registers jmx beans with the MBeanServer found in JNDI.
 */
public class RegisterJMXBean {
	private static final Log _log = LogFactory.getLog(RegisterJMXBean.class);

	/**
	 * Built during class initialization, so a JNDI failure in the constructor surfaces as an
	 * ExceptionInInitializerError on first use of the class.
	 */
	private static final RegisterJMXBean _instance = new RegisterJMXBean();

	/** this is the JNDI root context */
	private InitialContext _ctx;

	/**
	 * create our JNDI Initial Context.
	 */
	public RegisterJMXBean() {
		try {
			_ctx = new InitialContext();
		} catch (NamingException ne) {
			throw new RuntimeException("JNDI Failed to retrieve InitialContext");
		}
	}

	/**
	 * static Singleton instance
	 */
	public final static RegisterJMXBean getInstance() {
		return (_instance);
	}
	
	/**
	 * method for JMX Bean to register itself.
	 *
	 * @param jmxName
	 * @param jmxBean
	 */
	public void bindJMX(String jmxName, Object jmxBean) {
		try {
			// The server is looked up on every call rather than kept, so each registration uses
			// the current JNDI binding.
			MBeanServer server = (MBeanServer) _ctx.lookup("java:comp/env/jmx/MBeanServer");
			ObjectName name = new ObjectName(jmxName);
			server.registerMBean(jmxBean, name);			
		} catch (NamingException ne) {
			_log.error("Naming Exception ", ne);
			throw new RuntimeException("JMX failed on naming exception " + ne.getMessage());
		} catch (NotCompliantMBeanException e) {
			_log.error("Trying to register a non-mbean ", e);
			throw new RuntimeException("JMX failed " + e.getMessage());
		} catch (MBeanRegistrationException e) {
			_log.error("Trying to register a non-mbean ", e);
			throw new RuntimeException("JMX failed " + e.getMessage());
		} catch (MalformedObjectNameException e) {
			_log.error("MalformedObjectName ", e);
			throw new RuntimeException("JMX failed " + e.getMessage());
		} catch (InstanceAlreadyExistsException e) {
			// A second bean under an already registered name ends here, and the first registration
			// stays in place.
			_log.error("Instance already exists ", e);
			throw new RuntimeException("JMX failed " + e.getMessage());
		} 
	}
	
	
	
}
