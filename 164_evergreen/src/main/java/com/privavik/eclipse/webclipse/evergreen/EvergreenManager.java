/*
 * Central singleton for the update feature. During class initialization it checks the installed
 * bundles and the p2 profile for package membership, then builds the manager, which loads the
 * latest manifest, schedules an EvergreenUpdateProcess for it and shows its notifications. Each
 * manifest change reported to the listener schedules another process. Static helpers read and
 * persist the auto-update flag and test Eclipse and Java versions against OSGi version ranges.
 */
package com.privavik.eclipse.webclipse.evergreen;

import com.privavik.eclipse.webclipse.evergreen.internal.EvergreenManifestManager;
import com.privavik.eclipse.webclipse.evergreen.internal.EvergreenUpdateProcess;
import com.privavik.eclipse.webclipse.evergreen.internal.NotificationsManager;
import com.privavik.eclipse.webclipse.evergreen.manifest.IEvergreenManifest;
import com.privavik.eclipse.webclipse.evergreen.manifest.IReleaseNotes;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.internal.p2.metadata.IRequiredCapability;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;
import org.osgi.service.prefs.BackingStoreException;

public class EvergreenManager {

  /**
   * Evaluated once during class initialization: true when a bundle with this symbolic name is
   * installed.
   */
  private static boolean isSDCPackage = Platform
      .getBundle("com.privavik.pulse.client.delivery.package.runtime") != null;
  /**
   * Static initializers run in textual order, so this p2 lookup finishes before the manager below
   * is built.
   */
  private static boolean isPartOfSDCPackage = checkIfPartOfSDCPackage();
  /**
   * Eager singleton: creating it here starts manifest loading and update scheduling as soon as the
   * class initializes.
   */
  private static EvergreenManager manager = new EvergreenManager();

  private static Version platformVersion;
  private static String javaRuntimeVersion;

  /**
   * Field initializers run before the constructor body, so this manager is ready when the
   * constructor asks it for the latest manifest.
   */
  private EvergreenManifestManager manifestManager = new EvergreenManifestManager(
      new EvergreenManifestManager.IManifestChangeListener() {
        public void manifestChanged(IEvergreenManifest manifest, boolean isOnLoad) {
          processNewManifest(manifest, isOnLoad);
        }
      });

  public static EvergreenManager getInstance() {
    return manager;
  }

  public static boolean isSDCPackage() {
    return isSDCPackage;
  }

  public static boolean isPartOfSDCPackage() {
    return isPartOfSDCPackage;
  }
  
  /**
   * A compile-time constant, so the static lookup above already sees its value even though it is
   * declared later.
   */
  private static final String BASE_IU = "com.privavik.eclipse.theming.base";

  /**
   * Takes the first unit in the default p2 profile whose type property is package.lineup and
   * returns true if one of its requirements names BASE_IU in the IU namespace. No agent, no
   * registry, no lineup unit or any exception gives false.
   */
  private static boolean checkIfPartOfSDCPackage() {
    BundleContext core = EvergreenPlugin.getDefault().getBundle().getBundleContext();
    ServiceReference<IProvisioningAgent> serviceReference = core
        .getServiceReference(IProvisioningAgent.class);
    if (serviceReference != null) {
      IProvisioningAgent agent = core.getService(serviceReference);
      try {
        IProfileRegistry registry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
        if (registry != null) {
          IProfile p = registry.getProfile(ProvisioningUI.getDefaultUI().getProfileId());
          IQueryResult<IInstallableUnit> lineupResult = p.query(QueryUtil.createIUPropertyQuery("com.privavik.delivery.metadata.iu.type", "package.lineup"), new NullProgressMonitor());
          if (lineupResult.isEmpty()){
            return false;
          }
          
          IInstallableUnit packageLineup = lineupResult.iterator().next();
          for (IRequirement next : packageLineup.getRequirements()) {
            if (next instanceof IRequiredCapability){
              IRequiredCapability capability = (IRequiredCapability) next;
              if ("org.eclipse.equinox.p2.iu".equals(capability.getNamespace()) && BASE_IU.equals(capability.getName())){
                return true;
              }
            }
          }
          return false;
        }
      } catch (Exception ex) {
        // treated as not part of the package
      } finally {
        // Released in finally so the service reference is given back on every path, including the
        // early returns.
        core.ungetService(serviceReference);
      }
    }
    return false;
  }

  public static boolean isAutoUpdateEnabled() {
    // An unset preference reads as true, so auto-update stays on until it is explicitly turned
    // off.
    return ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.webclipse.evergreen").getBoolean(AUTO_UPDATE_PREF_KEY, true);
  }

  private static final String AUTO_UPDATE_PREF_KEY = "autoUpdateEnabled";
  
  public static void setAutoUpdatesEnabled(boolean value) {
    IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.webclipse.evergreen");
    prefs.putBoolean(AUTO_UPDATE_PREF_KEY, value);
    try {
      // Flush persists the node; on failure the error is only logged and the value stays in
      // memory.
      prefs.flush();
    } catch (BackingStoreException e) {
      EvergreenPlugin.getDefault().log(e);
    }
  }

  private EvergreenManager() {
    IEvergreenManifest latestManifest = manifestManager.getLatestManifest();
    if (latestManifest != null) {
      new EvergreenUpdateProcess(latestManifest, false).schedule();
      NotificationsManager.getInstance().showNotifications(latestManifest);
    }
  }

  private void processNewManifest(IEvergreenManifest manifest, boolean isOnLoad) {
    new EvergreenUpdateProcess(manifest, isOnLoad).schedule();
  }

  public Object checkForUpdates() {
    return manifestManager.checkForUpdates();
  }

  public IEvergreenManifest getCurrentManifest() {
    return manifestManager.getLatestManifest();
  }

  public IReleaseNotes getReleaseNotes() {
    return manifestManager.getReleaseNotes();
  }

  /**
   * A null range means no constraint and yields true. Otherwise the platform bundle version must
   * fall in the range, so with "[4.10,5.0)" 4.12.0 passes and 5.0.0 fails. Parse errors are logged
   * and give false.
   */
  public static boolean checkEclipseVersion(String version) {
    if (version != null) {
      try {
        if (platformVersion == null) {
          platformVersion = Platform.getBundle("org.eclipse.platform").getVersion();
        }
        VersionRange range = new VersionRange(version);
        return range.includes(platformVersion);
      } catch (Exception ex) {
        EvergreenPlugin.getDefault().log(ex);
        return false;
      }
    }
    return true;
  }
  
  public static boolean checkJavaVersion(String version) {
    if (version != null) {
      try {
        if (javaRuntimeVersion == null) {
          javaRuntimeVersion = System.getProperty("java.specification.version");
        }
        VersionRange range = new VersionRange(version);
        // A bare version such as "11" parses with no upper bound, so it is compared for equality
        // instead: "11" matches a runtime of "11" but not "17", while "[1.8,12)" includes "11".
        if (range.getRight() != null) {
          return range.includes(new Version(javaRuntimeVersion));
        } else {
          return new Version(version).equals(new Version(javaRuntimeVersion));
        }
      } catch (Exception ex) {
        EvergreenPlugin.getDefault().log(ex);
        return false;
      }
    }
    return true;
  }

}
