/*
 * Patches classes of other bundles as the OSGi framework loads them, driven by declarations under
 * this plug-in's extensions extension point. A service listener waits for the extension registry
 * and the workspace service. Once the registry arrives, preinitialize installs the class loader
 * hook and schedules a background job that applies extensions-patch declarations and runs
 * weaver_init startup hooks. The first weave call after that maps class names to their weaving
 * extensions and runs on_first_weave hooks; later calls hand each loaded class to the enabled
 * extensions listed for it. Startup hooks marked workspace_selected run when the workspace service
 * registers, and are deferred until the registry is known if the workspace comes first.
 */
package com.privavik.eclipse.code.patches.internal;

import com.privavik.eclipse.code.patches.IEarlyStartupHook;
import com.privavik.eclipse.code.patches.IExtensionPointsPatch;
import com.privavik.eclipse.code.patches.IExtensionPointsPatchHelper;
import com.privavik.eclipse.code.patches.IWeavingExtension;
import com.privavik.eclipse.code.patches.InitException;
import com.privavik.eclipse.code.patches.PatchesPlugin;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;
import org.osgi.framework.hooks.weaving.WovenClass;

/**
 * The manager for injecting patches into Eclipse bundle code while it is being
 * loaded.
 */
public class InstrumentationManager {

	/**
	 * Set from a system property by the early init job; turns on console tracing of initialization
	 * and of each weaver run.
	 */
	public static boolean DEBUG = false;
	/**
	 * Adds console output for startup hooks, extension-point patches and classes skipped because
	 * weaving is not ready yet.
	 */
	public static boolean TRACE_STARTUP = false;

	/**
	 * Values of a startup hook's when attribute, matched with valueOf, so the attribute must equal
	 * a name exactly. weaver_init hooks run in the early init job, workspace_selected hooks when
	 * the workspace service registers, and on_first_weave hooks at the end of the first successful
	 * initialize.
	 */
	public enum WhenOnStartup {
		weaver_init, workspace_selected, on_first_weave
	}

	public static final String ENABLE_DARK_THEME = "enable.dark.theme";

	/**
	 * Element and attribute names read from the configuration elements of this plug-in's extension
	 * point.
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
	 * Created lazily under the class lock; the constructor adds a listener to the plug-in's bundle
	 * context, so the first call has to come after that context is available.
	 */
	private static InstrumentationManager instance;

	public static synchronized InstrumentationManager getInstance() {
		if (instance == null)
			instance = new InstrumentationManager();
		return instance;
	}

	private String os;
	/**
	 * Class name to the weaving extensions that declare it, in declaration order; filled by
	 * initialize and read by weave.
	 */
	private Map<String, List<WeavingExtension>> wovenClasses;
	/**
	 * Per thread, the names of classes whose weaving is under way, so a class loaded again while
	 * it is being woven is passed through untouched.
	 */
	private ThreadLocal<Set<String>> weavingStartedOn;
	private ServiceListener listener;
	private boolean preinitialized;
	private boolean initialized;
	/**
	 * Guards the registry reference, which is set on the service listener's thread and read from
	 * weaving and job threads.
	 */
	private Object registryLock;
	private IExtensionRegistry registry;
	/**
	 * Set when the workspace service registers before the registry; the registry handler then runs
	 * the workspace hooks and removes the listener.
	 */
	private boolean delayedWorkspaceInit;

	private InstrumentationManager() {
		this.os = System.getProperty("osgi.os");
		this.wovenClasses = new HashMap<String, List<WeavingExtension>>();
		this.weavingStartedOn = new ThreadLocal<Set<String>>();
		this.registryLock = new Object();
		// Reacts only to REGISTERED events and looks only at the first entry of the service's
		// objectClass array, so a service registered under several interfaces is recognized by its
		// first one alone.
		this.listener = new ServiceListener() {
			@Override
			public void serviceChanged(ServiceEvent event) {
				if (event.getType() == ServiceEvent.REGISTERED) {
					Object objectClazz = event.getServiceReference()
							.getProperty(Constants.OBJECTCLASS);
					if (objectClazz instanceof String[]) {
						String[] values = (String[]) objectClazz;
						if (values != null && values.length > 0) {
							String clazz = values[0];
							if (IExtensionRegistry.class.getName().equals(
									clazz)) {
								serviceExtensionRegistryStarted(event);
							}
							// The listener is removed once the workspace appears, unless the
							// registry has not been seen yet; then it is removed once the registry
							// arrives.
							if ("org.eclipse.core.resources.IWorkspace".equals(clazz)) {
								serviceWorkspaceStarted();
								if (!InstrumentationManager.this.delayedWorkspaceInit)
									PatchesPlugin.getContext()
											.removeServiceListener(
													InstrumentationManager.this.listener);
							}
						}
					}
				}
			}
		};
		PatchesPlugin.getContext().addServiceListener(this.listener);
	}

	/**
	 * Stores the registry service and preinitializes. If the workspace had appeared earlier, the
	 * deferred workspace hooks run now and the listener, no longer needed, is removed.
	 */
	protected void serviceExtensionRegistryStarted(ServiceEvent event) {
		synchronized (this.registryLock) {
			this.registry = (IExtensionRegistry) PatchesPlugin.getContext()
					.getService(event.getServiceReference());
		}
		preinitialize();
		if (this.delayedWorkspaceInit) {
			serviceWorkspaceStarted();
			this.delayedWorkspaceInit = false;
			PatchesPlugin.getContext().removeServiceListener(this.listener);
		}
	}

	/**
	 * Running the workspace_selected hooks needs the registry to read them; without it only the
	 * flag is set, so serviceExtensionRegistryStarted calls this again once the registry is
	 * stored.
	 */
	protected void serviceWorkspaceStarted() {
		if (this.registry != null) {
			for (StartupHook next : getStartupHooks(WhenOnStartup.workspace_selected)) {
				try {
					next.trigger();
				} catch (Throwable e) {
					PatchesPlugin.log(e);
				}
			}
		} else {
			this.delayedWorkspaceInit = true;
		}
	}

	/**
	 * Runs once: installs the class loader hook with the registry and schedules EarlyInitJobs.
	 * Until the flag is set, initialize returns false and weave lets classes through unpatched.
	 */
	private synchronized void preinitialize() {
		if (this.preinitialized)
			return;
		InstrumentationClassLoaderHook.initialize(this.registry);
		EarlyInitJobs earlyInitJobs = new EarlyInitJobs();
		earlyInitJobs.schedule();
		this.preinitialized = true;
	}

	/**
	 * Returns false while preinitialize has not run. The first call after that builds wovenClasses
	 * and fires on_first_weave hooks; other threads wait on the lock until this is done. The flag
	 * is set before the work, so a nested call on the same thread returns true at once instead of
	 * repeating it.
	 */
	private synchronized boolean initialize() {
		if (this.initialized)
			return true;
		if (!this.preinitialized)
			return false;
		this.initialized = true;
		if (DEBUG)
			System.out
					.println("privavik-patches: initialize() starting up");
		for (IConfigurationElement ce : getExtPointElements()) {
			if (ce.getName().equals(ELEM_CLASS_WEAVER)) {
				// Without a bundle-version attribute no check is made. With one, the weaver is
				// skipped if the bundle is not installed or its version is outside the range, e.g.
				// "[3.0,4.0)" rejects 4.1. If the lookup or parsing throws, the exception is
				// logged and the weaver is skipped.
				String versionRange = ce.getAttribute(ATTR_BUNDLE_VERSION);
				if (versionRange != null) {
					try {
						Bundle bundle = PatchesPlugin.getDefault().getBundle(
								ce.getAttribute(ATTR_BUNDLE));
						if (bundle == null)
							continue;
						Version runningVersion = bundle.getVersion();
						VersionRange range = new VersionRange(versionRange);
						if (!range.includes(runningVersion))
							continue;
					} catch (Exception ex) {
						PatchesPlugin.log(ex);
						continue;
					}
				}

				// An extension naming several classes is added to each class's list; a class named
				// twice in one declaration is added only once, because the names are gathered in a
				// set.
				try {
					WeavingExtension ext = new WeavingExtension(ce);
					for (String wc : ext.getWovenClasses()) {
						List<WeavingExtension> classExtensions = this.wovenClasses
								.get(wc);
						if (classExtensions == null) {
							classExtensions = new ArrayList<InstrumentationManager.WeavingExtension>();
							this.wovenClasses.put(wc, classExtensions);
						}
						classExtensions.add(ext);
					}
				} catch (InitException ex) {
					// skipped: other OS or incomplete declaration
				} catch (Throwable e) {
					PatchesPlugin.log(e);
				}
			}
		}
		// These hooks run inside the synchronized initialize, on whichever thread first weaves an
		// eligible class after preinitialization.
		for (StartupHook next : getStartupHooks(WhenOnStartup.on_first_weave)) {
			try {
				next.trigger();
			} catch (Throwable e) {
				PatchesPlugin.log(e);
			}
		}
		return true;
	}

	/**
	 * Expects the registry to be set; the shown callers reach this only after the registry service
	 * has been stored.
	 */
	protected IConfigurationElement[] getExtPointElements() {
		IExtensionPoint extensionPoint;
		synchronized (this.registryLock) {
			extensionPoint = this.registry.getExtensionPoint(
					"com.privavik.eclipse.code.patches", EXT_EXTENSIONS);
		}
		return extensionPoint.getConfigurationElements();
	}

	/**
	 * Collects, in registry order, the startup-hook elements whose when attribute names the given
	 * phase. InitException is dropped without a log entry; other exceptions, such as valueOf
	 * rejecting an unknown when value, are logged and that element is skipped.
	 */
	protected List<StartupHook> getStartupHooks(WhenOnStartup when) {
		List<StartupHook> result = new ArrayList<InstrumentationManager.StartupHook>();
		for (IConfigurationElement el : getExtPointElements()) {
			if (el.getName().equals(ELEM_STARTUP_HOOK)) {
				try {
					String whenTxt = el.getAttribute(ATTR_WHEN);
					if (whenTxt == null)
						InitException.throwMissingAttribute(el, ATTR_WHEN);
					if (when == WhenOnStartup.valueOf(whenTxt)) {
						result.add(new StartupHook(el));
					}
				} catch (InitException e) {
				} catch (Exception ex) {
					PatchesPlugin.log(ex);
				}
			}
		}
		return result;
	}

	/**
	 * Skips a class already being woven on this thread, most core and framework classes, and
	 * everything loaded before initialization succeeds. Otherwise it hands the class to each
	 * enabled extension registered for its name. An extension that throws is disabled for all
	 * later classes, while one that returns false only logs a warning.
	 */
	public void weave(WovenClass wovenClass) {
		String className = wovenClass.getClassName();
		Set<String> workingOn = this.weavingStartedOn.get();
		if (workingOn == null) {
			workingOn = new HashSet<String>();
			this.weavingStartedOn.set(workingOn);
		}
		if (workingOn.contains(className))
			return; // prevent weaving this class again as part of the weaving
					// process

		workingOn.add(className);
		try {
			// Classes under org.eclipse.core. are left alone except the four named ones. For
			// example, org.eclipse.core.runtime.Platform returns here, while
			// org.eclipse.core.internal.runtime.DataArea goes on.
			if (className.startsWith("org.eclipse.core.") //$NON-NLS-1$
					&& !className
							.equals("org.eclipse.core.internal.events.BuildManager") //$NON-NLS-1$
					&& !className
							.equals("org.eclipse.core.internal.resources.ProjectDescription") //$NON-NLS-1$
					&& !className
							.equals("org.eclipse.core.internal.resources.ModelObjectWriter") //$NON-NLS-1$
					&& !className
							.equals("org.eclipse.core.internal.runtime.DataArea")) //$NON-NLS-1$
				return;
	
			// Framework, OSGi and this plug-in's own classes are never passed to any extension.
			if (className.startsWith("org.eclipse.equinox.") //$NON-NLS-1$
					|| className.startsWith("org.apache.felix.") //$NON-NLS-1$
					|| className.startsWith("org.osgi.") //$NON-NLS-1$
					|| className.startsWith("com.privavik.eclipse.code.patches") //$NON-NLS-1$
					)
				return;
	
			// Classes loaded before preinitialize are not queued; they are defined unpatched.
			if (!initialize()) {
				if (TRACE_STARTUP)
					System.out.println("privavik-patches: not ready to weave yet, class "+className); //$NON-NLS-1$
				return;
			}
	
			List<WeavingExtension> classExtensions = this.wovenClasses
					.get(className);
			if (classExtensions != null) {
				// ext.enabled is read on every call, so once an extension is disabled it is
				// skipped for this and all later classes.
				for (int i = 0; i < classExtensions.size(); i++) {
					WeavingExtension ext = classExtensions.get(i);
					if (ext.enabled) {
						try {
							if (!ext.weave(wovenClass)) {
								PatchesPlugin
										.log(MessageFormat
												.format("Patches instrumentation extension {0} has not weaved class {1}.",
														ext.toString(),
														className),
												IStatus.WARNING);
							}
						} catch (Throwable t) {
							ext.enabled = false;
							PatchesPlugin
									.log("Patches instrumentation extension {0} has failed to weave class {1}. Extension will be disabled. Error: {2}", //$NON-NLS-1$
											t,
											ext.toString(),
											wovenClass.getClassName(),
											t.getMessage());
						}
					}
				}
			}
		} finally {
			// Removing the name in finally, even after an exception, lets the same name be woven
			// again in a later call on this thread.
			workingOn.remove(className);
		}
	}

	/**
	 * Loads weaverClass from the named bundle and applies it. A missing bundle returns quietly,
	 * and any exception from loading, instantiating or weaving is logged.
	 */
	private void runWeaver(WovenClass wovenClass, String bundleID,
			String weaverClass) {
		Bundle bundle = PatchesPlugin.getDefault().getBundle(bundleID);
		if (bundle == null)
			return;

		try {
			IWeavingExtension weaver = (IWeavingExtension) bundle.loadClass(
					weaverClass).newInstance();
			if (DEBUG)
				System.out
						.println("privavik-patches: running weaver hook: " + weaverClass); //$NON-NLS-1$
			if (DEBUG)
				System.out
						.println("privavik-patches:   on class " + wovenClass.getClassName()); //$NON-NLS-1$
			weaver.weave(wovenClass);
		} catch (Exception e) {
			PatchesPlugin.log(e);
		}
	}

	/**
	 * One class-weaver declaration: the class names it targets and a weaver created on first use.
	 */
	private class WeavingExtension {
		private IConfigurationElement element;
		private String id;
		private String description;
		/**
		 * Cleared by the manager's weave when the weaver throws; nothing sets it back to true.
		 */
		private boolean enabled;
		private IWeavingExtension weaver;
		private Set<String> classes;

		/**
		 * Throws InitException when the os attribute differs from the osgi.os property, for
		 * example os="win32" on a Linux install. A missing enabled attribute means enabled; any
		 * value other than true, ignoring case, disables it. Without a weaver attribute the class
		 * set stays empty, so the extension is never listed for any class. woven-class children
		 * without a name are ignored.
		 */
		public WeavingExtension(IConfigurationElement element)
				throws InitException {
			String osVal = element.getAttribute(ATTR_OS);
			if (osVal != null && !osVal.equals(InstrumentationManager.this.os))
				throw new InitException();
			this.element = element;
			this.id = element.getAttribute(ATTR_ID);
			if (this.id == null)
				InitException.throwMissingAttribute(element, ATTR_ID);
			this.description = element.getAttribute(ATTR_DESCRIPTION);
			if (this.description == null)
				this.description = ""; //$NON-NLS-1$
			String enabled = element.getAttribute(ATTR_ENABLED);
			this.enabled = (enabled == null || Boolean.parseBoolean(enabled));
			if (element.getAttribute(ATTR_WEAVER) != null) {
				this.classes = new HashSet<String>();
				for (IConfigurationElement el : element.getChildren()) {
					if (el.getName().equals(ELEM_WOVEN_CLASS)) {
						String clsName = el.getAttribute(ATTR_NAME);
						if (clsName != null)
							this.classes.add(clsName);
					}
				}
			} else {
				this.classes = Collections.emptySet();
			}
		}

		public Set<String> getWovenClasses() {
			return this.classes;
		}

		/**
		 * Creates the weaver through the registry on the first call and reuses it afterwards;
		 * returns the weaver's own result.
		 */
		public boolean weave(WovenClass wovenClass) throws Exception {
			if (this.weaver == null) {
				this.weaver = (IWeavingExtension) element
						.createExecutableExtension(ATTR_WEAVER);
			}

			if (DEBUG)
				System.out
						.println("privavik-patches: running weaver hook: " + this.id); //$NON-NLS-1$
			if (DEBUG)
				System.out
						.println("privavik-patches:   on class " + wovenClass.getClassName()); //$NON-NLS-1$
			return this.weaver.weave(wovenClass);
		}

		@Override
		public String toString() {
			return this.id + " (" + this.description + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * A startup-hook declaration whose id, name and class attributes are checked up front.
	 */
	private class StartupHook {
		private IConfigurationElement element;
		private String id;
		private String name;

		public StartupHook(IConfigurationElement element) throws InitException {
			this.element = element;
			this.id = element.getAttribute(ATTR_ID);
			if (this.id == null)
				InitException.throwMissingAttribute(element, ATTR_ID);
			this.name = element.getAttribute(ATTR_NAME);
			if (this.name == null)
				InitException.throwMissingAttribute(element, ATTR_NAME);
			if (element.getAttribute(ATTR_CLASS) == null)
				InitException.throwMissingAttribute(element, ATTR_CLASS);
		}

		/**
		 * Creates a new instance of the class attribute through the registry on every call and
		 * calls startup; exceptions go to the caller, which logs them.
		 */
		public void trigger() throws CoreException {
			if (DEBUG || TRACE_STARTUP)
				System.out
						.println("privavik-patches: running startup hook: "+this.element.getAttribute(ATTR_CLASS)); //$NON-NLS-1$
			IEarlyStartupHook el = (IEarlyStartupHook) this.element
					.createExecutableExtension(ATTR_CLASS);
			el.startup();
		}
	}

	/**
	 * Helper handed to extension-point patches. It reads the registry's masterToken field by
	 * reflection, because removing an extension requires that token. If the field cannot be read,
	 * the failure is logged and the token stays null.
	 */
	private class ExtensionPointsPatchHelper implements
			IExtensionPointsPatchHelper {

		private final IExtensionRegistry registry;
		private Object token;

		public ExtensionPointsPatchHelper() {
			synchronized (InstrumentationManager.this.registryLock) {
				this.registry = InstrumentationManager.this.registry;
			}
			try {
				Field f = this.registry.getClass().getDeclaredField(
						"masterToken"); //$NON-NLS-1$
				f.setAccessible(true);
				this.token = f.get(this.registry);
			} catch (Exception e) {
				PatchesPlugin.log(e);
			}
		}

		@Override
		public void removeExtensions(String extPointName, String... plugins) {
			IExtensionPoint extPt = this.registry
					.getExtensionPoint(extPointName);
			main: for (IExtension ext : extPt.getExtensions()) {
				String plugin = ext.getContributor().getName();
				for (String pluginName : plugins) {
					if (plugin.equals(pluginName)) {
						this.registry.removeExtension(ext, this.token);
						continue main;
					}
				}
			}
		}

		@Override
		public boolean removeExtension(IExtension extension)
				throws IllegalArgumentException {
			return this.registry.removeExtension(extension, this.token);
		}

		@Override
		public IExtensionRegistry getRegistry() {
			return this.registry;
		}

		@Override
		public Object getMasterToken() {
			return this.token;
		}

	}

	/**
	 * An extensions-patch declaration; the class attribute is checked at construction and
	 * instantiated on each patch call.
	 */
	private class ExtensionPointsPatch {

		private IConfigurationElement element;

		public ExtensionPointsPatch(IConfigurationElement element)
				throws InitException {
			this.element = element;
			if (element.getAttribute(ATTR_CLASS) == null)
				InitException.throwMissingAttribute(element, ATTR_CLASS);
		}

		public void patch(IExtensionPointsPatchHelper helper)
				throws CoreException {
			if (TRACE_STARTUP || DEBUG)
				System.out
						.println("privavik-patches: applying extension points patch for "+this.element.getAttribute(ATTR_CLASS)); //$NON-NLS-1$
			IExtensionPointsPatch el = (IExtensionPointsPatch) this.element
					.createExecutableExtension(ATTR_CLASS);
			el.patch(helper);

		}

	}

	/**
	 * System job scheduled by preinitialize that waits for the platform and then does the
	 * pre-weaving work.
	 */
	private class EarlyInitJobs extends Job {

		private EarlyInitJobs() {
			super("Triggering early start jobs");
			setSystem(true);
		}

		/**
		 * Reschedules itself every 100 ms, returning OK each time, until the plug-in instance
		 * exists and the core runtime bundle is active. It then reads the debug property, applies
		 * every extensions-patch declaration with one shared helper, and finally runs the
		 * weaver_init hooks, so those hooks see the patched registry.
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			PatchesPlugin patchesPlugin = PatchesPlugin.getDefault();
			if (patchesPlugin == null) {
				schedule(100);
				return Status.OK_STATUS;
			}

			Bundle bundle = PatchesPlugin.getDefault().getBundle(
					"org.eclipse.core.runtime");
			if (bundle == null) {
				schedule(100);
				return Status.OK_STATUS;
			}
			if (bundle.getState() != Bundle.ACTIVE) {
				schedule(100);
				return Status.OK_STATUS;
			}

			DEBUG = "true".equals(System
					.getProperty("com.privavik.eclipse.code.patches.debug.instrumentation"));
			if (DEBUG)
				System.out
						.println("privavik-patches: preinitialize() starting up"); //$NON-NLS-1$
			ExtensionPointsPatchHelper helper = new ExtensionPointsPatchHelper();
			for (IConfigurationElement ce : getExtPointElements()) {
				if (ce.getName().equals(ELEM_EXT_POINT_PATCH)) {
					// A declaration without a class attribute is skipped without a log entry; any
					// other failure is logged and the next declaration is tried.
					try {
						new ExtensionPointsPatch(ce).patch(helper);
					} catch (InitException e) {
					} catch (Throwable e) {
						PatchesPlugin.log(e);
					}
				}
			}
			// A failing hook is logged and the remaining hooks still run.
			for (StartupHook next : getStartupHooks(WhenOnStartup.weaver_init)) {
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
