/*
 * Repairs the simpleconfigurator bundles.info after p2 commits. registerToBus adds one listener to
 * the provisioning event bus. notify reacts to commit events from the engine by passing the
 * committed profile to fixBundlesInfoIfRequired. That method locates the configuration and install
 * areas through the two location helpers, drops each bundles.info entry the profile can't account
 * for, and rewrites the file only when something was dropped.
 */
package com.privavik.eclipse.code.evergreen.p2;

import com.privavik.eclipse.code.core.extensions.P2Utils;
import com.privavik.eclipse.code.evergreen.EvergreenPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.internal.p2.engine.CommitOperationEvent;
import org.eclipse.equinox.internal.p2.engine.Engine;
import org.eclipse.equinox.internal.provisional.p2.core.eventbus.IProvisioningEventBus;
import org.eclipse.equinox.internal.provisional.p2.core.eventbus.ProvisioningListener;
import org.eclipse.equinox.internal.simpleconfigurator.manipulator.SimpleConfiguratorManipulatorUtils;
import org.eclipse.equinox.internal.simpleconfigurator.utils.BundleInfo;
import org.eclipse.equinox.internal.simpleconfigurator.utils.SimpleConfiguratorUtils;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.metadata.VersionRange;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.osgi.service.datalocation.Location;

/*
 * Detect corrupted simpleconfigurator bundles.info issues that might be created 
 * when uninstalling features out of group, or dual installation content
 */
public class CleanBundlesInfo implements ProvisioningListener {

	/**
	 * Guards registerToBus so that repeat calls add no second listener.
	 */
	private static boolean registered;

	public static void registerToBus() {
		if (registered) {
			return;
		}
		registered = true;
		IProvisioningEventBus eventBus = P2Utils.getEventBus();
		eventBus.addListener(new CleanBundlesInfo());
	}

	public void notify(EventObject event) {
		if (event instanceof CommitOperationEvent) {
			if (event.getSource() instanceof Engine) {
				CommitOperationEvent cEvent = (CommitOperationEvent) event;
				// Any Throwable from the repair is logged and swallowed so that it does not
				// propagate into the bus dispatch.
				try {
					IProfile profile = cEvent.getProfile();
					fixBundlesInfoIfRequired(profile);
				} catch (Throwable t) {
					EvergreenPlugin.getDefault().log("Can not fix bundles.info", t);
				}
			}
		}
	}

	/**
	 * Returns true only when the file was rewritten. It returns false when a location is unknown,
	 * when bundles.info doesn't exist, or when every entry was kept. An unparsable version string
	 * makes Version.parseVersion throw out of the method.
	 */
	public static boolean fixBundlesInfoIfRequired(IProfile profile) throws IOException, FileNotFoundException {
		File baseConfiguration = getConfigurationAreaLocation();
		File packageInstallDirectory = getInstallationLocation();
		if (baseConfiguration == null || packageInstallDirectory == null) {
			String message = "Unable to determine base confiugration or installation area: "
					+ baseConfiguration + " " + packageInstallDirectory;
			EvergreenPlugin.getDefault().log(message, IStatus.INFO);
			return false;
		}

		File bundlesInfo = new File(baseConfiguration, "org.eclipse.equinox.simpleconfigurator/bundles.info");
		if (!bundlesInfo.exists()) {
			return false;
		}

		// Relative bundle locations in bundles.info are resolved against the install directory
		// URI.
		List readConfiguration = SimpleConfiguratorUtils.readConfiguration(new FileInputStream(bundlesInfo),
				packageInstallDirectory.toURI());
		List<BundleInfo> fixed = new ArrayList<BundleInfo>();
		for (Iterator iterator = readConfiguration.iterator(); iterator.hasNext();) {
			BundleInfo bundleInfo = (BundleInfo) iterator.next();
			boolean keepIt = true;
			Version bundleVersion = Version.parseVersion(bundleInfo.getVersion());
			IQueryResult<IInstallableUnit> query = profile.query(
					QueryUtil.createIUQuery(bundleInfo.getSymbolicName(), bundleVersion), new NullProgressMonitor());
			if (query.isEmpty()) {
				// The range [v, v] with both ends inclusive matches only the entry's own version.
				// One requirement matches an installable unit id, the other an osgi.bundle
				// capability, and the match query keeps units that satisfy either.
				Set<IRequirement> caps = new HashSet<IRequirement>();
				caps.add(MetadataFactory.createRequirement("org.eclipse.equinox.p2.iu", bundleInfo.getSymbolicName(),
						new VersionRange(bundleVersion, true, bundleVersion, true), null, false, false));
				caps.add(MetadataFactory.createRequirement("osgi.bundle", bundleInfo.getSymbolicName(),
						new VersionRange(bundleVersion, true, bundleVersion, true), null, false, false));
				// try to see whether other versions are installed
				query = profile.query(QueryUtil.createMatchQuery("$0.exists(rc | this ~= rc)", caps),
						new NullProgressMonitor());
				// Nothing in the profile provides the bundle at that version, so the entry is
				// obsolete and is dropped.
				if (query.isEmpty()) {
					EvergreenPlugin.getDefault()
							.log("Obsolete bundle detected in bundles.info: " +bundleInfo, IStatus.INFO);
					keepIt = false;
				} else {
					// The loop stops at the first non-singleton unit, so an entry survives only if
					// every matching unit is a singleton; for example, units [singleton,
					// non-singleton] drop it.
					boolean singleton=true;
					for (Iterator<IInstallableUnit> it = query.iterator(); it.hasNext();) {
						IInstallableUnit unit = it.next();
						singleton = unit.isSingleton();
						if (!singleton){
							break;
						}
					}
					// singleton versions are kept, others are removed
					if (!singleton) {
						keepIt = false;
					}
				}
			}
			if (!keepIt)
				continue;
			
			fixed.add(bundleInfo);
		}
		// Example: reading 120 entries and keeping 118 logs that 2 entries were removed, then
		// rewrites the file with the 118 kept entries in their original order.
		if (fixed.size() != readConfiguration.size()) {
			EvergreenPlugin.getDefault().log("Fixed issues detected in bundles.info, removed "
					+ (readConfiguration.size() - fixed.size()) + " entries", IStatus.WARNING);
			// Opening the stream truncates the file; the finally block closes it even if writing
			// fails.
			FileOutputStream output = new FileOutputStream(bundlesInfo);
			try {
				SimpleConfiguratorManipulatorUtils.writeConfiguration(
						fixed.toArray(new BundleInfo[fixed.size()]), output);
			} finally {
				output.close();
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the base configuration location.
	 * 
	 * @return the base configuration location or <code>null</code>
	 */
	public static File getConfigurationAreaLocation() {
		Location configurationLocation = Platform.getConfigurationLocation();
		if (configurationLocation == null) {
			return null;
		}
		URL configURL = configurationLocation.getURL();
		return toFile(configURL);
	}

	/**
	 * Returns the installation location
	 * @return the installation location
	 */
	public static File getInstallationLocation() {
		Location installLocation = Platform.getInstallLocation();
		if (installLocation == null) {
			return null;
		}
		return toFile(installLocation.getURL());
	}

	/**
	 * Only file: URLs map to a File. Any other protocol yields null, which makes
	 * fixBundlesInfoIfRequired give up. A URL that isn't a valid URI, such as one with an
	 * unescaped space, falls back to the raw path from getFile.
	 */
	private static File toFile(URL url) {
		try {
			String protocol = url.getProtocol();
			if (!"file".equalsIgnoreCase(protocol)) {
				return null;
			}
			return new File(new URI(url.toExternalForm()));
		} catch (Exception e) {
			return new File(url.getFile());
		}
	}
	

}
