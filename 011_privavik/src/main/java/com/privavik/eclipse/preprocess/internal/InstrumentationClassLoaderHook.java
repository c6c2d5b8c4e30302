/*
 * Installs a class loader hook into the running Equinox framework that swaps in replacement
 * bytecode for configured classes when a bundle's class loader looks them up. The constructor
 * reads the "extensions" extension point once and builds two lookups: exact replacements keyed by
 * class name, and per-bundle replacement roots that match class names by prefix. preFindClass
 * checks these lookups on each lookup, reads the replacement bytes, and defines the class directly
 * in the requesting bundle's loader. A shared, synchronized set records each name that was
 * attempted, so each class is replaced at most once. initialize must run once PreprocessorPlugin
 * has a context, because it reaches the hook registry through that context.
 */
package com.privavik.eclipse.preprocess.internal;

import com.privavik.copilot4eclipse.preprocess.IClassReplacementRootLoader;
import com.privavik.copilot4eclipse.preprocess.InitException;
import com.privavik.copilot4eclipse.preprocess.PreprocessorPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
 * This ClassLoaderHook registers itself with the framework's class loader hooks in order to
 * replace the contents of configured classes with the versions supplied by extensions.
 */
public class InstrumentationClassLoaderHook extends ClassLoaderHook {

    private static final String OSGI_ARCH = "osgi.arch";
    private static final String OSGI_OS = "osgi.os";

    private static final String EXT_EXTENSIONS = "extensions";

    private static final String ELEM_CLASS_REPLACEMENT = "class-replacement";
    private static final String ELEM_CLASS_REPLACEMENT_ROOT = "class-replacement-root";
    private static final String ELEM_INJECTED_CLASS = "injected-class";
    private static final String ELEM_CLASS_NAME_PREFIX = "class-name-prefix";

    private static final String ATTR_NAME = "name";
    private static final String ATTR_OS = "os";
    private static final String ATTR_ARCH = "arch";
    private static final String ATTR_PATH = "path";
    private static final String ATTR_BUNDLE = "bundle";
    private static final String ATTR_LOADER = "loader";
    private static final String ATTR_PREFIX = "prefix";
    private static final String ATTR_BUNDLE_VERSION = "bundle-version";

    /**
     * Filled only by the constructor and read afterwards, so these maps are not synchronized,
     * unlike patched.
     */
    private Map<String, ReplacementClass> toReplace = new HashMap<String, ReplacementClass>();
    private Map<String, ClassReplacementRoot> rootsToReplace = new HashMap<String, ClassReplacementRoot>();

    /**
     * Holds every class name whose replacement was attempted, whether it succeeded or not, and is
     * guarded by its own monitor because class loading can run on many threads.
     */
    private Set<String> patched = new HashSet<String>();

    public static void initialize(IExtensionRegistry extensionRegistry) {
        BundleContextImpl bc = (BundleContextImpl) PreprocessorPlugin.getContext();
        EquinoxContainer container = bc.getContainer();
        HookRegistry registry = container.getConfiguration().getHookRegistry();

        // The registry's list is copied and the hook appended, because the field set below holds
        // that list directly.
        List<ClassLoaderHook> hooks = new ArrayList<ClassLoaderHook>(registry.getClassLoaderHooks());
        hooks.add(new InstrumentationClassLoaderHook(extensionRegistry));
        hooks = Collections.unmodifiableList(hooks);
        try {
            Field hooksField = registry.getClass().getDeclaredField("classLoaderHooksRO");
            hooksField.setAccessible(true);
            // Overwrites the registry's private read-only hook list. If the field is missing or
            // inaccessible, the error is only logged and no replacement ever happens.
            hooksField.set((Object) registry, hooks);
        } catch (Exception e) {
            PreprocessorPlugin.log(e);
        }
    }

    InstrumentationClassLoaderHook(IExtensionRegistry extensionRegistry) {
        IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint("com.privavik.copilot4eclipse.preprocess", EXT_EXTENSIONS);
        IConfigurationElement[] elements = extensionPoint.getConfigurationElements();

        String thisOS = System.getProperty(OSGI_OS);
        String thisArch = System.getProperty(OSGI_ARCH);
        for (IConfigurationElement ce : elements) {
        	if (ce.getName().equals(ELEM_CLASS_REPLACEMENT)) {
        		// A missing os or arch attribute means the element applies on every platform; a
        		// present one must equal the osgi.os or osgi.arch system property exactly.
        		String os = ce.getAttribute(ATTR_OS);
        		if (os != null && !os.equals(thisOS)) {
        		    // not the right OS
        		    continue;
        		}
        		String arch = ce.getAttribute(ATTR_ARCH);
        		if (arch != null && !arch.equals(thisArch)) {
        		    // not the right architecture
        		    continue;
        		}
        		
        		IConfigurationElement children[] = ce.getChildren(ELEM_INJECTED_CLASS);
        		for (IConfigurationElement el : children) {
        			// With a bundle-version range, the injected class is kept only if the named
        			// bundle exists and its version falls in the range. For example, "[1.0,2.0)"
        			// with a running 2.1 skips the element. An unparsable range is ignored and the
        			// element is kept.
        			String versionRange = el.getAttribute(ATTR_BUNDLE_VERSION);
        			if (versionRange != null) {
        	            try {
        	            	VersionRange range = new VersionRange(versionRange);
        	            	Bundle bundle = PreprocessorPlugin.getDefault().getBundle(el.getAttribute(ATTR_BUNDLE));
        	            	if (bundle == null)
        	            		continue;
        	            	Version runningVersion = bundle.getVersion();
        	            	if (!range.includes(runningVersion)) {
        	            		// running version does not match the version range required
        	            		continue;
        	            	}
						} catch (Exception e) {
							// not a valid range - ignore
						}
        			}
        			try {
        				ReplacementClass replacement = new ReplacementClass(el);
        				// A later element with the same class name replaces an earlier one.
        				toReplace.put(replacement.clsName, replacement);
        			} catch (InitException e) {
        				/* skip invalid element */
        			}
        		}        		
        	} else if (ce.getName().equals(ELEM_CLASS_REPLACEMENT_ROOT)) {
        		try {
					ClassReplacementRoot replacementRoot = new ClassReplacementRoot(ce);
					// put returns the previous root for that bundle, so a duplicate is logged
					// while the later root stays in effect.
					if (rootsToReplace.put(replacementRoot.getSourceBundle(), replacementRoot) != null) {
						PreprocessorPlugin.log("Only one class replacement root per bundle is allowed. Conflict for bundle: " //$NON-NLS-1$
								+ replacementRoot.getSourceBundle());
					}
				} catch (InitException e) {
					/* skip invalid element */
				} catch (CoreException e) {
					PreprocessorPlugin.log(e);
				}
        	}
        }
    }

    public void preFindLocalClass(String name, ClasspathManager manager) throws ClassNotFoundException {
        // The class found here is discarded; this path only triggers the define inside the loader.
        preFindClass(name, manager.getClassLoader());
    }
    
    @SuppressWarnings("restriction")
    public Class<?> preFindClass(String name, final ModuleClassLoader classLoader) throws ClassNotFoundException {
        synchronized (patched) {
            if (patched.contains(name))
                return null;
        }
        // never try to patch any preprocessor framework classes
        // and classes from the eclipse framework bundles
        if (name.startsWith("com.privavik.copilot4eclipse.preprocess.")
                || name.startsWith("org.eclipse.osgi.")
                || name.startsWith("org.eclipse.equinox.")
                || name.startsWith("org.eclipse.core.")
                || name.startsWith("org.osgi.")
                || name.startsWith("org.apache.felix.")) {
            return null;
        }
        IClassReplacement replacement = toReplace.get(name);
        Bundle bundle = classLoader.getBundle();
        String id = bundle.getSymbolicName();
        // An exact replacement applies only when the loading bundle is its source bundle.
        // Otherwise the lookup falls back to that bundle's replacement root, if any.
        if (replacement != null && !replacement.getSourceBundle().equals(id)) {
            replacement = null;
        }
        if (replacement == null) {
        	ClassReplacementRoot root = rootsToReplace.get(id);
        	if (root == null || !root.supportsClass(name)) {
                return null;
        	}
        	replacement = root;
        }
        
        try {
            InputStream is = replacement.getStream(name);
            // A null stream returns before the inner try, so the name is not recorded in patched
            // and a later lookup will ask again.
            if (is == null) 
                return null;
            try {
                if (InstrumentationManager.DEBUG) {
                    System.out.println("privavik-patches: replacing contents of " + name); //$NON-NLS-1$
                }
                byte[] clsContents = IOUtils.toByteArray(is);
                BundleInfo.Generation gen = classLoader.getClasspathManager().getGeneration();
                // The defined class gets a classpath entry backed by a nested bundle file at "/"
                // of the bundle's own file and by its protection domain, as if loaded from that
                // bundle.
                BundleFile bf = gen.getBundleInfo().getStorage().createNestedBundleFile("/", gen.getBundleFile(), gen); //$NON-NLS-1$
                ClasspathEntry entry = new ClasspathEntry(bf, gen.getDomain(), gen);
                ModuleClassLoader.DefineClassResult res = classLoader.defineClass(name, clsContents, entry);
                return res.clazz;
            } finally {
                IOUtils.closeQuietly(is);
                // Recorded in finally, so a failed read or define is never retried for this name.
                synchronized (patched) {
                    patched.add(name);
                }
            }
        } catch (Exception e) {
            PreprocessorPlugin.log(e);
        }
        return null;
    }

    /**
     * Replaces every class of one bundle whose name starts with one of its prefixes, with bytes
     * supplied by a pluggable loader.
     */
    private class ClassReplacementRoot implements IClassReplacement {
    	String sourceBundle;
    	IClassReplacementRootLoader loader;
    	List<String> prefixes = new ArrayList<String>();
    	    	
    	public ClassReplacementRoot(IConfigurationElement ce) throws InitException, CoreException {
    		// loader
    		if (ce.getAttribute(ATTR_LOADER) == null)
    			InitException.throwMissingAttribute(ce, ATTR_LOADER);
    		// createExecutableExtension instantiates the loader class named by the loader
    		// attribute, which may throw CoreException.
    		this.loader = (IClassReplacementRootLoader) ce.createExecutableExtension(ATTR_LOADER);
    		
    		// bundle
    		this.sourceBundle = ce.getAttribute(ATTR_BUNDLE);
    		if (this.sourceBundle == null) 
    			InitException.throwMissingAttribute(ce, ATTR_BUNDLE);

        	// At least one class-name-prefix child is required, and each must carry a prefix
        	// attribute.
        	IConfigurationElement children[] = ce.getChildren(ELEM_CLASS_NAME_PREFIX);
        	if (children == null || children.length == 0)
        		InitException.throwMissingChildElement(ce, ELEM_CLASS_NAME_PREFIX);
        	
        	for (IConfigurationElement ncl : children) {
        		String prefix = ncl.getAttribute(ATTR_PREFIX);
        		if (prefix == null) 
        			InitException.throwMissingAttribute(ncl, ATTR_PREFIX);
        		
        		prefixes.add(prefix);
        	}
    	}
    	
    	public boolean supportsClass(String name) {
    		// Plain startsWith matching; an empty prefix would match every class in the bundle.
    		for (String prefix : prefixes)
    			if (name.startsWith(prefix))
    				return true;
    		return false;
    	}
    	
    	@Override
    	public InputStream getStream(String className) {
    		// Whatever stream the loader returns is used as is, and a null result leaves the class
    		// unpatched.
    		return loader.getInputStream(className);
    	}

    	@Override
    	public String getSourceBundle() {
    		return this.sourceBundle;
    	}
    }

    /**
     * One class swap: bytes at pathName in the contributing bundle replace class clsName when it
     * is loaded by bundleSource.
     */
    private class ReplacementClass implements IClassReplacement {
    	
    	String clsName;
    	String bundleReplace;
    	String bundleSource;
    	String pathName;

		public ReplacementClass(IConfigurationElement ce) throws InitException {
            this.clsName = ce.getAttribute(ATTR_NAME);
            if (this.clsName == null) 
                InitException.throwMissingAttribute(ce, ATTR_NAME);
            this.pathName = ce.getAttribute(ATTR_PATH);
            if (this.pathName == null) 
                InitException.throwMissingAttribute(ce, ATTR_PATH);

            // bundleReplace is the symbolic name of the bundle that contributed this element, and
            // it is where the replacement bytes are read from.
            this.bundleReplace = ce.getNamespaceIdentifier();
            if (this.bundleReplace == null) {
            	PreprocessorPlugin.log("Namespace identifier is null for element {0}", new String[] {ce.getName()}); //$NON-NLS-1$
            	throw new InitException();
            }

        	this.bundleSource = ce.getAttribute(ATTR_BUNDLE);
            if (this.bundleSource == null) 
                InitException.throwMissingAttribute(ce, ATTR_BUNDLE);
		}

		@Override
		public InputStream getStream(String className) throws IOException {
            // The className argument is ignored; the path fixed at construction always supplies
            // the bytes.
            Bundle bundle = PreprocessorPlugin.getDefault().getBundle(bundleReplace);
            
            if (bundle == null) {
            	throw new IOException("Path " + pathName + " not found in bundle " + bundleReplace + ". Error while patching " + clsName); //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            // getEntry looks in the bundle's own content, and a null result falls through to the
            // IOException below.
            URL url = bundle.getEntry(pathName);
            if (url != null) {
                return url.openStream();
            }
            
            throw new IOException("Path " + pathName + " not found in bundle " + bundleReplace + ". Error while patching " + clsName); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public String getSourceBundle() {
			return bundleSource;
		}
    }
    
    /**
     * Common view of both replacement kinds as preFindClass uses them: a stream of class bytes for
     * a name, and the bundle whose loader the replacement applies to.
     */
    private interface IClassReplacement {

    	public InputStream getStream(String className) throws IOException;
    	
    	public String getSourceBundle();
    }
}
