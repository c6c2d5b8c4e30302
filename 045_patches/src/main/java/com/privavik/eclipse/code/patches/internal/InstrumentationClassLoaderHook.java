/*
 * Adds an Equinox class-loader hook that can define a bundle's class from substitute bytes before
 * the bundle's own class loader looks it up. The constructor reads this plugin's "extensions"
 * extension point into two tables. The first holds single class replacements keyed by class name,
 * filtered by OS, architecture and target bundle version. The second holds replacement roots keyed
 * by bundle symbolic name, each serving any class under its configured name prefixes. preFindClass
 * checks the class-name table, then the root for the requesting bundle, reads the bytes and
 * defines the class through that bundle's loader. A shared set records names already handled so
 * they are not attempted again.
 */
package com.privavik.eclipse.code.patches.internal;

import com.privavik.eclipse.code.patches.IClassReplacementRootLoader;
import com.privavik.eclipse.code.patches.InitException;
import com.privavik.eclipse.code.patches.PatchesPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.osgi.internal.framework.BundleContextImpl;
import org.eclipse.osgi.internal.framework.EquinoxContainer;
import org.eclipse.osgi.internal.hookregistry.ClassLoaderHook;
import org.eclipse.osgi.internal.hookregistry.HookRegistry;
import org.eclipse.osgi.internal.loader.ModuleClassLoader;
import org.eclipse.osgi.internal.loader.classpath.ClasspathEntry;
import org.eclipse.osgi.internal.loader.classpath.ClasspathManager;
import org.eclipse.osgi.storage.BundleInfo;
import org.eclipse.osgi.storage.bundlefile.BundleFile;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;

/**
 * Returning null from the hook methods lets the framework continue its normal lookup, so every
 * path that does not replace a class ends in null.
 */
public class InstrumentationClassLoaderHook extends ClassLoaderHook {

	private static final String OSGI_ARCH = "osgi.arch"; //$NON-NLS-1$
	private static final String OSGI_OS = "osgi.os"; //$NON-NLS-1$

	private static final String EXT_EXTENSIONS = "extensions"; //$NON-NLS-1$
	
	private static final String ELEM_CLASS_REPLACEMENT = "class-replacement"; //$NON-NLS-1$
	private static final String ELEM_CLASS_REPLACEMENT_ROOT = "class-replacement-root"; //$NON-NLS-1$
	private static final String ELEM_INJECTED_CLASS = "injected-class"; //$NON-NLS-1$
	private static final String ELEM_CLASS_NAME_PREFIX = "class-name-prefix"; //$NON-NLS-1$
	
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_OS = "os"; //$NON-NLS-1$
	private static final String ATTR_ARCH = "arch"; //$NON-NLS-1$
	private static final String ATTR_PATH = "path"; //$NON-NLS-1$
	private static final String ATTR_BUNDLE = "bundle"; //$NON-NLS-1$
	private static final String ATTR_LOADER = "loader"; //$NON-NLS-1$
	private static final String ATTR_PREFIX = "prefix"; //$NON-NLS-1$
	private static final String ATTR_BUNDLE_VERSION = "bundle-version"; //$NON-NLS-1$
	
	/**
	 * Keyed by fully qualified class name, so a later entry for the same name overwrites an
	 * earlier one.
	 */
	private Map<String, ReplacementClass> toReplace = new HashMap<String, ReplacementClass>();
	/**
	 * Keyed by the symbolic name of the bundle whose classes are served, which allows one root per
	 * bundle.
	 */
	private Map<String, ClassReplacementRoot> rootsToReplace = new HashMap<String, ClassReplacementRoot>();
	/**
	 * Names whose replacement stream was opened, whether or not defining the class then succeeded;
	 * every read and write synchronizes on the set itself.
	 */
	private Set<String> patched = new HashSet<String>();

	/**
	 * The registry's hook list is read-only, so a copy with this hook appended is written back
	 * into its private field by reflection; if that fails the error is logged and no hook is
	 * installed. PatchesPlugin's context must already be a BundleContextImpl.
	 */
	public static void initialize(IExtensionRegistry extensionRegistry) {
		EquinoxContainer container = ((BundleContextImpl) PatchesPlugin.getContext())
				.getContainer();
		HookRegistry registry = container.getConfiguration().getHookRegistry();
		List<ClassLoaderHook> hooks = new ArrayList<ClassLoaderHook>(
				registry.getClassLoaderHooks());
		hooks.add(new InstrumentationClassLoaderHook(extensionRegistry));
		hooks = Collections.unmodifiableList(hooks);

		try {
			Field hooksField = registry.getClass().getDeclaredField(
					"classLoaderHooksRO"); //$NON-NLS-1$
			hooksField.setAccessible(true);
			hooksField.set(registry, hooks);
		} catch (Exception e) {
			PatchesPlugin.log(e);
		}
	}

	InstrumentationClassLoaderHook(IExtensionRegistry extensionRegistry) {
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(
				"com.privavik.eclipse.code.patches", EXT_EXTENSIONS); //$NON-NLS-1$
		IConfigurationElement[] elements = extensionPoint
				.getConfigurationElements();
		// An element without an os or arch attribute applies everywhere; one whose value differs
		// from the running osgi.os or osgi.arch property is skipped.
		String thisOS = System.getProperty(OSGI_OS);
		String thisArch = System.getProperty(OSGI_ARCH);
		for (IConfigurationElement ce : elements) {
			if (ce.getName().equals(ELEM_CLASS_REPLACEMENT)) {
				String os = ce.getAttribute(ATTR_OS);
				if (os != null && !os.equals(thisOS)) {
					// does not apply to this OS
					continue;
				}
				String arch = ce.getAttribute(ATTR_ARCH);
				if (arch != null && !arch.equals(thisArch)) {
					// does not apply to this ARCH
					continue;
				}

				for (IConfigurationElement el : ce
						.getChildren(ELEM_INJECTED_CLASS)) {
					String versionRange = el
							.getAttribute(ATTR_BUNDLE_VERSION);
					// A version range that excludes the running bundle skips the entry. A missing
					// target bundle also skips it, and any exception here is logged and skips the
					// entry as well.
					if (versionRange != null) {
						// The range is checked against the bundle named by the "bundle" attribute,
						// the one being patched; for example "[1.0,2.0)" includes a running 1.5.0
						// but not 2.0.0.
						try {
							VersionRange range = new VersionRange(versionRange);
							Bundle bundle = PatchesPlugin.getDefault().getBundle(el.getAttribute(ATTR_BUNDLE));
							if (bundle == null)
								continue;
							Version runningVersion = bundle.getVersion();
							if (!range.includes(runningVersion)) {
								// does not apply to this VERSION
								continue;
							}
						} catch (Exception e) {
							PatchesPlugin.log(e);
							continue;
						}
					}
					// An entry whose ReplacementClass constructor throws InitException is dropped
					// without logging here.
					try {
						ReplacementClass replacement = new ReplacementClass(el);
						toReplace.put(replacement.clsName, replacement);
					} catch (InitException e) {
					}
				}
			} else if (ce.getName().equals(ELEM_CLASS_REPLACEMENT_ROOT)) {
				try {
					ClassReplacementRoot replacementRoot = new ClassReplacementRoot(
							ce);
					// put returns the previous root for the same bundle, so a duplicate is logged
					// and the later one is kept.
					if (rootsToReplace.put(replacementRoot.getSourceBundle(), replacementRoot) != null)
						PatchesPlugin.log("Only one class replacement root per bundle is allowed. Conflict for bundle: " + replacementRoot.getSourceBundle());
				} catch (InitException e) {
				} catch (CoreException e) {
					PatchesPlugin.log(e);
				}
			}
		}
	}
	
	public void preFindLocalClass(String name, ClasspathManager manager) throws ClassNotFoundException {
		// Delegates to preFindClass with the manager's class loader, so both entry points share
		// the same tables and the patched set.
		preFindClass(name, manager.getClassLoader());
	}
	
	@Override
	public Class<?> preFindClass(String name, ModuleClassLoader classLoader)
			throws ClassNotFoundException {	
		synchronized (patched) {
			if (patched.contains(name)) {
				return null;
			}
		}
		
		// Classes from these packages always load normally and are never looked up in either
		// table.
		if (
			name.startsWith("com.privavik.eclipse.code.patches.") ||
			name.startsWith("org.eclipse.osgi.") ||
			name.startsWith("org.eclipse.equinox.") ||
			name.startsWith("org.eclipse.core.") ||
			name.startsWith("org.osgi.") ||
			name.startsWith("org.apache.felix.")
		) {
			return null;
		}
		
		IClassReplacement replacement = toReplace.get(name);
		Bundle bundle = classLoader.getBundle();
		String id = bundle.getSymbolicName();
		// A class-name entry counts only for the bundle it names; for example an entry for a.B
		// with bundle x, requested by bundle y's loader, falls through to y's root.
		if (replacement != null && !replacement.getSourceBundle().equals(id)) {
			// current bundle does not match source bundle
			replacement = null;
		}
		
		if (replacement == null) {
			// check replacement roots
			ClassReplacementRoot root = rootsToReplace.get(id);
			if (root == null || !root.supportsClass(name)) 
				return null;
			replacement = root;
		}
		
		try {
			InputStream is = replacement.getStream(name);
			// A null stream means no replacement; the name is not recorded, so a later request
			// tries again.
			if (is == null)
				return null;
			try {
				
				if (InstrumentationManager.DEBUG)
					System.out.println("code-patches: replacing contents of " + name);
				
				try {
					byte[] clsContents = IOUtils.toByteArray(is);
					// define the class through a classpath entry backed by the bundle root
					BundleInfo.Generation gen = classLoader
							.getClasspathManager().getGeneration();
					BundleFile bf = gen.getBundleInfo()
							.getStorage().createNestedBundleFile("/",
									gen.getBundleFile(), gen);
					ClasspathEntry entry = new ClasspathEntry(bf, gen.getDomain(), gen);
					ModuleClassLoader.DefineClassResult res = classLoader.defineClass(name, clsContents,
							entry);
					
					return res.clazz;
					
				} finally {
					IOUtils.closeQuietly(is);
				}
			} finally {
				// Runs even when reading or defining throws, so a name that failed is recorded and
				// not attempted again.
				synchronized (patched) {
					patched.add(name);
				}
			}
		} catch (Exception e) {
			PatchesPlugin.log(e);
			return null;
		}
	}
	
	/**
	 * Common source of replacement bytes and of the symbolic name of the bundle they apply to.
	 */
	private interface IClassReplacement {
		InputStream getStream(String className) throws IOException;
		String getSourceBundle();
	}

	/**
	 * Built from one injected-class element: the bytes come from the path entry in the bundle that
	 * contributed the element, and apply only to the bundle named by the bundle attribute.
	 */
	private class ReplacementClass implements IClassReplacement {
		String clsName;
		String bundleReplace;
		String bundleSource;
		String pathName;

		public ReplacementClass(IConfigurationElement ce) throws InitException {
			clsName = ce.getAttribute(ATTR_NAME);
			if (clsName == null) {
				InitException.throwMissingAttribute(ce, ATTR_NAME);
			}
			pathName = ce.getAttribute(ATTR_PATH);
			if (pathName == null) {
				InitException.throwMissingAttribute(ce, ATTR_PATH);
			}
			bundleReplace = ce.getNamespaceIdentifier();
			if (bundleReplace == null) {
				PatchesPlugin.log("Namespace identifier is null for element {0}", new String[] { ce.getName() });
				throw new InitException();
			}
			bundleSource = ce.getAttribute(ATTR_BUNDLE);
			if (bundleSource == null) {
				InitException.throwMissingAttribute(ce, ATTR_BUNDLE);
			}
		}

		/**
		 * The className argument is ignored because each instance serves one class. The
		 * contributing bundle is resolved by name on each call, and a missing bundle or path
		 * raises an IOException that preFindClass logs.
		 */
		public InputStream getStream(String className) throws IOException {
			Bundle bundleReplace = PatchesPlugin.getDefault().getBundle(this.bundleReplace);
			if (bundleReplace == null)
				throw new IOException("Path " + pathName + " not found in bundle " + this.bundleReplace + ". Error while patching " + clsName);
			
			URL url = bundleReplace.getEntry(pathName);
			if (url != null) 
				return url.openStream();
			
			throw new IOException("Path " + pathName + " not found in bundle " + this.bundleReplace + ". Error while patching " + clsName);
		}
		
		public String getSourceBundle() {
			return bundleSource;
		}
	}
	
	/**
	 * Serves every class whose name starts with one of its prefixes, with the bytes supplied by
	 * the loader object created from the loader attribute.
	 */
	private class ClassReplacementRoot implements IClassReplacement {
		String sourceBundle;
		IClassReplacementRootLoader loader;
		List<String> prefixes = new ArrayList<String>();

		public ClassReplacementRoot(IConfigurationElement ce) throws InitException, CoreException {
			if (ce.getAttribute(ATTR_LOADER) == null) {
				InitException.throwMissingAttribute(ce, ATTR_LOADER);
			}
			// The loader is instantiated before the other attributes are checked.
			loader = (IClassReplacementRootLoader) ce.createExecutableExtension(ATTR_LOADER);
			sourceBundle = ce.getAttribute(ATTR_BUNDLE);
			if (sourceBundle == null) {
				InitException.throwMissingAttribute(ce, ATTR_BUNDLE);
			}
			IConfigurationElement[] prefixes = ce.getChildren(ELEM_CLASS_NAME_PREFIX);
			if (prefixes == null || prefixes.length == 0) {
				InitException.throwMissingChildElement(ce, ELEM_CLASS_NAME_PREFIX);
			}
			for (IConfigurationElement el: prefixes) {
				String prefix = el.getAttribute(ATTR_PREFIX);
				if (prefix == null) {
					InitException.throwMissingAttribute(el, ATTR_PREFIX);
				}
				this.prefixes.add(prefix);
			}
		}
		
		/**
		 * Plain string prefix test in list order; for example prefix "a.b." matches "a.b.C" but
		 * not "a.bc.D", so prefixes need their trailing dot to limit matching to one package.
		 */
		public boolean supportsClass(String name) {
			for (String prefix: prefixes) {
				if (name.startsWith(prefix))
					return true;
			}
			return false;
		}

		/**
		 * Whatever the loader returns is passed on; preFindClass treats null as no replacement.
		 */
		public InputStream getStream(String className) {
			return loader.getInputStream(className);
		}
		
		public String getSourceBundle() {
			return sourceBundle;
		}
	};
}
