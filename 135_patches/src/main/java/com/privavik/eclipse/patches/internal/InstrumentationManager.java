/*
 * Applies patch contributions from the plug-in's own extension point to a running Eclipse
 * platform, in stages driven by OSGi service registrations. When the extension registry service
 * appears, the class weaving hook is installed and a background job is scheduled. That job applies
 * registry patches and runs the `weaver_init` hooks. Hooks for `workspace_selected` run when the
 * workspace service appears, and are deferred if the registry is not known yet. On the first class
 * weave that is not filtered out, extensions are indexed by target class name and the
 * `on_first_weave` hooks run. Later weaves are routed to the indexed extensions, except for two
 * SWT classes, which get fixed weavers.
 */
package com.privavik.eclipse.patches.internal;

import com.privavik.eclipse.patches.IEarlyStartupHook;
import com.privavik.eclipse.patches.IExtensionPointsPatch;
import com.privavik.eclipse.patches.IExtensionPointsPatchHelper;
import com.privavik.eclipse.patches.IWeavingExtension;
import com.privavik.eclipse.patches.InitException;
import com.privavik.eclipse.patches.PatchesPlugin;
import com.privavik.eclipse.code.patches.swt.FixDisplayMenuDisabledOnMac;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.internal.registry.ConfigurationElement;
import org.eclipse.core.internal.registry.Extension;
import org.eclipse.core.internal.registry.Handle;
import org.eclipse.core.internal.registry.RegistryObject;
import org.eclipse.core.internal.registry.RegistryObjectManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;
import org.osgi.framework.hooks.weaving.WovenClass;

/**
 * Main class responsible for instrumentation: initializing hooks and delegating
 * weaving to appropriate class weaving extensions.
 * 
 * <p/>
 * 
 * Weavers of weaving extensions are loaded lazily, on the first weave of a
 * class they are registered for. Extension elements are looked up after
 * synchronizing on the registry lock.
 */
public class InstrumentationManager {

	/**
	 * Write debug information into console
	 */
	public static boolean DEBUG = false;

	/**
	 * Write start-up time trace information into console
	 */
	public static boolean TRACE_STARTUP = false;

	public static final String ENABLE_DARK_THEME = "enable.dark.theme";

	/**
	 * Enum for setting up when on OSGi start-up should a class/hook be executed.
	 */
	public static enum WhenOnStartup {
		/**
		 * Stage names are matched against the `when` attribute through `valueOf`, so attribute
		 * values must spell a constant exactly. The `EarlyInitJobs` job runs `weaver_init`,
		 * `serviceWorkspaceStarted` runs `workspace_selected`, and `initialize` runs
		 * `on_first_weave`.
		 */
		weaver_init, workspace_selected, on_first_weave;
	}

	/**
	 * Simple id of the extension point; `getExtPointElements` pairs it with the plug-in id
	 * "com.privavik.eclipse.patches".
	 */
	private static final String EXT_EXTENSIONS = "extensions";

	/**
	 * Names of the top-level elements (and the `woven-class` child) read from that extension
	 * point's configuration elements.
	 */
	private static final String ELEM_CLASS_WEAVER = "class-weaver";

	private static final String ELEM_WOVEN_CLASS = "woven-class";

	private static final String ELEM_STARTUP_HOOK = "startup-hook";

	private static final String ELEM_EXT_POINT_PATCH = "extensions-patch";

	/**
	 * Attribute names read from those elements; `createExecutableExtension` also uses `class` and
	 * `weaver` to instantiate contributed classes.
	 */
	private static final String ATTR_ID = "id";

	private static final String ATTR_NAME = "name";

	private static final String ATTR_CLASS = "class";

	private static final String ATTR_WHEN = "when";

	private static final String ATTR_DESCRIPTION = "description";

	private static final String ATTR_OS = "os";

	private static final String ATTR_ENABLED = "enabled";

	private static final String ATTR_WEAVER = "weaver";

	private static final String ATTR_BUNDLE = "bundle";

	private static final String ATTR_BUNDLE_VERSION = "bundle-version";

	private static InstrumentationManager instance;

	/**
	 * Get singleton instance
	 */
	public static synchronized InstrumentationManager getInstance() {
		// Constructing the instance registers the service listener, so the first call needs a
		// started `PatchesPlugin` context.
		if (instance == null) {
			instance = new InstrumentationManager();
		}
		return instance;
	}

	/**
	 * Name of the current operating system
	 */
	private String os = System.getProperty("osgi.os");

	/**
	 * Registered extensions indexed by fully qualified class name
	 */
	private Map<String, List<WeavingExtension>> wovenClasses = new HashMap<String, List<WeavingExtension>>();

	/**
	 * Names of the classes being woven on the current thread
	 */
	// weaving from different thread can result in parallel weaving
	private ThreadLocal<Set<String>> weavingStartedOn = new ThreadLocal<Set<String>>();

	/**
	 * Listener for OSGi services initialization
	 */
	private ServiceListener listener;

	/**
	 * Whether a pre-initialization procedure has been already done
	 */
	private boolean preinitialized;

	/**
	 * Whether an initialization procedure has been already done
	 */
	private boolean initialized;

	/**
	 * Lock guarding access to the registry
	 */
	private Object registryLock = new Object();

	/**
	 * Extensions registry
	 */
	private IExtensionRegistry registry;

	/**
	 * Flag indicating that execution of workspace start-up hooks has been delayed
	 * due to absence of the registry.
	 */
	private boolean delayedWorkspaceInit;

	/**
	 * Registers a listener for OSGi services start-up
	 */
	private InstrumentationManager() {
		// Drives start-up from service registrations: the registry registration triggers
		// pre-initialization, and the workspace registration triggers workspace hooks.
		listener = new ServiceListener() {
			public void serviceChanged(ServiceEvent event) {
				if (event.getType() == ServiceEvent.REGISTERED) {
					// Only the first name in the `objectClass` array is compared, so a service
					// registered under several interfaces is matched only by its first.
					Object objectClazz = event.getServiceReference().getProperty("objectClass");
					if (objectClazz instanceof String[]) {
						String[] values = (String[]) objectClazz;
						if (values != null && values.length > 0) {
							String clazz = values[0];
							if ("org.eclipse.core.runtime.IExtensionRegistry".equals(clazz)) {
								serviceExtensionRegistryStarted(event);
							}
							if ("org.eclipse.core.resources.IWorkspace".equals(clazz)) {
								serviceWorkspaceStarted();
								// Once the workspace is seen, the listener stops receiving any
								// further service events, unless the registry has not been seen
								// yet; then it stops once the registry arrives.
								if (!delayedWorkspaceInit)
									PatchesPlugin.getContext().removeServiceListener(listener);
							}
						}
					}
				}
			}
		};
		// Registered with no filter, so every service event in the framework reaches the callback
		// until it is removed.
		PatchesPlugin.getContext().addServiceListener(listener);
	}

	/**
	 * Stores the registry under `registryLock` before `preinitialize` runs, because
	 * pre-initialization and the early job read it. If the workspace arrived earlier, its hooks
	 * run now, and then the listener is removed.
	 */
	protected void serviceExtensionRegistryStarted(ServiceEvent event) {
		synchronized (registryLock) {
			registry = (IExtensionRegistry) PatchesPlugin.getContext().getService(event.getServiceReference());
		}
		preinitialize();
		if (delayedWorkspaceInit) {
			serviceWorkspaceStarted();
			// Cleared after the hooks run; the workspace branch of the listener reads this flag to
			// decide whether to detach itself.
			delayedWorkspaceInit = false;
			PatchesPlugin.getContext().removeServiceListener(listener);
		}
	}

	protected void serviceWorkspaceStarted() {
		// `getStartupHooks` reads the registry, so without it the hooks cannot be found; the flag
		// defers them until `serviceExtensionRegistryStarted`.
		if (registry != null) {
			List<StartupHook> hooks = getStartupHooks(WhenOnStartup.workspace_selected);
			for (StartupHook next : hooks) {
				try {
					// Each hook runs in its own try block, so one failing hook is logged and the
					// rest still run.
					next.trigger();
				} catch (Throwable e) {
					PatchesPlugin.log(e);
				}
			}
		} else {
			delayedWorkspaceInit = true;
		}
	}

	private synchronized void preinitialize() {
		// Guarded and synchronized so that a repeated registry registration installs the hook and
		// schedules the job only once.
		if (preinitialized) {
			return;
		}

		// The debug flag is re-read from the system property here and again in the early job,
		// overwriting whatever value the static field held.
		DEBUG = "true".equals(System.getProperty("com.privavik.eclipse.patches.debug.instrumentation"));
		if (DEBUG) {
			System.out.println("privavik-patches: preinitialize() starting up");
		}

		// install class weaving hook
		InstrumentationClassLoaderHook.initialize(registry);

		// execute start-up
		new EarlyInitJobs().schedule();

		// Set last, so `initialize` keeps returning false until the weaving hook and the early job
		// are in place.
		preinitialized = true;
	}

	/**
	 * Initialize extensions
	 * 
	 * @return false in case pre-initialization has not been done yet.
	 */
	private synchronized boolean initialize() {
		// `initialized` is set before any work is done, so a nested call on the same thread (the
		// monitor is reentrant) returns true at once instead of indexing again.
		if (initialized) {
			return true;
		}
		if (!preinitialized) {
			// the registry is not available yet
			return false;
		}
		initialized = true;

		if (DEBUG) {
			System.out.println("privavik-patches: initialize() starting up");
		}
		// Builds `wovenClasses`, which maps each target class name to every enabled or disabled
		// extension that lists it.
		for (IConfigurationElement ce : getExtPointElements()) {
			if (ce.getName().equals(ELEM_CLASS_WEAVER)) {
				// With `bundle-version` set, the extension is skipped when the named bundle is
				// absent or its version lies outside the range. For example, a range
				// "[3.100,3.106)" accepts a running 3.105.2 and rejects 3.106.0. Without the
				// attribute, no bundle check is made.
				String versionRange = ce.getAttribute(ATTR_BUNDLE_VERSION);
				if (versionRange != null) {
					try {
						String bundleName = ce.getAttribute(ATTR_BUNDLE);
						Bundle bundle = PatchesPlugin.getDefault().getBundle(bundleName);
						if (bundle == null) {
							continue;
						}
						Version runningVersion = bundle.getVersion();

						VersionRange range = new VersionRange(versionRange);
						if (!range.includes(runningVersion)) {
							continue;
						}
					} catch (Exception e) {
						// A malformed range string or bundle lookup error is logged, and only that
						// extension is skipped.
						PatchesPlugin.log(e);
						continue;
					}
				}

				try {
					// `InitException` marks an extension for another OS or one missing its id;
					// such extensions are dropped without logging.
					WeavingExtension ext = new WeavingExtension(ce);
					for (String wc : ext.getWovenClasses()) {

						// One extension is added under every class it names, so two extensions
						// naming the same class are both run, in registry order.
						List<WeavingExtension> dexts = wovenClasses.get(wc);
						if (dexts == null) {
							dexts = new ArrayList<WeavingExtension>();
							wovenClasses.put(wc, dexts);
						}
						dexts.add(ext);
					}
				} catch (InitException e) {
					// ignore extension
				} catch (Throwable e) {
					PatchesPlugin.log(e);
				}
			}
		}
		// These hooks run after the index is complete, once per run, on the thread of the first
		// weave that reached this point.
		List<StartupHook> hooks = getStartupHooks(WhenOnStartup.on_first_weave);
		for (StartupHook next : hooks) {
			try {
				next.trigger();
			} catch (Throwable e) {
				PatchesPlugin.log(e);
			}
		}
		return true;
	}

	/**
	 * Only the registry lookup is done under the lock; the configuration elements are read outside
	 * it. This requires `registry` to be set, which holds once `preinitialize` has run.
	 */
	protected IConfigurationElement[] getExtPointElements() {
		IExtensionPoint extensionPoint;
		synchronized (registryLock) {
			extensionPoint = registry.getExtensionPoint("com.privavik.eclipse.patches", EXT_EXTENSIONS);
		}
		return extensionPoint.getConfigurationElements();
	}

	/**
	 * Scans all elements on each call, and returns new hook wrappers for the matching stage in
	 * registry order.
	 */
	protected List<StartupHook> getStartupHooks(WhenOnStartup when) {
		List<StartupHook> result = new ArrayList<StartupHook>();
		for (IConfigurationElement el : getExtPointElements()) {
			if (el.getName().equals(ELEM_STARTUP_HOOK)) {
				try {
					String whenTxt = el.getAttribute(ATTR_WHEN);
					if (whenTxt == null) {
						// A missing `when` throws `InitException`, which is ignored. An unknown
						// value makes `valueOf` throw `IllegalArgumentException`, which is logged.
						InitException.throwMissingAttribute(el, ATTR_WHEN);
					}
					if (when == WhenOnStartup.valueOf(whenTxt)) {
						result.add(new StartupHook(el));
					}
				} catch (InitException e) {
					// ignore item
				} catch (Exception ex) {
					PatchesPlugin.log(ex);
				}
			}
		}
		return result;
	}

	/**
	 * Entry point to the weaving process in this plug-in, which delegates this
	 * class weaving to appropriate plug-ins.
	 */
	public void weave(WovenClass wovenClass) {
		String className = wovenClass.getClassName();

		// The set is per thread, so the same class can be woven concurrently on two threads but
		// never recursively on one.
		Set<String> workingOn = weavingStartedOn.get();
		if (workingOn == null) {
			workingOn = new HashSet<String>();
			weavingStartedOn.set(workingOn);
		}

		// Guards against recursion. If a weaver for class A causes A to be woven again on this
		// thread, the inner call returns here without touching A.
		if (workingOn.contains(className)) {
			// already working
			return;
		}
		workingOn.add(className);

		try {
			// Returns before `initialize` for these packages, so classes loaded while the registry
			// is being set up never start extension indexing. The four named core classes are
			// exempted and go on to the normal lookup.
			if ((className.startsWith("org.eclipse.core.") && 
					!className.equals("org.eclipse.core.internal.events.BuildManager") && 
					!className.equals("org.eclipse.core.internal.resources.ProjectDescription") &&
					!className.equals("org.eclipse.core.internal.resources.ModelObjectWriter") &&
					!className.equals("org.eclipse.core.internal.runtime.DataArea")) ||
					className.startsWith("org.eclipse.equinox.") ||
					className.startsWith("org.apache.felix.") ||
					className.startsWith("org.osgi.") ||
					className.startsWith("com.privavik.eclipse.patches")) {
				// ignore equinox, core and osgi classes as well as classes from Patches
				return;
			}
			// `Display` and `Control` bypass the extension index and run fixed weavers from named
			// bundles. A missing bundle skips its weaver silently.
			if (className.equals("org.eclipse.swt.widgets.Display")) {
				runWeaver(wovenClass, "com.privavik.eclipse.theming.core",
						"com.privavik.eclipse.theming.core.internal.images.FixDisplaySystemColorsWeaver");

				Bundle bundle = PatchesPlugin.getDefault().getBundle("org.eclipse.swt");
				// The second weaver depends only on the SWT minor version. For example, 3.105.x
				// has minor 105 and gets it; 3.106.x and later do not.
				if (bundle != null && bundle.getVersion().getMinor() < 106) {
					runWeaver(wovenClass, "com.privavik.eclipse.patches", FixDisplayMenuDisabledOnMac.class.getName());
				}
				return;
			}
			if (className.equals("org.eclipse.swt.widgets.Control")) {
				runWeaver(wovenClass, "com.privavik.eclipse.theming.core",
						"com.privavik.eclipse.theming.core.internal.extensions.FixControlBackgrounds");
				return;
			}

			// load weaving extensions on first weave
			if (!initialize()) {
				// False means the registry has not been seen, so classes loaded that early are
				// left unwoven and not retried.
				if (TRACE_STARTUP) {
					System.out.println("privavik-patches: not ready to weave yet, class " + className);
				}
				return;
			}

			List<WeavingExtension> dexts = wovenClasses.get(className);
			if (dexts != null) {
				for (int i = 0; i < dexts.size(); i++) {
					WeavingExtension ext = dexts.get(i);
					// The `enabled` attribute is read once at construction, and disabled
					// extensions stay indexed but are passed over here.
					if (ext.enabled) {
						try {
							// A false result only logs a warning; other extensions for the same
							// class still run.
							if (!ext.weave(wovenClass)) {
								PatchesPlugin.log(MessageFormat
										.format("Patches instrumentation extension {0} has not weaved class {1}.",
												ext.toString(), className), IStatus.WARNING);
							}
						} catch (Throwable t) {
							// The throwable is logged with the extension and class names, and the
							// loop continues with the next extension.
							PatchesPlugin
									.log("Patches instrumentation extension {0} has failed to weave class {1}. Extension will be disabled. Error: {2}",
											t, ext.toString(), wovenClass.getClassName(), t.getMessage());
						}
					}
				}
			}
		} finally {
			// Runs on every exit path, including the early returns, so a class blocked by the
			// recursion guard can be woven again on a later load.
			workingOn.remove(className);
		}
	}

	/**
	 * Loads the weaver class through the given bundle's class loader and creates a new instance on
	 * every call. Any failure in loading or weaving is logged and not rethrown.
	 */
	private void runWeaver(WovenClass wovenClass, String bundleID, String weaverClass) {
		Bundle bundle = PatchesPlugin.getDefault().getBundle(bundleID);
		if (bundle == null) {
			return;
		}
		try {
			IWeavingExtension weaver = (IWeavingExtension) bundle.loadClass(weaverClass).newInstance();
			if (DEBUG) {
				System.out.println("privavik-patches: running weaver hook: " + weaverClass);
				System.out.println("privavik-patches:   on class " + wovenClass.getClassName());
			}
			weaver.weave(wovenClass);
		} catch (Exception e) {
			PatchesPlugin.log(e);
		}
	}

	/**
	 * Handed to each `extensions-patch` contribution. It edits the live registry either through
	 * the registry's removal API with its master token, or by rewriting internal arrays through
	 * reflection.
	 */
	private class ExtensionPointsPatchHelper implements IExtensionPointsPatchHelper {

		private final IExtensionRegistry registry;

		private Object token;

		public ExtensionPointsPatchHelper() {
			// read the registry under its lock
			synchronized (registryLock) {
				registry = InstrumentationManager.this.registry;
			}
			try {
				// The token is read reflectively from the registry instance's own class. If that
				// fails, it stays null and the failure is logged, and later removal calls pass the
				// null token to the registry.
				Field f = registry.getClass().getDeclaredField("masterToken");
				f.setAccessible(true);
				token = f.get(registry);
			} catch (Exception e) {
				PatchesPlugin.log(e);
			}
		}

		/**
		 * Removes every extension of the point whose contributor name equals any of the given
		 * names. The inner `break` stops at the first match, so an extension is never removed
		 * twice.
		 */
		public void removeExtensions(String extPointName, String... plugins) {
			IExtensionPoint extPt = registry.getExtensionPoint(extPointName);
			for (IExtension ext : extPt.getExtensions()) {
				String plugin = ext.getContributor().getName();
				for (String pl : plugins) {
					if (plugin.equals(pl)) {
						registry.removeExtension(ext, token);
						break;
					}
				}
			}
		}

		public boolean removeExtension(IExtension extension) throws IllegalArgumentException {
			return registry.removeExtension(extension, token);
		}

		/**
		 * Looks up the internal `Extension` behind the handle using its object id, then replaces
		 * its children id array with a copy one shorter that lacks the element's id.
		 */
		public void removeConfigurationElement(IExtension ext, IConfigurationElement configurationElement) {
			// assume Extension class
			try {
				Field objIdField = Handle.class.getDeclaredField("objectId");
				objIdField.setAccessible(true);

				Field objManagerField = Handle.class.getDeclaredField("objectManager");
				objManagerField.setAccessible(true);
				RegistryObjectManager objManager = (RegistryObjectManager) objManagerField.get(ext);

				// The byte argument selects the kind of registry object to fetch; the result is
				// cast to `Extension`, and a cast failure lands in the silent catch.
				Extension extension = (Extension) objManager.getObject((Integer) objIdField.get(ext),
						(byte) 3);

				// fix children: create an array copy skipping element
				Field extensionChildrenField = RegistryObject.class.getDeclaredField("children");
				extensionChildrenField.setAccessible(true);
				int[] children = (int[]) extensionChildrenField.get(extension);
				// Assumes the id occurs exactly once. With children [4,7,9] and id 7, the loop
				// copies 4 to slot 0 and then 9 to slot 1, giving [4,9]. An id not present makes
				// the last write overflow the shorter array; the exception is swallowed and the
				// field is left unchanged.
				int[] newChildren = new int[children.length - 1];
				int toRemoveId = (Integer) objIdField.get(configurationElement);
				boolean found = false;
				for (int i = 0; i < children.length; i++) {
					if (toRemoveId == children[i]) {
						found = true;
						continue;
					}
					if (found) {
						newChildren[i - 1] = children[i];
					} else {
						newChildren[i] = children[i];
					}
				}
				extensionChildrenField.set(extension, newChildren);
			} catch (Exception e) {
				// ignore patching
			}
		}

		/**
		 * Rebuilds the element's flat name/value array without any pair whose name equals
		 * `attribute`, and stores the new array in place of the old.
		 */
		public void removeAttribute(IConfigurationElement ce, String attribute) {
			try {
				Field objIdField = Handle.class.getDeclaredField("objectId");
				Field objManagerField = Handle.class.getDeclaredField("objectManager");
				objManagerField.setAccessible(true);
				objIdField.setAccessible(true);
				RegistryObjectManager objManager = (RegistryObjectManager) objManagerField.get(ce);

				ConfigurationElement configElement = (ConfigurationElement) objManager.getObject(
						(Integer) objIdField.get(ce), (byte) 1);

				Field propsAndValueField = ConfigurationElement.class.getDeclaredField("propertiesAndValue");
				propsAndValueField.setAccessible(true);
				String[] propertiesAndValue = (String[]) propsAndValueField.get(configElement);

				List<String> propertiesAndValueCopy = new ArrayList<String>();
				// Pairs occupy even and odd slots; an odd trailing entry is excluded from the loop
				// and so dropped from the copy. For example, [a,1,b,2,x] with `attribute` "a"
				// becomes [b,2].
				int size = propertiesAndValue.length - propertiesAndValue.length % 2;
				for (int i = 0; i < size; i = i + 2) {
					if (!propertiesAndValue[i].equals(attribute)) {
						propertiesAndValueCopy.add(propertiesAndValue[i]);
						propertiesAndValueCopy.add(propertiesAndValue[i + 1]);
					}
				}

				String[] newPropertiesAngValue = propertiesAndValueCopy
						.toArray(new String[propertiesAndValueCopy.size()]);
				propsAndValueField.set(configElement, newPropertiesAngValue);
			} catch (Exception e) {
				// ignore patching
			}
		}

		/**
		 * Writes into the existing array in place and returns true at the first pair whose name
		 * matches. No match, or any reflective failure, returns false.
		 */
		public boolean overrideAttributeIfPresent(IConfigurationElement ce, String attribute, String value) {
			try {
				Field objIdField = Handle.class.getDeclaredField("objectId");
				Field objManagerField = Handle.class.getDeclaredField("objectManager");
				objManagerField.setAccessible(true);
				objIdField.setAccessible(true);
				RegistryObjectManager objManager = (RegistryObjectManager) objManagerField.get(ce);

				ConfigurationElement configElement = (ConfigurationElement) objManager.getObject(
						(Integer) objIdField.get(ce), (byte) 1);

				Field propsAndValueField = ConfigurationElement.class.getDeclaredField("propertiesAndValue");
				propsAndValueField.setAccessible(true);
				String[] propertiesAndValue = (String[]) propsAndValueField.get(configElement);

				int size = propertiesAndValue.length - propertiesAndValue.length % 2;
				for (int i = 0; i < size; i = i + 2) {
					if (propertiesAndValue[i].equals(attribute)) {
						propertiesAndValue[i + 1] = value;
						return true;
					}
				}

				// nothing was found
				return false;
			} catch (Exception e) {
				return false;
			}
		}

		/**
		 * Returns false if the name is already present or reflection fails. Otherwise it appends
		 * the pair to a copy of the existing pairs, so [a,1] with ("b","2") becomes [a,1,b,2].
		 */
		public boolean addAttributeIfNotPresent(IConfigurationElement ce, String attribute, String value) {
			try {
				Field objIdField = Handle.class.getDeclaredField("objectId");
				Field objManagerField = Handle.class.getDeclaredField("objectManager");
				objManagerField.setAccessible(true);
				objIdField.setAccessible(true);
				RegistryObjectManager objManager = (RegistryObjectManager) objManagerField.get(ce);

				ConfigurationElement configElement = (ConfigurationElement) objManager.getObject(
						(Integer) objIdField.get(ce), (byte) 1);

				Field propsAndValueField = ConfigurationElement.class.getDeclaredField("propertiesAndValue");
				propsAndValueField.setAccessible(true);
				String[] propertiesAndValue = (String[]) propsAndValueField.get(configElement);

				int size = propertiesAndValue.length - propertiesAndValue.length % 2;
				List<String> propertiesAndValueCopy = new ArrayList<String>();
				for (int i = 0; i < size; i = i + 2) {
					if (propertiesAndValue[i].equals(attribute)) {
						// already present
						return false;
					}
					propertiesAndValueCopy.add(propertiesAndValue[i]);
					propertiesAndValueCopy.add(propertiesAndValue[i + 1]);
				}

				// not present
				propertiesAndValueCopy.add(attribute);
				propertiesAndValueCopy.add(value);

				String[] newPropertiesAngValue = propertiesAndValueCopy
						.toArray(new String[propertiesAndValueCopy.size()]);
				// A new array replaces the field because Java arrays cannot grow; a trailing odd
				// entry of the old array is not carried over.
				propsAndValueField.set(configElement, newPropertiesAngValue);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		public IExtensionRegistry getRegistry() {
			return registry;
		}

		public Object getMasterToken() {
			return token;
		}
	}

	/**
	 * Checks for the `class` attribute up front, so a malformed element is rejected before
	 * anything is instantiated.
	 */
	private class ExtensionPointsPatch {

		private IConfigurationElement element;

		public ExtensionPointsPatch(IConfigurationElement element) throws InitException {
			this.element = element;
			if (element.getAttribute(ATTR_CLASS) == null) {
				InitException.throwMissingAttribute(element, ATTR_CLASS);
			}
		}

		/**
		 * Instantiates the contributed class anew on each call and casts it to
		 * `IExtensionPointsPatch`; a class of the wrong type fails with `ClassCastException` here.
		 */
		public void patch(IExtensionPointsPatchHelper helper) throws CoreException {
			if (TRACE_STARTUP || DEBUG) {
				System.out.println("privavik-patches: applying extension points patch for "
						+ element.getAttribute(ATTR_CLASS));
			}
			((IExtensionPointsPatch) element.createExecutableExtension(ATTR_CLASS)).patch(helper);
		}
	}

	/**
	 * Requires `id`, `name` and `class`; a missing one throws `InitException`, and
	 * `getStartupHooks` skips that element.
	 */
	private class StartupHook {

		private IConfigurationElement element;

		private String id;

		private String name;

		public StartupHook(IConfigurationElement element) throws InitException {
			super();
			this.element = element;
			id = element.getAttribute(ATTR_ID);
			if (id == null) {
				InitException.throwMissingAttribute(element, ATTR_ID);
			}
			name = element.getAttribute(ATTR_NAME);
			if (name == null) {
				InitException.throwMissingAttribute(element, ATTR_NAME);
			}

			if (element.getAttribute(ATTR_CLASS) == null) {
				InitException.throwMissingAttribute(element, ATTR_CLASS);
			}
		}

		/**
		 * Creates a fresh instance of the contributed class on each trigger, so hook instances
		 * hold no state between stages.
		 */
		public void trigger() throws CoreException {
			if (DEBUG || TRACE_STARTUP) {
				System.out.println("privavik-patches: running startup hook: " + element.getAttribute(ATTR_CLASS));
			}
			((IEarlyStartupHook) element.createExecutableExtension(ATTR_CLASS)).startup();
		}
	}

	/**
	 * Holds one `class-weaver` element with its parsed attributes. The contributed weaver is
	 * created lazily on first use and then reused for all later classes.
	 */
	private class WeavingExtension {
		private IConfigurationElement element;

		private String id;

		private String description;

		private boolean enabled;

		private IWeavingExtension weaver;

		private Set<String> classes;

		/**
		 * 
		 * @param element
		 * @throws InitException
		 *             in case the extension is for another OS, or input element
		 *             is corrupt
		 */
		public WeavingExtension(IConfigurationElement element) throws InitException {
			// ignore by os attribute
			String osVal = element.getAttribute(ATTR_OS);
			// An `os` attribute that differs from `osgi.os` excludes the extension; with no `os`
			// attribute it applies on every OS.
			if (osVal != null && !osVal.equals(os)) {
				throw new InitException();
			}

			this.element = element;

			id = element.getAttribute(ATTR_ID);
			if (id == null) {
				InitException.throwMissingAttribute(element, ATTR_ID);
			}
			description = element.getAttribute(ATTR_DESCRIPTION);
			if (description == null) {
				description = "";
			}
			String enabled = element.getAttribute(ATTR_ENABLED);
			// Missing `enabled` means enabled; any value other than "true" (ignoring case)
			// disables it, for example "yes" or "1".
			this.enabled = enabled == null || Boolean.parseBoolean(enabled);

			// Target classes are collected only when a `weaver` attribute exists, and
			// `woven-class` children without a name are skipped.
			if (element.getAttribute(ATTR_WEAVER) != null) {
				classes = new HashSet<String>();
				for (IConfigurationElement el : element.getChildren()) {
					if (el.getName().equals(ELEM_WOVEN_CLASS)) {
						String clsName = el.getAttribute(ATTR_NAME);
						if (clsName != null) {
							classes.add(clsName);
						}
					}
				}
			} else {
				// An empty set means `initialize` indexes this extension under no class, so it
				// never runs.
				classes = Collections.emptySet();
			}
		}

		public Set<String> getWovenClasses() {
			return classes;
		}

		public boolean weave(WovenClass wovenClass) throws Exception {
			// Created on the weaving thread at first use; unsynchronized, so concurrent first
			// weaves may each create an instance before one is stored.
			if (weaver == null) {
				// lazily load weavers.
				weaver = (IWeavingExtension) element.createExecutableExtension(ATTR_WEAVER);
			}
			if (DEBUG) {
				System.out.println("privavik-patches: running weaver hook: " + id);
				System.out.println("privavik-patches:   on class " + wovenClass.getClassName());
			}
			return weaver.weave(wovenClass);
		}

		@Override
		public String toString() {
			return id + " (" + description + ")";
		}
	}

	/**
	 * Marked as a system job, so it is hidden from normal progress UI. It reschedules itself until
	 * the core runtime bundle is active, then applies registry patches and runs `weaver_init`
	 * hooks.
	 */
	private class EarlyInitJobs extends Job {

		private EarlyInitJobs() {
			super("Triggering early start jobs");
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			DEBUG = "true".equals(System.getProperty("com.privavik.eclipse.patches.debug.instrumentation"));
			// delay work until the core runtime bundle is active
			PatchesPlugin patchesPlugin = PatchesPlugin.getDefault();
			// Retries every 100 ms while the plug-in instance or the `org.eclipse.core.runtime`
			// bundle is missing or not yet ACTIVE. Each retry returns OK, so the job never reports
			// failure while it waits.
			if (patchesPlugin == null) {
				schedule(100);
				return Status.OK_STATUS;
			}
			Bundle bundle = patchesPlugin.getBundle("org.eclipse.core.runtime");
			if (bundle == null) {
				schedule(100);
				return Status.OK_STATUS;
			}
			if (bundle.getState() != Bundle.ACTIVE) {
				schedule(100);
				return Status.OK_STATUS;
			}

			if (DEBUG) {
				System.out.println("privavik-patches: preinitialize() starting up");
			}

			// One helper, and so one master token lookup, is shared by all patch contributions in
			// this run.
			ExtensionPointsPatchHelper helper = new ExtensionPointsPatchHelper();
			for (IConfigurationElement ce : getExtPointElements()) {
				// Patches are applied in registry order before the `weaver_init` hooks, so those
				// hooks see the already edited registry.
				if (ce.getName().equals(ELEM_EXT_POINT_PATCH)) {
					try {
						ExtensionPointsPatch next = new ExtensionPointsPatch(ce);
						next.patch(helper);
					}
					catch (InitException e) {}
					catch (Throwable e) {
						PatchesPlugin.log(e);
					}
				}
			}
			// execute early init hooks
			List<StartupHook> hooks = getStartupHooks(WhenOnStartup.weaver_init);
			// Each hook failure is logged separately, and the job still finishes with OK status.
			for (StartupHook next : hooks) {
				try {
					next.trigger();
				} catch (Throwable e) {
					PatchesPlugin.log(e);
				}
			}

			return Status.OK_STATUS;
		}

	}
}
