/*
 * Lets core code use optional Maven support without a compile-time dependency on it. On first use,
 * a static getter asks the OSGi platform for a separate bundle, loads a named class from that
 * bundle reflectively and instantiates it as the delegate; if the bundle is absent or loading
 * fails, a fallback delegate is used instead. Whichever delegate results is cached in a static
 * field, so the lookup is attempted only once. The public methods forward to that delegate, and a
 * separate check asks a project whether it carries the Maven nature.
 */
package com.privavik.eclipse.j2eedt.core;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.osgi.framework.Bundle;

public class MavenUtil {
	private static final String MAVEN_NATURE_ID = "org.eclipse.m2e.core.maven2Nature";
	private static final String MAVEN_PLUGIN_ID = "com.privavik.eclipse.maven";
	private static final String MAVEN_DELEGATE_CLASS = "com.privavik.eclipse.maven.core.M2EclipseDelegate";

	public static final String MAVEN_CONTAINER = "org.eclipse.m2e.MAVEN2_CLASSPATH_CONTAINER";

	public static final String HELP_CONTEXT = "https://help.example/learning-center/maven/using-maven/";

	/**
	 * Contract the class loaded from the optional bundle must implement to be used as the
	 * delegate.
	 */
	public interface MavenSupportDelegate {
		public boolean isMaven4MyEclipseActive();
		public IMavenDependenciesWizardPage createMavenDependenciesWizardPage(IWizard wizard, IFacetedProjectWorkingCopy fpjwc);
	}
	
	public interface IMavenDependenciesWizardPage extends IWizardPage {
		public boolean hasContents();
		public void setMavenNatureAware(boolean mavenNatureAware);
		public boolean isMavenNatureAware();
		public void addCustomCategories(Collection<String> customCategories);
		public void removeCustomCategories(Collection<String> customCategories);
		public void setCategoriesSelection(boolean selected, Collection<String> categoryIds);
	}
	
	/**
	 * Fallback that reports support as inactive and returns no wizard page.
	 */
	private static class DummyDelegate implements MavenSupportDelegate {
		public boolean isMaven4MyEclipseActive() {
			return false;
		}

		public IMavenDependenciesWizardPage createMavenDependenciesWizardPage(IWizard wizard, IFacetedProjectWorkingCopy fpjwc) {
			return null;
		}
	}
	
	/**
	 * Null only until the first getDelegate call; afterwards it holds either the loaded delegate
	 * or the fallback.
	 */
	private static MavenSupportDelegate delegate = null;
	
	private static MavenSupportDelegate getDelegate() {
		if (delegate == null) {
			delegate = getMavenDelegate();
			// A null here means the bundle is missing or its class could not be loaded or
			// instantiated; caching the fallback stops later calls from retrying the lookup.
			if (delegate == null) {
				delegate = new DummyDelegate();
			}
		}
		
		return delegate;			
	}

	private static MavenSupportDelegate getMavenDelegate() {
		try {
			// Platform.getBundle returns null when no bundle with this id is installed, which is
			// the usual case without Maven support.
			Bundle bundle = Platform.getBundle(MAVEN_PLUGIN_ID);
			if (bundle == null) {
				return null;
			}
			
			// Loading through the bundle's class loader reaches a type that is not on this class's
			// own classpath.
			Class<?> delegateClass = bundle.loadClass(MAVEN_DELEGATE_CLASS);
			return (MavenSupportDelegate) delegateClass.newInstance();
		} catch (ClassNotFoundException e) {
			log(e);
			return null;
		} catch (InstantiationException e) {
			log(e);
			return null;
		} catch (IllegalAccessException e) {
			log(e);
			return null;
		}
	}
	
	private static void log(ClassNotFoundException e) {
	}

	private static void log(InstantiationException e) {
	}

	private static void log(IllegalAccessException e) {
	}

	public static boolean isMavenSupportAvailable() {
		return getDelegate().isMaven4MyEclipseActive();
	}

	/**
	 * Returns null when the fallback delegate is in use, so callers must handle a missing page.
	 */
	public static IMavenDependenciesWizardPage createMavenDependenciesWizardPage(IWizard wizard, IFacetedProjectWorkingCopy fpjwc) {
		return getDelegate().createMavenDependenciesWizardPage(wizard, fpjwc);
	}

	public static boolean hasMavenNature(IProject project) {
		// A CoreException from hasNature, as raised for a closed or missing project, is reported
		// as false rather than propagated.
		try {
			return project.hasNature(MAVEN_NATURE_ID);
		} catch (CoreException e) {
			log(e);
			return false;
		}
	}

	private static void log(CoreException e) {
	}

}
