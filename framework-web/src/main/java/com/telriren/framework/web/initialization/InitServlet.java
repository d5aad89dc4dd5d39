package com.telriren.framework.web.initialization;

import com.telriren.framework.moduleservice.ModuleLoaderService;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.LogFactory;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * This is the basic servlet that initializes modules and needs to be included in every component of the framework in the
 * web.xml
 */
public class InitServlet extends HttpServlet {
	/*
	 * Default implementation looks at the initialization parameters for the servlet for "InitModulesURI". If more
	 * complex handling of the names is used, override this method to determine which configuration files should be used
	 * for loading modules
	 */
	public static final String INIT_MODULES_URI_PARAMETER = "InitModulesURI";

	/*
	 * Default implementation looks at the initialization parameters for the servlet for "InitModulesURL". If more
	 * complex handling of the names is used, override this method to determine which configuration files should be used
	 * for loading modules
	 */
	public static final String INIT_MODULES_URL_PARAMETER = "InitModulesURL";

	/*
	 * Default implementation looks at the initialization parameters for the servlet for "InitModulesHost". If more
	 * complex handling of the names is used, override this method to determine which configuration files should be used
	 * for loading modules
	 */
	public static final String INIT_MODULES_HOST_PARAMETER = "InitModulesHost";

	/*
	 * Initialization parameter for the location of the certificates file for SSL
	 */
	public static final String CERTS_FILE_PARAMETER = "javax.net.ssl.trustStore";

	/**
	 * Default implementation looks at the initialization parameters for the servlet for "InitModulesURI". If more
	 * complex handling of the names is used, override this method to determine which configuration files should be used
	 * for loading modules
	 * 
	 * @see com.telriren.framework.web.initialization.InitServlet#INIT_MODULES_URI_PARAMETER
	 */
	protected String getConfigurationInitParameter() {
		return INIT_MODULES_URI_PARAMETER;
	}

	/**
	 * Default implementation looks at the initialization parameters for the servlet for "InitModulesURL". If more
	 * complex handling of the names is used, override this method to determine which configuration files should be used
	 * for loading modules
	 * 
	 * @see com.telriren.framework.web.initialization.InitServlet#INIT_MODULES_URL_PARAMETER
	 */
	protected String getConfigurationURLInitParameter() {
		return INIT_MODULES_URL_PARAMETER;
	}

	/**
	 * Default implementation looks at the initialization parameters for the servlet for "InitModulesHost". If more
	 * complex handling of the names is used, override this method to determine which configuration files should be used
	 * for loading modules
	 * 
	 * @see com.telriren.framework.web.initialization.InitServlet#INIT_MODULES_HOST_PARAMETER
	 */
	protected String getConfigurationHostInitParameter() {
		return INIT_MODULES_HOST_PARAMETER;
	}

	/*
	 * Runs the pre module initialization, initializes the modules and then the context.
	 * 
	 * @see javax.servlet.Servlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		try {
			System.out.println("Entering web servlet module initialization.");
			LogFactory.getLog(getClass()).info("Configuration application context.");
			// super.init must run first, since setUpLogging calls getServletContext(), which reads
			// the stored config.
			super.init(config);
			// The trust store and log4j are set up before any module loads, so modules see both
			// the JVM property and the logging configuration.
			preModuleInitialization(config);
			// Each parameter is null when absent. A missing module list fails in split and ends
			// init with a ServletException; the URL and host are passed on as null.
			initializeModules(config.getInitParameter(getConfigurationURLInitParameter()), config.getInitParameter(getConfigurationInitParameter()),
					config.getInitParameter(getConfigurationHostInitParameter()));
			initializeContext(config);
			LogFactory.getLog(getClass()).info("Web servlet module initialization is complete.");
			System.out.println("Web servlet module initialization is complete.");
		} catch (Exception e) {
			// Every failure, Error included, is logged and rethrown as a ServletException, so the
			// container does not put the servlet into service.
			System.out.println("Unexpected exception during init servlet: " + e.getMessage());
			e.printStackTrace();
			LogFactory.getLog(getClass()).error("Unexpected exception during init servlet: " + e.getMessage(), e);
			throw new ServletException(e.getMessage(), e);
		} catch (Throwable t) {
			System.out.println("Unexpected exception during init servlet: " + t.getMessage());
			t.printStackTrace();
			LogFactory.getLog(getClass()).error("Unexpected exception during init servlet: " + t.getMessage(), t);
			throw new ServletException(t.getMessage(), t);
		}

	}

	/*
	 * Shuts down the modules loaded by the module loader service.
	 * 
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	public void destroy() {
		// Shutdown failures are swallowed so destroy never throws; if logging the failure also
		// fails, the trace goes to standard output instead.
		super.destroy();
		try {
			ModuleLoaderService.getInstance().shutdown();
		} catch (Throwable e) {
			try {
				LogFactory.getLog(getClass()).error("Unexpected exception during destroy servlet: " + e.getMessage(), e);
			} catch (java.lang.Throwable t) {
				System.out.println("Unexpected exception during destroy servlet: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called after the modules are initialized. Does nothing by default; override to set up the context.
	 */
	protected void initializeContext(ServletConfig config) throws Exception {

	}

	/**
	 * This is an override if the servlet has to do other work before the modules are loaded. Log is not available until
	 * this is run.
	 */
	protected void preModuleInitialization(ServletConfig config) throws Exception {
		setUpCertsFile(config);
		setUpLogging(config);
	}

	protected void setUpLogging(ServletConfig config) {
		// log4j.xml is read from under the web application's real path; when it is not readable,
		// the log4j configuration is left untouched. The real path may come without a trailing
		// separator (Jetty), so the file name brings its own.
		String prefix = getServletContext().getRealPath("/");
		String file = "/WEB-INF/log4j.xml";
		if (new File(prefix + file).canRead()) {
			System.out.println("Configuring log4j ...");
			DOMConfigurator.configure(prefix + file);
		}

	}

	/**
	 * Sets the trust store system property from the servlet's initialization parameter, if given. Called by
	 * {@link #preModuleInitialization(ServletConfig)}.
	 */
	protected void setUpCertsFile(ServletConfig config) {
		String certsFile = config.getInitParameter(CERTS_FILE_PARAMETER);
		// An empty parameter counts as absent and leaves any existing trust store property in
		// place. The property is JVM-wide, so it applies to every component running in the same
		// JVM.
		if (certsFile != null && certsFile.length() > 0) {
			System.out.println("Setting the trust store certification file to " + certsFile + ".");
			System.setProperty(CERTS_FILE_PARAMETER, certsFile);
		} else {
			System.out.println("Trust store certification file is set to " + System.getProperty(CERTS_FILE_PARAMETER) + ".");
		}

	}

	/**
	 * Initializes the modules without an override host.
	 */
	protected void initializeModules(String configurationURL, String moduleConfiguration) throws Exception {
		initializeModules(configurationURL, moduleConfiguration, null);
	}

	/**
	 * Loads each entry of the comma separated module list with the same configuration URL and
	 * override host.
	 */
	protected void initializeModules(String configurationURL, String moduleConfiguration, String overrideHost) throws Exception {
		// the module configuration is a comma separated list
		String[] configurations = moduleConfiguration.split(",");
		// Entries are loaded in order and are not trimmed, and a failure stops the remaining ones.
		// "a.xml,b.xml" calls initialize twice; "a.xml, b.xml" passes " b.xml" with its leading
		// space; split drops trailing empty entries.
		for (int i = 0; i < configurations.length; i++)
			ModuleLoaderService.getInstance().initialize(configurationURL, configurations[i], overrideHost);
	}

}
