/*
 * Prepares the options for installing a packaged EAR through the WebSphere application deployment
 * client. The constructor first reads the archive with detectDeploymentOptions to get the options
 * table the controller saves. It then derives the application name and adds EJB deployment
 * settings, the module target and the upload flag to that same table. The getters only hand out
 * fields the constructor filled, so getConfig returns the live table that later callers may read
 * or change.
 */
package com.privavik.eclipse.blue.websphere.admin.proxy.internal;

import com.privavik.eclipse.blue.websphere.admin.proxy.DeploymentException;
import com.privavik.eclipse.blue.websphere.admin.proxy.IClassicDeploymentConstants;
import com.privavik.eclipse.blue.websphere.admin.proxy.WebSphereAdminClientProxy;
import com.ibm.websphere.management.application.client.AppDeploymentController;
import com.ibm.websphere.management.application.client.AppDeploymentException;
import com.ibm.websphere.management.application.client.AppDeploymentTask;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

@SuppressWarnings("unchecked")
public class ClassicDeployer implements IDeploymentConfig, IClassicDeploymentConstants {

	/**
	 * Option table returned by the controller's saved results and then extended by the
	 * constructor; getConfig exposes this same instance.
	 */
	private final Hashtable<String, Object> options;
	private final String earLocation;
	private final String appName;
	private final WebSphereAdminClientProxy adminClient;

	public ClassicDeployer(Map<String, Object> configuration, WebSphereAdminClientProxy adminClient) throws DeploymentException {
		this.adminClient = adminClient;
		this.earLocation = (String)configuration.get("ear-location"); //$NON-NLS-1$
		options = detectDeploymentOptions(earLocation);
		// A name recorded from the archive wins. Otherwise the file name is used, so
		// "/tmp/shop.ear" gives "shop" and "/tmp/shop.zip" stays "shop.zip".
		if (options.get("appname") != null) { //$NON-NLS-1$
			this.appName = (String)options.get("appname"); //$NON-NLS-1$
		} else {
			String temp = new File(earLocation).getName();
			if (temp.endsWith(".ear")) //$NON-NLS-1$
				this.appName = temp.substring(0, temp.length() - 4);
			else
				this.appName = temp;
		}
		// Only an actual Boolean TRUE enables EJB deployment; a missing value or the string "true"
		// takes the else branch.
		if (Boolean.TRUE.equals(configuration.get("ejb.deploy.enabled"))) { //$NON-NLS-1$
			options.put("deployejb", Boolean.TRUE); //$NON-NLS-1$
			Properties deployejbOptions = new Properties();
			addParam(deployejbOptions, configuration, "deployejb.classpath", "ejb.deploy.classpath"); //$NON-NLS-1$ //$NON-NLS-2$
			addParam(deployejbOptions, configuration, "deployejb.complianceLevel", "ejb.deploy.java.compliance"); //$NON-NLS-1$ //$NON-NLS-2$
			addParam(deployejbOptions, configuration, "deployejb.dbname", "ejb.deploy.db.name"); //$NON-NLS-1$ //$NON-NLS-2$
			addParam(deployejbOptions, configuration, "deployejb.dbschema", "ejb.deploy.db.schema"); //$NON-NLS-1$ //$NON-NLS-2$
			addParam(deployejbOptions, configuration, "deployejb.dbtype", "ejb.deploy.db.vendor"); //$NON-NLS-1$ //$NON-NLS-2$
			// This flag is read as a string: null or anything other than "true" (case ignored)
			// selects JDBC.
			deployejbOptions.put("deployejb.dbaccesstype", Boolean.parseBoolean((String)configuration.get("ejb.deploy.sqlj")) ? "SQLj" : "JDBC"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			options.put("deployejb.options", deployejbOptions); //$NON-NLS-1$
		} else {
			options.put("deployejb", Boolean.FALSE); //$NON-NLS-1$
		}
				
		// A single entry keyed by "*" points modules at the admin client's JMX target.
		Hashtable<String, Object> module2server = new Hashtable<String, Object>();
		module2server.put("*", adminClient.getJMXTarget());
		options.put("moduleToServer", module2server);
		
		//upload the archive only when the admin host is not this machine
		options.put("archive.upload", isRemote());
		
		options.put("useMetaDataFromBinary", configuration.get("use-metadata-from-binary")); //$NON-NLS-1$ //$NON-NLS-2$
		options.put("prcess.embedded.config", configuration.get("process-embedded-configuration")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Copies a configuration value under the deployment option name, skipping null and empty
	 * strings so that the option is left unset.
	 */
	private void addParam(Properties deployejbOptions, Map<String, Object> configuration, String wasId, String meId) {
		String value = (String)configuration.get(meId);
		if (value != null && !value.isEmpty())
			deployejbOptions.put(wasId, value);
	}

	/**
	 * Answers true when the admin host resolves to no loopback or local-host address. It also
	 * answers true when either lookup fails, so an unresolvable host counts as remote.
	 */
	private boolean isRemote() {
		try {
			InetAddress localHost = InetAddress.getLocalHost();
			InetAddress[] addrs = InetAddress.getAllByName(adminClient.getHost());
			for (InetAddress address : addrs) {
				if (address.isLoopbackAddress() || localHost.equals(address))
					return false;
			}
			return true;
		} catch (UnknownHostException ex) {
			return true;
		}
	}

	/**
	 * Reads the archive with the client locale and default bindings (virtual host "default_host"),
	 * walks every deployment task, then saves and closes the controller and returns the options it
	 * recorded. Controller failures are rethrown as DeploymentException with the original as
	 * cause.
	 */
	private Hashtable<String, Object> detectDeploymentOptions(String earPath) throws DeploymentException {
		Hashtable<String, Object> prefs = new Hashtable<String, Object>();
		prefs.put("app.client.locale", Locale.getDefault());
		Properties defaultBnd = new Properties();
		prefs.put("usedefaultbindings", defaultBnd); //$NON-NLS-1$
		defaultBnd.put( "defaultbinding.virtual.host", "default_host" );
		
		AppDeploymentController controller = null;
		try {
			controller = AppDeploymentController.readArchive(earPath, prefs);
		    AppDeploymentTask task = controller.getFirstTask();
		    while ( task != null )
		    {
		    	String[][] data = task.getTaskData();
	    		// Each task's data is written back exactly as read, so no task value is altered
	    		// before saving; getNextTask advances only after that.
	    		task.setTaskData(data);
		        
		        task = controller.getNextTask();
		    }
			controller.saveAndClose();
		} catch (AppDeploymentException e) {
			throw new DeploymentException(e.getMessage(), e);
		}
		// Results are read after saveAndClose, which the task loop above must finish first.
		return controller.getAppDeploymentSavedResults();
	}

	@Override
	public String getAppName() {
		return appName;
	}
	
	@Override
	public Hashtable<String, Object> getConfig() {
		return options;
	}

	@Override
	public String getEARLocation() {
		return earLocation;
	}
}
