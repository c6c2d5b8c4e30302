/*
 * Loads metric providers, on-send server providers and server path-modifier patterns from two
 * extension points when the singleton is built. initialize reads configuration preferences to
 * decide whether to start the client collector, the server collector, or both. Collectors are
 * built lazily, one per DataTarget, in isCollectorCreated, and receive the providers and extras
 * loaded for their target. Listeners added before the client collector exists are queued and
 * replayed when it is created. The synchronized methods guard the shared collectors array and the
 * pending-listener map.
 */
package com.privavik.eclipse.monitor.internal;

import com.privavik.eclipse.core.gsdc.GSDCController;
import com.privavik.eclipse.monitor.IMetricsContainer;
import com.privavik.eclipse.monitor.IMetricsListener;
import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;
import com.privavik.eclipse.monitor.collector.IOnSendServerMetricsProvider;
import com.privavik.eclipse.monitor.internal.collector.MetricsCollector;
import com.privavik.eclipse.monitor.internal.collector.client.ClientMetricsCollector;
import com.privavik.eclipse.monitor.internal.collector.server.ServerMetricsCollector;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * The main class for metrics collecting process. Can be used for metrics data
 * file creating and reading metrics data.
 * 
 */
public class MetricsManager {

	private static final String EXT_METRIC_PROVIDERS = "metricsProviders"; //$NON-NLS-1$
	private static final String EXT_SERVERMETRICS_PATHMODIFIERS = "serverMetricsPathModifiers"; //$NON-NLS-1$


	private static final String EL_METRICS_PROVIDER = "metrics-provider"; //$NON-NLS-1$
	private static final String EL_ON_SEND_SERVER_METRICS_PROVIDER = "on-send-server-metrics-provider"; //$NON-NLS-1$
	private static final String EL_SERVERMETRICS_PATHMODIFIERS = "path-modifier"; //$NON-NLS-1$


	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
	private static final String ATTR_MODES = "modes"; //$NON-NLS-1$
	private static final String ATTR_MODE_SERVER = "server"; //$NON-NLS-1$
	private static final String ATTR_MODE_CLIENT = "client"; //$NON-NLS-1$
	private static final String ATTR_MODE_BOTH = "both"; //$NON-NLS-1$
	private static final String ATTR_PATTERN = "pattern"; //$NON-NLS-1$


	/**
	 * Singleton
	 */
	private static MetricsManager instance;

	/**
	 * Indexed by DataTarget.ordinal(). A null slot means that target's collector has not been
	 * built yet.
	 */
	private MetricsCollector[] collectors;
	/**
	 * Providers grouped by target. A provider declared with mode "both" appears in both lists.
	 */
	private Map<DataTarget, List<IMetricsProvider>> metricsProviders;
	private List<IOnSendServerMetricsProvider> onSendServerMetricsProviders;
	private List<String> serverMetricsPathModifierPatterns;
	/**
	 * Listeners registered before the client collector exists, keyed by path. The map is drained
	 * once, when that collector is created.
	 */
	private Map<String, List<IMetricsListener>> pendingClientListeners;
	/**
	 * Default constructor.
	 */
	private MetricsManager() {
		// Any failure while reading extensions is logged, and the manager keeps whatever was
		// loaded before the failure.
		try {
			collectors = new MetricsCollector[DataTarget.values().length];
			pendingClientListeners = new HashMap<String, List<IMetricsListener>>(); 
			
			metricsProviders = new HashMap<DataTarget, List<IMetricsProvider>>();
			onSendServerMetricsProviders = new ArrayList<IOnSendServerMetricsProvider>();
			serverMetricsPathModifierPatterns = new ArrayList<String>();
			
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.privavik.eclipse.monitor", EXT_METRIC_PROVIDERS); //$NON-NLS-1$
			IConfigurationElement[] elmnts = extensionPoint.getConfigurationElements();
			for (IConfigurationElement el : elmnts) {
				// Only two element names are recognised here; other elements are ignored.
				if (el.getName().equals(EL_METRICS_PROVIDER)) {
					try {
						IMetricsProvider provider = (IMetricsProvider)el.createExecutableExtension(ATTR_CLASS);
						// Mode "client" or "server" adds the provider to one target, and "both"
						// adds it to CLIENT then SERVER. A missing or other value adds it nowhere
						// and logs that.
						String mode = el.getAttribute(ATTR_MODES);
						boolean added = false;
						if (ATTR_MODE_CLIENT.equals(mode) || ATTR_MODE_BOTH.equals(mode)) {
							added = true;
							addToMap(DataTarget.CLIENT, provider);					
						}
						if (ATTR_MODE_SERVER.equals(mode) || ATTR_MODE_BOTH.equals(mode)) {
							added = true;
							addToMap(DataTarget.SERVER, provider);	
						}
						if (!added) {
							MonitorPlugin.getDefault().log("Provider has not been added to any data target.");	 //$NON-NLS-1$
						}
						
					} catch (CoreException ex) {
						MonitorPlugin.getDefault().log(ex);
					}
				}
				else if (el.getName().equals(EL_ON_SEND_SERVER_METRICS_PROVIDER)) {
					try {
						IOnSendServerMetricsProvider provider = (IOnSendServerMetricsProvider)el.createExecutableExtension(ATTR_CLASS);
						onSendServerMetricsProviders.add(provider);										
					} catch (CoreException ex) {
						MonitorPlugin.getDefault().log(ex);
					}
				}
			}

			extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.privavik.eclipse.monitor", EXT_SERVERMETRICS_PATHMODIFIERS); //$NON-NLS-1$
			elmnts = extensionPoint.getConfigurationElements();
			for (IConfigurationElement el : elmnts) {
				if (el.getName().equals(EL_SERVERMETRICS_PATHMODIFIERS)) {
					// Duplicate patterns are dropped: two contributions with the same pattern
					// leave one entry.
					if (!serverMetricsPathModifierPatterns.contains(el.getAttribute(ATTR_PATTERN))) {
						serverMetricsPathModifierPatterns.add(el.getAttribute(ATTR_PATTERN));
					}
				}
			}
		}
		catch (Exception ex) {
			MonitorPlugin.getDefault().log(ex);
		}
	}

	/**
	 * Creates the target's list on first use, so the map only ever holds targets that have at
	 * least one provider.
	 */
	private void addToMap(DataTarget target, IMetricsProvider provider) {
		List<IMetricsProvider> providers = metricsProviders.get(target);
		if (providers == null) {
			providers = new ArrayList<IMetricsProvider>();
			metricsProviders.put(target, providers);
		}
		providers.add(provider);
	}
	
    /**
     * Return the singleton instance.
     * @return the singleton instance.
     */
    public static synchronized MetricsManager getInstance() {
        if (instance == null) {
            instance = new MetricsManager();
        }
        return instance;
    }

    /**
     * Returns true if the instance is created. False, if it is not.
     * @return true if the instance is created. False, if it is not.
     */
    public static synchronized boolean isCreated() {
        // Only reports whether the singleton exists; unlike getInstance it never creates it.
        if (instance != null) {
            return true;
        }
        return false;
    }

    /**
     * Initializes this class.
     */
    public void initialize() {
    	// Server metrics follow the background update-check preference of another node, which
    	// defaults to true. Client metrics are on unless disable.client.metrics is set.
    	boolean enableServerMetrics = ConfigurationScope.INSTANCE.getNode("com.privavik.pulse.client.delivery.package.runtime").getBoolean("check.for.updates.background.check.enabled", true);	  //$NON-NLS-1$ //$NON-NLS-2$
    	boolean enableClientMetrics = !ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.monitor").getBoolean("disable.client.metrics", false);	 //$NON-NLS-1$ //$NON-NLS-2$
    	
    	if (enableClientMetrics) {
    		startMonitoring(DataTarget.CLIENT);
    	}
    	
    	// If the SDC check throws anything, including errors such as unresolvable classes, server
    	// monitoring still starts whenever it is enabled.
    	try {
   			if (enableServerMetrics && !isSDCBasedInstall()) {
   				startMonitoring(DataTarget.SERVER);
   			}
    	} catch (Throwable e) {
    		if (enableServerMetrics) {
    			startMonitoring(DataTarget.SERVER);
    		}
    	}
    }
    
    /**
	 * @return true if the install is SDC based 
	 */
	private boolean isSDCBasedInstall() {
		// GSDCController is consulted only when the core bundle is installed; otherwise the
		// install counts as not SDC based.
		if (Platform
				.getBundle("com.privavik.eclipse.core") != null) { //$NON-NLS-1$
			return GSDCController.getInstance().isActive();
		}
		return false;
	}

    /**
     * Stops both collectors but keeps them in the array, so a later startMonitoring resumes the
     * same instances.
     */
    public void dispose() {
        stopMonitoring(DataTarget.CLIENT);
        stopMonitoring(DataTarget.SERVER);
    }
    
    /**
     * Builds the collector on first use. Starting one that is already monitoring does nothing.
     */
    private synchronized void startMonitoring(DataTarget target) {
        if (isCollectorCreated(target)) {
            if (!collectors[target.ordinal()].isMonitoring()) {
            	collectors[target.ordinal()].startMonitoring();
            }
        }
    }

    /**
     * Despite its name, this creates the collector when the slot is empty. It returns false only
     * when an IOException is raised during creation, which is then logged.
     */
    private synchronized boolean isCollectorCreated(DataTarget target) {
        try {
        	int loc = target.ordinal();
            if (collectors[loc] == null) {
                // SERVER gets a ServerMetricsCollector; any other target gets a client collector
                // rooted at the working directory chosen below.
                collectors[loc] = target == DataTarget.SERVER ? new ServerMetricsCollector(): new ClientMetricsCollector(getClientCollectorWorkingLocation());
                List<IMetricsProvider> providers = metricsProviders.get(target);
                if (providers != null) {
                    for (IMetricsProvider provider : providers) {
                        collectors[loc].addMetricsProvider(provider);
                    }
                }
                if (target == DataTarget.CLIENT) {
                	// Queued listeners are replayed and then cleared, so later registrations go
                	// straight to the collector through addMetricsListener.
                	Set<String> paths = pendingClientListeners.keySet();
                	for (String path : paths) {
                		List<IMetricsListener> pendingListeners = pendingClientListeners.get(path);
                		for (IMetricsListener pendingListener : pendingListeners) {
                			collectors[loc].registerListener(path, pendingListener);
                		}
                	}
                	pendingClientListeners.clear();
                }
                if (target == DataTarget.SERVER) {
                    // The cast holds because this slot was just filled with a
                    // ServerMetricsCollector.
                    for (IOnSendServerMetricsProvider provider : onSendServerMetricsProviders) {
                        ((ServerMetricsCollector)collectors[loc]).addOnSendMetricsProvider(provider);
                    }                	
                    for (String pattern : serverMetricsPathModifierPatterns) {
                        ((ServerMetricsCollector)collectors[loc]).addServerMetricsPathModifierPatterns(pattern);
                    }                	
                    return true;
                }
                return true;
            }
            return true;
        } catch (IOException ex) {
            MonitorPlugin.getDefault().log(ex);
        }
        return false;
    }

	/**
	 * Prefers a com.privavik.eclipse.monitor folder under the configuration area, creating it if
	 * needed. It falls back to the plug-in state location when that area is absent, is not a file
	 * URL, or the folder cannot be made.
	 */
	private File getClientCollectorWorkingLocation() {
		Location location = Platform.getConfigurationLocation();
		if (location != null) {
			File parentDir = toFile(location.getURL());
			File dir = parentDir == null ? null : new File(parentDir,
					"com.privavik.eclipse.monitor"); //$NON-NLS-1$
			if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
				return dir;
			}
		}
		return MonitorPlugin.getDefault().getStateLocation().toFile();
	}

	/**
	 * Non-file URLs give null. If URI conversion fails, for example on an unescaped space as in
	 * file:/C:/My Eclipse/config, the raw path /C:/My Eclipse/config from url.getFile() is used
	 * instead.
	 */
	private static File toFile(URL url) {
		try {
			if (!"file".equalsIgnoreCase(url.getProtocol())) //$NON-NLS-1$
				return null;
			return new File(new URI(url.toExternalForm()));
		} catch (Exception ex) {
			return new File(url.getFile());
		}
	}

    /**
     * Targets whose collector was never built are left alone.
     */
    private synchronized void stopMonitoring(DataTarget target) 
    {
        if (collectors[target.ordinal()] != null) {
            if (collectors[target.ordinal()].isMonitoring()) 
            {
            	collectors[target.ordinal()].stopMonitoring();
            }
        }
    }
    
    /**
     * Builds the client collector if needed, without starting it, so stored data can be read even
     * when client monitoring is off. Returns null if creation failed.
     */
    public IMetricsContainer getRootNode(Date start, Date end, boolean onlyCurrentWorkspace) {
        if (isCollectorCreated(DataTarget.CLIENT)) {
			return ((ClientMetricsCollector) collectors[DataTarget.CLIENT
					.ordinal()]).getRootNode(start, end, onlyCurrentWorkspace);
        } else {
            return null;
        }
    }

    /**
     * Same as the three-argument form, with data from all workspaces.
     */
    public IMetricsContainer getRootNode(Date start, Date end) {
		return getRootNode(start, end, false);
	}
    
    /**
     * Checks the slot directly instead of creating the collector. Listeners are queued per path
     * until the client collector exists.
     */
    public synchronized void addMetricsListener(String path, IMetricsListener listener) {
    	MetricsCollector target = collectors[DataTarget.CLIENT.ordinal()];
    	if (target != null) {
    		target.registerListener(path, listener);
    	}
    	else {
    		List<IMetricsListener> pathListeners = pendingClientListeners.get(path);
    		if (pathListeners == null) {
    			pathListeners = new ArrayList<IMetricsListener>();
    			pendingClientListeners.put(path, pathListeners);
    		}
    		pathListeners.add(listener);
    	}
    }
    
}
