/*
 * Waits for the OSGi extension registry service, then uses the configuration elements of one
 * extension point to edit the registry, run startup hooks and weave classes. When the registry
 * registers, preinitialize hands it to the class loader hook and schedules EarlyInitJobs. That job
 * waits for the runtime bundle, applies every extensions-patch element through a reflective
 * helper, then runs the weaver_init hooks. When the workspace service registers, the
 * workspace_selected hooks run, or they are deferred until the registry appears. The first weave
 * call that gets past the package filters builds a map from class name to weaving extensions and
 * runs the on_first_weave hooks, and each later call dispatches to the mapped extensions. A
 * per-thread set of class names stops the same class from being woven again while its weaving is
 * still running on that thread.
 */
package com.privavik.eclipse.preprocess.internal;

import com.privavik.copilot4eclipse.preprocess.IEarlyStartupHook;
import com.privavik.copilot4eclipse.preprocess.IExtensionPointsPatch;
import com.privavik.copilot4eclipse.preprocess.IExtensionPointsPatchHelper;
import com.privavik.copilot4eclipse.preprocess.IWeavingExtension;
import com.privavik.copilot4eclipse.preprocess.InitException;
import com.privavik.copilot4eclipse.preprocess.PreprocessorPlugin;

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
 * Class loader instrumentation manager. It coordinates extension points
 * provided for instrumentation. The manager is at the same time responsible for
 * running startup hooks in specific situations.
 */
public class InstrumentationManager {

	/**
	 * preinitialize and EarlyInitJobs.run both overwrite this from the debug system property, so a
	 * value assigned directly only lasts until one of them runs.
	 */
	public static boolean DEBUG = false;

	// traces startup hooks and classes that arrive before the manager is ready to weave
	public static boolean TRACE_STARTUP = false;

	/**
	 * getStartupHooks parses the when attribute with Enum.valueOf, so the text must match a
	 * constant exactly, case included. weaver_init hooks run from EarlyInitJobs,
	 * workspace_selected hooks when the workspace service registers, and on_first_weave hooks at
	 * the end of initialize.
	 */
	public enum WhenOnStartup {
		weaver_init, workspace_selected, on_first_weave
	};

	public static final String ENABLE_DARK_THEME = "enable.dark.theme"; //$NON-NLS-1$

	/**
	 * Element and attribute names are read from the configuration elements of the extension point
	 * "extensions" in the preprocess namespace.
	 */
	private static final String EXT_EXTENSIONS = "extensions";
	private static final String ELEM_CLASS_WEAVER = "class-weaver";
	private static final String ELEM_WOVEN_CLASS = "woven-class";
	private static final String ELEM_STARTUP_HOOK = "startup-hook";
	private static final String ELEM_EXT_POINT_PATCH = "extensions-patch";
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

	/**
	 * Created lazily by getInstance, which is synchronized so that concurrent first calls share
	 * one instance; the constructor also registers the service listener.
	 */
	private static InstrumentationManager instance;

	public synchronized static InstrumentationManager getInstance() {
		if (instance == null)
			instance = new InstrumentationManager();
		return instance;
	}

	/**
	 * Compared with the os attribute of each class-weaver element; an element with a different
	 * value makes WeavingExtension throw InitException, and it is skipped.
	 */
	private String os; // we only support weaving of classes on same OS as VM
	/**
	 * Filled only inside initialize. The key is a fully qualified class name, and a class listed
	 * by several weavers maps to all of them in registry order.
	 */
	private Map<String, List<WeavingExtension>> wovenClasses;
	/**
	 * Each thread has its own set, so the same class being woven on two threads is not blocked.
	 */
	private ThreadLocal<Set<String>> weavingStartedOn;
	private ServiceListener listener;
	/**
	 * Both flags are read and written only inside the synchronized preinitialize and initialize
	 * methods.
	 */
	private boolean preinitialized;
	private boolean initialized;
	/**
	 * Held when registry is assigned, when getExtPointElements looks up the extension point and
	 * when the patch helper copies the field.
	 */
	private Object registryLock = new Object();
	private IExtensionRegistry registry;
	/**
	 * Set when the workspace service registers before the registry does;
	 * serviceExtensionRegistryStarted then replays the workspace hooks and clears it.
	 */
	private boolean delayedWorkspaceInit;

	private InstrumentationManager() {
		os = System.getProperty("osgi.os"); //$NON-NLS-1$
		wovenClasses = new HashMap<String, List<WeavingExtension>>();
		weavingStartedOn = new ThreadLocal<Set<String>>();
		listener = new ServiceListener() {
			public void serviceChanged(ServiceEvent event) {
				// Only REGISTERED events are handled, and only the first name in the objectClass
				// array is checked, so a service whose first interface is another type does not
				// match.
				if (event.getType() == ServiceEvent.REGISTERED) {
					Object objectClazz = event.getServiceReference().getProperty("objectClass"); //$NON-NLS-1$
					if (!(objectClazz instanceof String[]))
						return;
					String[] values = (String[]) objectClazz;
					if (values == null || values.length <= 0) {
						return;
					}
					String clazz = values[0];
					if (IExtensionRegistry.class.getName().equals(clazz))
						serviceExtensionRegistryStarted(event);
					if ("org.eclipse.core.resources.IWorkspace".equals(clazz)) { //$NON-NLS-1$
						serviceWorkspaceStarted();
						// After the workspace appears the listener is removed, unless the registry
						// has not been seen yet; then it is removed once the registry arrives.
						if (!delayedWorkspaceInit)
							PreprocessorPlugin.getContext().removeServiceListener(listener);
					}
				}
			}
		};
		// The listener has no filter, so it sees every service event in the framework until it is
		// removed.
		PreprocessorPlugin.getContext().addServiceListener(listener);
	}

	/**
	 * registry must be set before preinitialize runs, because the class loader hook and the
	 * scheduled job both read the extension point from it.
	 */
	protected void serviceExtensionRegistryStarted(ServiceEvent event) {
		synchronized (registryLock) {
			registry = (IExtensionRegistry) PreprocessorPlugin.getContext().getService(event.getServiceReference());
		}
		preinitialize();
		if (delayedWorkspaceInit) {
			serviceWorkspaceStarted();
			delayedWorkspaceInit = false;
			PreprocessorPlugin.getContext().removeServiceListener(listener);
		}
	}

	/**
	 * With no registry yet, only the flag is set, and serviceExtensionRegistryStarted runs this
	 * again later.
	 */
	protected void serviceWorkspaceStarted() {
		if (registry != null) {
			for (StartupHook next : getStartupHooks(WhenOnStartup.workspace_selected)) {
				try {
					next.trigger();
				} catch (Throwable e) {
					PreprocessorPlugin.log(e);
				}
			}
		} else
			delayedWorkspaceInit = true;
	}

	/**
	 * The preinitialized flag makes repeat calls do nothing; it is set only after the job has been
	 * scheduled.
	 */
	private synchronized void preinitialize() {
		if (preinitialized)
			return;
		DEBUG = "true".equals(System
				.getProperty("com.privavik.copilot4eclipse.preprocess.debug.instrumentation")); //$NON-NLS-1$
		if (DEBUG)
			System.out.println("privavik-patches: preinitialize() starting up"); //$NON-NLS-1$
		InstrumentationClassLoaderHook.initialize(registry);

		// the remaining processing is postponed to a job that waits until
		// org.eclipse.core.runtime is active
		new EarlyInitJobs().schedule();
		preinitialized = true;
	}

	/**
	 * Returns false until preinitialize has run, so weave passes classes through untouched until
	 * the registry has been seen. initialized is set before the loops, so a call that re-enters on
	 * the same thread returns true at once and the setup never runs twice.
	 */
	private synchronized boolean initialize() {
		if (initialized)
			return true;
		if (!preinitialized)
			return false;
		initialized = true;

		if (DEBUG)
			System.out.println("privavik-patches: initialize() starting up"); //$NON-NLS-1$

		// Builds wovenClasses from the class-weaver elements; other element names are ignored
		// here.
		for (IConfigurationElement ce : getExtPointElements()) {
			if (ce.getName().equals(ELEM_CLASS_WEAVER)) {
				String versionRange = ce.getAttribute(ATTR_BUNDLE_VERSION);
				// A weaver with a bundle-version range is skipped when the named bundle is absent
				// or its version lies outside the range, or when the check throws (logged). For
				// example, range "[3.0,4.0)" with the bundle at 4.1.0 skips it.
				if (versionRange != null) {
					try {
						Bundle bundle = PreprocessorPlugin.getDefault().getBundle(ce.getAttribute(ATTR_BUNDLE));
						if (bundle == null) {
							continue; // we will not process this extension
						}

						// is our version within an allowed range for this weaver
						Version runningVersion = bundle.getVersion();
						VersionRange range = new VersionRange(versionRange);
						if (!range.includes(runningVersion))
							continue; // we will not process this extension
					} catch (Exception e) {
						PreprocessorPlugin.log(e);
						continue;
					}
				}
				// InitException comes from an os mismatch or a missing id, and the element is
				// dropped without logging. A weaver with no weaver attribute has an empty class
				// set and never enters the map.
				try {
					WeavingExtension ext = new WeavingExtension(ce);

					for (String wovenClassName : ext.getWovenClasses()) {
						List<WeavingExtension> weavers = wovenClasses.get(wovenClassName);
						if (weavers == null) {
							weavers = new ArrayList<WeavingExtension>();
							wovenClasses.put(wovenClassName, weavers);
						}
						weavers.add(ext);
					}
				} catch (InitException e) {
					// most probably unsupported OS
				} catch (Throwable e) {
					PreprocessorPlugin.log(e);
				}
			}
		}

		// These hooks run inside the synchronized initialize, on whichever thread is weaving the
		// first eligible class.
		for (StartupHook next : getStartupHooks(WhenOnStartup.on_first_weave)) {
			try {
				next.trigger();
			} catch (Throwable e) {
				PreprocessorPlugin.log(e);
			}
		}

		return true;
	}

	/**
	 * Returns the configuration elements of every kind under the extension point; callers filter
	 * them by element name.
	 */
	protected IConfigurationElement[] getExtPointElements() {
		IExtensionPoint extensionPoint;
		synchronized (registryLock) {
			extensionPoint = registry.getExtensionPoint("com.privavik.copilot4eclipse.preprocess", EXT_EXTENSIONS); //$NON-NLS-1$
		}
		return extensionPoint.getConfigurationElements();
	}

	/**
	 * New StartupHook objects are built on each call from the registry's current elements. A
	 * missing when attribute is dropped silently, while an unknown value makes valueOf throw
	 * IllegalArgumentException, which is logged.
	 */
	protected List<StartupHook> getStartupHooks(WhenOnStartup when) {
		List<StartupHook> result = new ArrayList<StartupHook>();
		for (IConfigurationElement el : getExtPointElements()) {
			if (el.getName().equals(ELEM_STARTUP_HOOK)) {
				try {
					String whenTxt = el.getAttribute(ATTR_WHEN);
					if (whenTxt == null) {
						InitException.throwMissingAttribute(el, ATTR_WHEN);
					}
					if (when == WhenOnStartup.valueOf(whenTxt))
						result.add(new StartupHook(el));
				} catch (InitException e) {
					// not valid, ignore
				} catch (Exception ex) {
					PreprocessorPlugin.log(ex);
				}
			}
		}
		return result;
	}

	/**
	 * Called from InstrumentationWeaver for every class the framework defines.
	 */
	public void weave(WovenClass wovenClass) {
		String className = wovenClass.getClassName();

		Set<String> workingOn = weavingStartedOn.get();
		if (workingOn == null) {
			workingOn = new HashSet<String>();
			weavingStartedOn.set(workingOn);
		}

		// If weaving class X causes X to be loaded again on this thread, the nested call returns
		// without weaving.
		if (workingOn.contains(className))
			return; // do not weave classes that we initiated processing on

		workingOn.add(className);
		try {
			// Everything under org.eclipse.core. is skipped except the four named classes. For
			// example, org.eclipse.core.internal.events.BuildManager goes on to the weaver lookup,
			// while org.eclipse.core.runtime.Platform returns here.
			boolean preInitialized = className.startsWith("org.eclipse.core.")
					&& !className.equals("org.eclipse.core.internal.events.BuildManager")
					&& !className.equals("org.eclipse.core.internal.resources.ProjectDescription")
					&& !className.equals("org.eclipse.core.internal.resources.ModelObjectWriter")
					&& !className.equals("org.eclipse.core.internal.runtime.DataArea");

			// do not instrument system bundles
			if (preInitialized || className.startsWith("org.eclipse.equinox.")
					|| className.startsWith("org.apache.felix.") || className.startsWith("org.osgi.")
					|| className.startsWith("com.privavik.copilot4eclipse.preprocess"))
				return;

			// initialize is reached only after the filters, so excluded classes never trigger the
			// first-weave setup.
			boolean allLoaded = initialize();
			if (!allLoaded) {
				if (TRACE_STARTUP)
					System.out.println("privavik-patches: not ready to weave yet, class " + className);
				return;
			}

			// Classes not in the map are left unchanged.
			List<WeavingExtension> weavers = wovenClasses.get(className);
			if (weavers != null) {
				// Each enabled weaver for the class runs in list order on the same WovenClass. A
				// false result is logged as a warning and a thrown error is logged as an error; in
				// both cases the loop goes on to the next weaver.
				for (int i = 0; i < weavers.size(); i++) {
					WeavingExtension ext = weavers.get(i);
					if (ext.enabled) {
						try {
							boolean woven = ext.weave(wovenClass);
							if (!woven) {
								PreprocessorPlugin.log(
										MessageFormat.format(
												"Patches instrumentation extension {0} has not weaved class {1}.",
												ext.toString(), className),
										IStatus.WARNING);
							}
						} catch (Throwable t) {
							PreprocessorPlugin.log(
									"Patches instrumentation extension {0} has failed to weave class {1}. Extension will be disabled. Error: {2}", //$NON-NLS-1$
									t, ext.toString(), wovenClass.getClassName(), t.getMessage());
						}
					}
				}
				return;
			}
		} finally {
			// The name is removed even when a weaver throws, so later loads of the class on this
			// thread can be woven.
			workingOn.remove(className);
		}
	}

	@SuppressWarnings("unused")
	private void runWeaver(WovenClass wovenClass, String bundleID, String weaverClass) {
		Bundle bundle = PreprocessorPlugin.getDefault().getBundle(bundleID);
		if (bundle == null)
			return;
		try {
			IWeavingExtension weaver = (IWeavingExtension) bundle.loadClass(weaverClass).newInstance();

			if (DEBUG) {
				System.out.println("privavik-patches: running weaver hook: " + weaverClass); //$NON-NLS-1$
				System.out.println("privavik-patches:   on class " + wovenClass.getClassName()); //$NON-NLS-1$
			}
			weaver.weave(wovenClass);
		} catch (Exception e) {
			PreprocessorPlugin.log(e);
		}
	}

	/**
	 * Wraps one class-weaver element. The weaver object is created on the first weave and reused
	 * for every later class.
	 */
	private class WeavingExtension {
		@SuppressWarnings("hiding")
		private IConfigurationElement element;
		private String id, description;
		private boolean enabled;
		private IWeavingExtension weaver;
		private Set<String> classes;

		/**
		 * Missing id throws InitException. A missing description becomes empty. A missing enabled
		 * attribute means enabled; otherwise Boolean.parseBoolean decides, so "TRUE" enables and
		 * "yes" disables. woven-class children without a name are skipped, and duplicate names
		 * collapse in the set.
		 */
		public WeavingExtension(IConfigurationElement element) throws InitException {
			String osVal = element.getAttribute(ATTR_OS);
			if (osVal == null || osVal.equals(os)) {
				this.element = element;
				this.id = element.getAttribute(ATTR_ID);
				if (id == null) {
					InitException.throwMissingAttribute(element, ATTR_ID);
				}
				this.description = element.getAttribute(ATTR_DESCRIPTION);
				if (description == null)
					description = ""; //$NON-NLS-1$
				String enabled = element.getAttribute(ATTR_ENABLED);
				this.enabled = enabled == null || Boolean.parseBoolean(enabled);

				if (element.getAttribute(ATTR_WEAVER) != null) {
					classes = new HashSet<String>();
					for (IConfigurationElement el : element.getChildren()) {
						if (el.getName().equals(ELEM_WOVEN_CLASS)) {
							String clsName = el.getAttribute(ATTR_NAME);
							if (clsName != null)
								classes.add(clsName);
						}
					}
				} else {
					classes = Collections.emptySet();
				}
			} else {
				throw new InitException();
			}
		}

		/**
		 * @return set of classes woven by this {@link IConfigurationElement}
		 */
		public Set<String> getWovenClasses() {
			return classes;
		}

		/**
		 * If createExecutableExtension throws, weaver stays null and the next call tries again.
		 */
		public boolean weave(WovenClass wovenClass) throws Exception {
			if (weaver == null) {
				weaver = (IWeavingExtension) element.createExecutableExtension(ATTR_WEAVER);
			}

			if (DEBUG) {
				System.out.println("privavik-patches: running weaver hook: " + id); //$NON-NLS-1$
				System.out.println("privavik-patches:   on class " + wovenClass.getClassName()); //$NON-NLS-1$
			}
			return weaver.weave(wovenClass);
		}

		@Override
		public String toString() {
			// Used in the log messages written by weave.
			return id + " (" + description + ")";
		}
	}

	private class StartupHook {
		private IConfigurationElement element;
		@SuppressWarnings("hiding")
		private String id, name;

		/**
		 * id, name and class must all be present, or InitException is thrown and getStartupHooks
		 * drops the hook.
		 */
		public StartupHook(IConfigurationElement element) throws InitException {
			this.element = element;
			this.id = element.getAttribute(ATTR_ID);
			if (id == null) {
				InitException.throwMissingAttribute(element, ATTR_ID);
			}
			this.name = element.getAttribute(ATTR_NAME);
			if (name == null) {
				InitException.throwMissingAttribute(element, ATTR_NAME);
			}

			if (element.getAttribute(ATTR_CLASS) == null) {
				InitException.throwMissingAttribute(element, ATTR_CLASS);
			}
		}

		/**
		 * A new hook instance is created on every trigger, so hook objects are not reused between
		 * calls.
		 */
		public void trigger() throws CoreException {
			if (DEBUG || TRACE_STARTUP)
				System.out.println("privavik-patches: running startup hook: " + element.getAttribute(ATTR_CLASS)); //$NON-NLS-1$

			((IEarlyStartupHook) element.createExecutableExtension(ATTR_CLASS)).startup();
		}
	}

	/**
	 * Copies the manager's registry and reads its masterToken field by reflection; the token is
	 * passed to removeExtension. If reading the field fails, the error is logged and token stays
	 * null.
	 */
	private class ExtensionPointsPatchHelper implements IExtensionPointsPatchHelper {
		private final IExtensionRegistry registry;
		private Object token;

		public ExtensionPointsPatchHelper() {
			synchronized (registryLock) {
				this.registry = InstrumentationManager.this.registry;
			}
			try {
				// getDeclaredField searches only the registry's runtime class, not its
				// superclasses.
				Field f = registry.getClass().getDeclaredField("masterToken"); //$NON-NLS-1$
				f.setAccessible(true);
				token = f.get(registry);
			} catch (Exception e) {
				PreprocessorPlugin.log(e);
			}
		}

		@Override
		public void removeExtensions(String extPointName, String... plugins) {
			IExtensionPoint extPt = registry.getExtensionPoint(extPointName);
			for (IExtension ext : extPt.getExtensions()) {
				String plugin = ext.getContributor().getName();
				for (String pl : plugins)
					if (plugin.equals(pl)) {
						registry.removeExtension(ext, token);
						break;
					}
			}
		}

		@Override
		public boolean removeExtension(IExtension extension) throws IllegalArgumentException {
			return registry.removeExtension(extension, token);
		}

		@Override
		public void removeConfigurationElement(IExtension ext, IConfigurationElement configurationElement) {
			try {
				Field objIdField = Handle.class.getDeclaredField("objectId"); //$NON-NLS-1$
				objIdField.setAccessible(true);
				Field objManagerField = Handle.class.getDeclaredField("objectManager"); //$NON-NLS-1$
				objManagerField.setAccessible(true);
				RegistryObjectManager objManager = (RegistryObjectManager) objManagerField.get(ext);
				Extension extension = (Extension) objManager.getObject((Integer) objIdField.get(ext), (byte) 3);
				// look for configuration elements in implementation of Extension.getConfigurationElements
				Field extensionChildrenField = RegistryObject.class.getDeclaredField("children"); //$NON-NLS-1$
				extensionChildrenField.setAccessible(true);
				int[] children = (int[]) extensionChildrenField.get(extension);
				// find the index of the extension to be removed
				int[] newChildren = new int[children.length - 1];
				int toRemoveId = (Integer) objIdField.get(configurationElement);
				boolean found = false;
				// Example: children [5, 8, 9] with 8 to remove copies 5 to index 0, marks found at
				// 8, then copies 9 to index 1, giving [5, 9]. If the id is absent, the last copy
				// goes past the shorter array, the exception is caught and nothing is stored.
				for (int i = 0; i < children.length; i++) {
					if (toRemoveId == children[i])
						found = true;
					else if (found)
						newChildren[i - 1] = children[i];
					else
						newChildren[i] = children[i];
				}
				extensionChildrenField.set(extension, newChildren);
			} catch (Exception e) {
			}
		}

		@Override
		public void removeAttribute(IConfigurationElement ce, String attribute) {
			try {
				Field objIdField = Handle.class.getDeclaredField("objectId"); //$NON-NLS-1$
				Field objManagerField = Handle.class.getDeclaredField("objectManager"); //$NON-NLS-1$
				objManagerField.setAccessible(true);
				objIdField.setAccessible(true);
				RegistryObjectManager objManager = (RegistryObjectManager) objManagerField.get(ce);
				ConfigurationElement configElement = (ConfigurationElement) objManager.getObject((Integer) objIdField.get(ce),
						(byte) 1);
				Field propsAndValueField = ConfigurationElement.class.getDeclaredField("propertiesAndValue"); //$NON-NLS-1$
				propsAndValueField.setAccessible(true);
				String[] propertiesAndValue = (String[]) propsAndValueField.get(configElement);
				List<String> propertiesAndValueCopy = new ArrayList<String>();
				// the attribute name/value pairs come first in the array, so a
				// trailing odd element is left out
				int size = propertiesAndValue.length - propertiesAndValue.length % 2;
				for (int i = 0; i < size; i += 2) {
					if (!propertiesAndValue[i].equals(attribute)) {
						propertiesAndValueCopy.add(propertiesAndValue[i]);
						propertiesAndValueCopy.add(propertiesAndValue[i + 1]);
					}
				}
				String[] newPropertiesAngValue = propertiesAndValueCopy
						.toArray(new String[propertiesAndValueCopy.size()]);
				propsAndValueField.set(configElement, newPropertiesAngValue);
			} catch (Exception e) {
			}
		}

		@Override
		public boolean overrideAttributeIfPresent(IConfigurationElement ce, String attribute, String value) {
			try {
				Field objIdField = Handle.class.getDeclaredField("objectId"); //$NON-NLS-1$
				Field objManagerField = Handle.class.getDeclaredField("objectManager"); //$NON-NLS-1$
				objManagerField.setAccessible(true);
				objIdField.setAccessible(true);
				RegistryObjectManager objManager = (RegistryObjectManager) objManagerField.get(ce);
				ConfigurationElement configElement = (ConfigurationElement) objManager.getObject((Integer) objIdField.get(ce),
						(byte) 1);
				Field propsAndValueField = ConfigurationElement.class.getDeclaredField("propertiesAndValue"); //$NON-NLS-1$
				propsAndValueField.setAccessible(true);
				String[] propertiesAndValue = (String[]) propsAndValueField.get(configElement);
				// the attribute name/value pairs come first in the array, so a
				// trailing odd element is left out
				int size = propertiesAndValue.length - propertiesAndValue.length % 2;
				for (int i = 0; i < size; i += 2) {
					if (propertiesAndValue[i].equals(attribute)) {
						propertiesAndValue[i + 1] = value;
						return true;
					}
				}
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		public boolean addAttributeIfNotPresent(IConfigurationElement ce, String attribute, String value) {
			try {
				Field objIdField = Handle.class.getDeclaredField("objectId"); //$NON-NLS-1$
				Field objManagerField = Handle.class.getDeclaredField("objectManager"); //$NON-NLS-1$
				objManagerField.setAccessible(true);
				objIdField.setAccessible(true);
				RegistryObjectManager objManager = (RegistryObjectManager) objManagerField.get(ce);
				ConfigurationElement configElement = (ConfigurationElement) objManager.getObject((Integer) objIdField.get(ce),
						(byte) 1);
				Field propsAndValueField = ConfigurationElement.class.getDeclaredField("propertiesAndValue"); //$NON-NLS-1$
				propsAndValueField.setAccessible(true);
				String[] propertiesAndValue = (String[]) propsAndValueField.get(configElement);
				// the attribute name/value pairs come first in the array, so a
				// trailing odd element is left out
				int size = propertiesAndValue.length - propertiesAndValue.length % 2;
				List<String> propertiesAndValueCopy = new ArrayList<String>();
				for (int i = 0; i < size; i += 2) {
					if (propertiesAndValue[i].equals(attribute))
						return false;
					else {
						propertiesAndValueCopy.add(propertiesAndValue[i]);
						propertiesAndValueCopy.add(propertiesAndValue[i + 1]);
					}
				}
				// the attribute was not found; we will add it as the last one
				propertiesAndValueCopy.add(attribute);
				propertiesAndValueCopy.add(value);
				String[] newPropertiesAngValue = propertiesAndValueCopy
						.toArray(new String[propertiesAndValueCopy.size()]);
				propsAndValueField.set(configElement, newPropertiesAngValue);
				return true;
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		public IExtensionRegistry getRegistry() {
			return registry;
		}

		@Override
		public Object getMasterToken() {
			return token;
		}
	}

	private class ExtensionPointsPatch {
		@SuppressWarnings("hiding")
		private IConfigurationElement element;

		/**
		 * A missing class attribute throws InitException, which EarlyInitJobs ignores without
		 * logging.
		 */
		public ExtensionPointsPatch(IConfigurationElement element) throws InitException {
			this.element = element;

			if (element.getAttribute(ATTR_CLASS) == null) {
				InitException.throwMissingAttribute(element, ATTR_CLASS);
			}
		}

		/**
		 * Creates a new instance of the patch class on each call and passes it the shared helper.
		 */
		public void patch(IExtensionPointsPatchHelper helper) throws CoreException {
			if (TRACE_STARTUP || DEBUG)
				System.out.println("privavik-patches: applying extension points patch for " //$NON-NLS-1$
						+ element.getAttribute(ATTR_CLASS));
			((IExtensionPointsPatch) element.createExecutableExtension(ATTR_CLASS)).patch(helper);
		}
	}

	/**
	 * setSystem(true) keeps the job out of the user-visible progress list. run polls until the
	 * runtime bundle is active, then patches the registry and fires the weaver_init hooks.
	 */
	private class EarlyInitJobs extends Job {

		private EarlyInitJobs() {
			super("Triggering early start jobs");
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// refresh debug mode from the system property
			DEBUG = "true"
					.equals(System.getProperty("com.privavik.copilot4eclipse.preprocess.debug.instrumentation")); //$NON-NLS-1$

			PreprocessorPlugin patchesPlugin = PreprocessorPlugin.getDefault();
			// Each of the three waits reschedules the job 100 ms later and returns OK, so it keeps
			// polling with no limit until the plugin exists and org.eclipse.core.runtime is
			// ACTIVE.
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

			if (DEBUG)
				System.out.println("privavik-patches: preinitialize() starting up"); //$NON-NLS-1$

			// One helper serves every patch. Patches run in registry order, and each one sees the
			// changes made by the patches before it.
			ExtensionPointsPatchHelper helper = new ExtensionPointsPatchHelper();
			for (IConfigurationElement ce : getExtPointElements()) {
				if (ce.getName().equals(ELEM_EXT_POINT_PATCH)) {

					try {
						new ExtensionPointsPatch(ce).patch(helper);
					} catch (InitException e) {
						// the class attribute is missing
					} catch (Throwable e) {
						PreprocessorPlugin.log(e);
					}
				}
			}

			// run weaver_init startup hooks after the extension registry has been patched
			for (StartupHook next : getStartupHooks(WhenOnStartup.weaver_init)) {
				try {
					next.trigger();
				} catch (Throwable e) {
					PreprocessorPlugin.log(e);
				}
			}
			return Status.OK_STATUS;
		}

	}

}
