package com.privavik.eclipse.code.monitor.internal;

import com.privavik.eclipse.code.monitor.IMetricsContainer;
import com.privavik.eclipse.code.monitor.IMetricsListener;
import com.privavik.eclipse.code.monitor.collector.DataTarget;
import com.privavik.eclipse.code.monitor.collector.IMetricsProvider;
import com.privavik.eclipse.code.monitor.collector.IOnSendServerMetricsProvider;
import com.privavik.eclipse.code.monitor.internal.collector.MetricsCollector;
import com.privavik.eclipse.code.monitor.internal.collector.client.ClientMetricsCollector;
import com.privavik.eclipse.code.monitor.internal.collector.server.ServerMetricsCollector;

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
 * Entry point to metrics collection and notification mechanism.
 *
 */
public class MetricsManager {

	/* extension points */
	private static final String EXT_METRIC_PROVIDERS = "metricsProviders"; //$NON-NLS-1$
	private static final String EXT_SERVERMETRICS_PATHMODIFIERS = "serverMetricsPathModifiers"; //$NON-NLS-1$
	/* extension elements */
	private static final String EL_METRICS_PROVIDER = "metrics-provider"; //$NON-NLS-1$
	private static final String EL_ON_SEND_SERVER_METRICS_PROVIDER = "on-send-server-metrics-provider"; //$NON-NLS-1$
	private static final String EL_SERVERMETRICS_PATHMODIFIERS = "path-modifier"; //$NON-NLS-1$
	/* extension attributes */
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
	private static final String ATTR_MODES = "modes"; //$NON-NLS-1$
	private static final String ATTR_MODE_SERVER = "server"; //$NON-NLS-1$
	private static final String ATTR_MODE_CLIENT = "client"; //$NON-NLS-1$
	private static final String ATTR_MODE_BOTH = "both"; //$NON-NLS-1$
	private static final String ATTR_PATTERN = "pattern"; //$NON-NLS-1$

	/* singleton instance */
	private static MetricsManager instance;

	/* metrics collectors array */
	private MetricsCollector[] collectors;

	/* collectors providers */
	private Map<DataTarget, List<IMetricsProvider>> metricsProviders;
	private List<IOnSendServerMetricsProvider> onSendServerMetricsProviders;

	/* collectors pattern modifications */
	private List<String> serverMetricsPathModifierPatterns;

	/* metrics collector listeners before creating the metrics collector */
	private Map<String, List<IMetricsListener>> pendingClientListeners;

	/**
	 * Creates metrics collection service
	 */
	private MetricsManager() {
		// The collections are created before the registry is read, so a failure while reading
		// extensions still leaves them empty and non-null.
		try {
			// Indexed by DataTarget ordinal, one slot per target; a slot stays null until its
			// collector is first needed.
			collectors = new MetricsCollector[DataTarget.values().length];
			pendingClientListeners = new HashMap<String, List<IMetricsListener>>();
			metricsProviders = new HashMap<DataTarget, List<IMetricsProvider>>();
			onSendServerMetricsProviders = new ArrayList<IOnSendServerMetricsProvider>();
			serverMetricsPathModifierPatterns = new ArrayList<>();
			/* read providers */
			IExtensionPoint providerExtensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
					MonitorPlugin.PLUGIN_ID, EXT_METRIC_PROVIDERS);
			IConfigurationElement providerElements[] = providerExtensionPoint.getConfigurationElements();
			for (IConfigurationElement el : providerElements) {
				if (el.getName().equals(EL_METRICS_PROVIDER)) {
					try {
						IMetricsProvider provider = (IMetricsProvider) el.createExecutableExtension(ATTR_CLASS);
						// Mode matching is exact and case-sensitive; "both" puts the same provider
						// instance in both lists, while a missing or unknown mode adds it nowhere.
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
							MonitorPlugin.getDefault().log("Provider has not been added to any data target."); //$NON-NLS-1$
						}
					} catch (CoreException ex) {
						MonitorPlugin.getDefault().log(ex);
					}
				} else if (el.getName().equals(EL_ON_SEND_SERVER_METRICS_PROVIDER)) {
					try {
						IOnSendServerMetricsProvider provider = (IOnSendServerMetricsProvider) el
								.createExecutableExtension(ATTR_CLASS);
						onSendServerMetricsProviders.add(provider);
					} catch (CoreException ex) {
						MonitorPlugin.getDefault().log(ex);
					}
				}
			}

			/* read server metrics path modifications */
			IExtensionPoint serverMetricsPathModifiersExtensionPoint = Platform.getExtensionRegistry()
					.getExtensionPoint(MonitorPlugin.PLUGIN_ID, EXT_SERVERMETRICS_PATHMODIFIERS);
			IConfigurationElement serverMetricsPathModifiersElements[] = serverMetricsPathModifiersExtensionPoint
					.getConfigurationElements();
			for (IConfigurationElement el : serverMetricsPathModifiersElements) {
				// Duplicate patterns are kept once; a missing attribute yields null, which is kept
				// once like any other value.
				if (el.getName().equals(EL_SERVERMETRICS_PATHMODIFIERS)
						&& !serverMetricsPathModifierPatterns.contains(el.getAttribute(ATTR_PATTERN))) {
					serverMetricsPathModifierPatterns.add(el.getAttribute(ATTR_PATTERN));
				}
			}
		} catch (Exception ex) {
			MonitorPlugin.getDefault().log(ex);
		}
	}

	private void addToMap(DataTarget target, IMetricsProvider provider) {
		List<IMetricsProvider> providers = metricsProviders.get(target);
		if (providers == null) {
			providers = new ArrayList<IMetricsProvider>();
			metricsProviders.put(target, providers);
		}
		providers.add(provider);
	}

	/**
	 * Gets the singleton instance of the MetricsManager class
	 * 
	 * @return singleton MetricsManager object
	 */
	public static synchronized MetricsManager getInstance() {
		if (instance == null) {
			instance = new MetricsManager();
		}
		return instance;
	}

	/**
	 * Check whether the metrics manager instance has been created
	 * 
	 * @return <code>true</code> if the metrics manager has been created, <code>false</code> otherwise
	 */
	public static synchronized boolean isCreated() {
		if (instance != null) {
			return true;
		}
		return false;
	}

	/**
	 * Initialize the metrics service
	 * 
	 */
	public void initialize() {
		// Server metrics follow another bundle's preference (default on); client metrics run
		// unless explicitly disabled here. The client collector is started first.
		boolean enableServerMetrics = ConfigurationScope.INSTANCE.getNode("com.privavik.pulse.client.delivery.package.runtime").getBoolean("check.for.updates.background.check.enabled", true); //$NON-NLS-1$ //$NON-NLS-2$
		boolean enableClientMetrics = !ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.monitor").getBoolean("disable.client.metrics", false); //$NON-NLS-1$ //$NON-NLS-2$
		if (enableClientMetrics) {
			startMonitoring(DataTarget.CLIENT);
		}
		if (enableServerMetrics) {
			startMonitoring(DataTarget.SERVER);
		}
	}

	/**
	 * Stops metrics collectors
	 * 
	 */
	public void dispose() {
		// Collectors are stopped but kept, so a later start reuses the same objects.
		stopMonitoring(DataTarget.CLIENT);
		stopMonitoring(DataTarget.SERVER);
	}

	/**
	 * Start metrics collector for specified data target
	 * 
	 */
	private synchronized void startMonitoring(DataTarget target) {
		// Starting only when not already monitoring makes repeated initialize calls harmless.
		if (isCollectorCreated(target)) {
			if (!collectors[target.ordinal()].isMonitoring()) {
				collectors[target.ordinal()].startMonitoring();
			}
		}
	}

	/**
	 * Creates and wires the collector on first call. It returns false only if the constructor
	 * throws IOException, which leaves the slot null so a later call tries again.
	 */
	private synchronized boolean isCollectorCreated(DataTarget target) {
		try {
			int loc = target.ordinal();
			if (collectors[loc] == null) {
				collectors[loc] = (target == DataTarget.SERVER ? new ServerMetricsCollector()
						: new ClientMetricsCollector(getClientCollectorWorkingLocation()));
				// Providers are attached before pending listeners are handed over.
				List<IMetricsProvider> providers = metricsProviders.get(target);
				if (providers != null) {
					for (IMetricsProvider provider : providers) {
						collectors[loc].addMetricsProvider(provider);
					}
				}
				/* client listeners */
				if (target == DataTarget.CLIENT) {
					Set<String> paths = pendingClientListeners.keySet();
					for (String path : paths) {
						List<IMetricsListener> pendingListeners = pendingClientListeners.get(path);
						for (IMetricsListener pendingListener : pendingListeners) {
							collectors[loc].registerListener(path, pendingListener);
						}
					}
					// Cleared so queued listeners are registered exactly once; later ones go
					// straight to the collector.
					pendingClientListeners.clear();
				}
				/* server on-send providers and path modifiers */
				if (target == DataTarget.SERVER) {
					// The casts hold because this slot is always given a ServerMetricsCollector.
					for (IOnSendServerMetricsProvider provider : onSendServerMetricsProviders) {
						((ServerMetricsCollector) collectors[loc]).addOnSendMetricsProvider(provider);
					}
					for (String pattern : serverMetricsPathModifierPatterns) {
						((ServerMetricsCollector) collectors[loc]).addServerMetricsPathModifierPatterns(pattern);
					}
				}
			}
		} catch (IOException ex) {
			MonitorPlugin.getDefault().log(ex);
			return false;
		}
		return true;
	}

	/**
	 * The directory under the configuration location is preferred. The plugin state location is
	 * used when that location is absent, is not a file URL, or the directory cannot be created.
	 */
	private File getClientCollectorWorkingLocation() {
		Location location = Platform.getConfigurationLocation();
		if (location != null) {
			File parentDir = toFile(location.getURL());
			File dir = parentDir == null ? null : new File(parentDir, "com.privavik.eclipse.code.monitor"); //$NON-NLS-1$
			if (dir != null) {
				if (dir.isDirectory() || dir.mkdirs()) {
					return dir;
				}
			}
		}
		return MonitorPlugin.getDefault().getStateLocation().toFile();
	}

	private static File toFile(URL url) {
		try {
			// Non-file locations return null, which makes the caller fall back.
			if (!"file".equalsIgnoreCase(url.getProtocol())) { //$NON-NLS-1$
				return null;
			}
			return new File(new URI(url.toExternalForm()));
		} catch (Exception e) {
			// Used when the URL text is not a valid URI, for example with unescaped spaces; the
			// raw path part is taken as is.
			return new File(url.getFile());
		}
	}

	/**
	 * Stops metrics collector for specified data target
	 * 
	 */
	private synchronized void stopMonitoring(DataTarget target) {
		// Never creates a collector; stopping an unused target does nothing.
		if (collectors[target.ordinal()] == null) {
			return;
		}
		if (collectors[target.ordinal()].isMonitoring()) {
			collectors[target.ordinal()].stopMonitoring();
		}
	}

	/**
	 * Gets the root container for specific metric for the specified time frame
	 * 
	 * @param startDate
	 *            earliest date to return data for
	 * @param endDate
	 *            latest date to return data for
	 * @param onlyCurrentWorkspace
	 *            true to return data of the current workspace only
	 * @return root metric container
	 */
	public IMetricsContainer getRootNode(Date startDate, Date endDate, boolean onlyCurrentWorkspace) {
		// Creates the client collector without starting it, even when client metrics are disabled;
		// null comes back only if creation failed.
		if (isCollectorCreated(DataTarget.CLIENT)) {
			return ((ClientMetricsCollector) collectors[DataTarget.CLIENT.ordinal()]).getRootNode(startDate, endDate,
					onlyCurrentWorkspace);
		}
		return null;
	}

	/**
	 * Gets the root container for specific metric for the specified time frame
	 * 
	 * @param startDate
	 *            earliest date to return data for
	 * @param endDate
	 *            latest date to return data for
	 * @return root metric container
	 */
	public IMetricsContainer getRootNode(Date startDate, Date endDate) {
		return getRootNode(startDate, endDate, false);
	}

	/**
	 * Adds the metrics listener object
	 * 
	 * @param path
	 *            metrics path to listen for values of
	 * @param listener
	 *            listener object to notify
	 */
	public synchronized void addMetricsListener(String path, IMetricsListener listener) {
		MetricsCollector collector = collectors[DataTarget.CLIENT.ordinal()];
		if (collector != null) {
			collector.registerListener(path, listener);
		} else {
			// Until the client collector exists, listeners are queued per path; the same listener
			// added twice is queued twice.
			List<IMetricsListener> pathListeners = pendingClientListeners.get(path);
			if (pathListeners == null) {
				pathListeners = new ArrayList<IMetricsListener>();
				pendingClientListeners.put(path, pathListeners);
			}
			pathListeners.add(listener);
		}
	}
}
